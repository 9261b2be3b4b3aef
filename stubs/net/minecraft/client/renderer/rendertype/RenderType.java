// Stand-in for Minecraft's RenderType (the host is not available here): a named kind of geometry and its texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}
