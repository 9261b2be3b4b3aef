// Stand-in for Minecraft's PlayerSkin (the host is not available here): a player's textures and model shape.
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

public record PlayerSkin(ClientAsset.ResourceTexture body, ClientAsset.ResourceTexture cape,
        ClientAsset.ResourceTexture elytra, PlayerModelType model, boolean secure) {
    public static PlayerSkin insecure(ClientAsset.ResourceTexture body, ClientAsset.ResourceTexture cape,
            ClientAsset.ResourceTexture elytra, PlayerModelType model) {
        return new PlayerSkin(body, cape, elytra, model, false);
    }
}
