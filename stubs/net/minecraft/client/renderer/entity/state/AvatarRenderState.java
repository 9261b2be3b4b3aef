// Stand-in for Minecraft's AvatarRenderState (the host is not available here): a player-shaped entity's skin.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState extends HumanoidRenderState {
    public PlayerSkin skin;
}
