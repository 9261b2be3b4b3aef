/*
 * Renders food vendor mobs with the wide player model, choosing the skin by the vendor's shop. The
 * constructor builds one skin per shop. extractRenderState copies the matching skin into the
 * render state each frame. getTextureLocation reads the texture back from that state, so it relies
 * on extractRenderState having run first.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.entity.FoodVendor;
import dev.ixleto.cyberware.item.ModFoods;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public class FoodVendorRenderer extends HumanoidMobRenderer<FoodVendor, AvatarRenderState, PlayerModel> {
    /**
     * Indexed by shop ordinal and sized to the number of shop constants, so the constructor fills
     * every slot.
     */
    private final PlayerSkin[] skins = new PlayerSkin[ModFoods.Shop.values().length];

    public FoodVendorRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        for (ModFoods.Shop shop : ModFoods.Shop.values()) {
            ClientAsset.ResourceTexture texture = new ClientAsset.ResourceTexture(Cyberware.id("entity/vendor_" + shop.id));
            // The null arguments leave the skin without cape and elytra textures.
            skins[shop.ordinal()] = PlayerSkin.insecure(texture, null, null, PlayerModelType.WIDE);
        }
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(FoodVendor entity, AvatarRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // The vendor's shop ordinal picks the skin built for that shop.
        state.skin = skins[entity.shop().ordinal()];
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        return state.skin.body().texturePath();
    }
}
