// Stand-in for Fabric API's VanillaHudElements (the host is not available here): the ids of the game's own
// HUD parts that the mod names, in the order the game draws them. The stand-in draws nothing for them.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");

    static final List<Identifier> ORDER = List.of(CHAT);

    private VanillaHudElements() {
    }
}
