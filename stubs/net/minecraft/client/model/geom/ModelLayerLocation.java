// Stand-in for Minecraft's ModelLayerLocation (the host is not available here): names one baked model layer.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
}
