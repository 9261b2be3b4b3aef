/*
 * Renders a Songbird entity as a player-shaped humanoid with a fixed texture from the mod's
 * namespace. The texture path and the arm style are chosen at construction, and slim is the
 * default. The renderer builds a skin from the texture and writes it into every extracted render
 * state after the base class fills the state in.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.entity.Songbird;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Uses the player model and avatar render state, so a Songbird is drawn with player geometry.
 */
public class SongbirdRenderer extends HumanoidMobRenderer<Songbird, AvatarRenderState, PlayerModel> {
    private final ClientAsset.ResourceTexture texture;
    private final PlayerSkin skin;

    public SongbirdRenderer(EntityRendererProvider.Context context, String texture) {
        this(context, texture, true);
    }

    public SongbirdRenderer(EntityRendererProvider.Context context, String texture, boolean slim) {
        // The baked layer and the skin model type both follow the slim flag, so mesh and skin
        // proportions always match; 0.5 is the shadow radius.
        super(context, new PlayerModel(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim), 0.5f);
        this.texture = new ClientAsset.ResourceTexture(Cyberware.id(texture));
        this.skin = PlayerSkin.insecure(this.texture, null, null, slim ? PlayerModelType.SLIM : PlayerModelType.WIDE);
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(Songbird entity, AvatarRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Set after the super call, so the base extraction cannot leave a different skin on the
        // state.
        state.skin = this.skin;
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        return this.texture.texturePath();
    }
}
