/*
 * Renders gig client mobs with the wide player model and one fixed skin. extractRenderState stores
 * that skin in each render state, and getTextureLocation reads the texture back from the state.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.entity.GigClient;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public class GigClientRenderer extends HumanoidMobRenderer<GigClient, AvatarRenderState, PlayerModel> {
    /**
     * Built once per renderer and shared by every gig client, so they all look the same; the nulls
     * leave out cape and elytra textures.
     */
    private final PlayerSkin skin = PlayerSkin.insecure(
            new ClientAsset.ResourceTexture(Cyberware.id("entity/tiny_mike")), null, null, PlayerModelType.WIDE);

    public GigClientRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(GigClient entity, AvatarRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.skin = skin;
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        return state.skin.body().texturePath();
    }
}
