// Stand-in for Fabric API's VanillaHudElements (the host is not available here): the ids of the game's own
// HUD parts, in the order the game draws them. The stand-in draws nothing for them.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier MISC_OVERLAYS = Identifier.withDefaultNamespace("misc_overlays");
    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
    public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");
    public static final Identifier STATUS_EFFECTS = Identifier.withDefaultNamespace("status_effects");
    public static final Identifier SUBTITLES = Identifier.withDefaultNamespace("subtitles");
    public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");
    public static final Identifier PLAYER_LIST = Identifier.withDefaultNamespace("player_list");

    static final List<Identifier> ORDER = List.of(MISC_OVERLAYS, CROSSHAIR, HOTBAR, STATUS_EFFECTS, SUBTITLES, CHAT,
            PLAYER_LIST);

    private VanillaHudElements() {
    }
}
