/*
 * Renders Bandit entities with the player model and one of six fixed skins built in the
 * constructor. State extraction picks a skin from the entity's variant and gang, and
 * getTextureLocation reads the body texture back from that skin.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.entity.Bandit;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/** Бандит в модели игрока; скин выбирается по {@code variant} и банде. */
public class BanditRenderer extends HumanoidMobRenderer<Bandit, AvatarRenderState, PlayerModel> {
    /** Имена текстур: первые три — Maelstrom, последние три — Tygers. */
    private static final String[] NAMES = {
            "maelstrom_brute", "maelstrom_inked", "maelstrom_spiker",
            "tyger_boss", "tyger_blade", "tyger_biker"
    };
    /**
     * Both arrays are indexed like NAMES and filled once per renderer.
     */
    private final ClientAsset.ResourceTexture[] textures = new ClientAsset.ResourceTexture[NAMES.length];
    private final PlayerSkin[] skins = new PlayerSkin[NAMES.length];

    public BanditRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        for (int i = 0; i < NAMES.length; i++) {
            textures[i] = new ClientAsset.ResourceTexture(Cyberware.id("entity/" + NAMES[i]));
            // Skin with only a body texture: cape and elytra are null, and the model type is wide.
            skins[i] = PlayerSkin.insecure(textures[i], null, null, PlayerModelType.WIDE);
        }
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(Bandit bandit, AvatarRenderState state, float partialTicks) {
        super.extractRenderState(bandit, state, partialTicks);
        // floorMod keeps any variant, negative ones included, in 0..2, and Tygers shift the index
        // by 3. Variant 7 gives 1 (maelstrom_inked), or 4 (tyger_blade) for Tygers; variant -1
        // gives 2.
        state.skin = skins[Math.floorMod(bandit.variant(), 3) + (bandit.isTygers() ? 3 : 0)];
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        // Relies on extractRenderState having set state.skin first.
        return state.skin.body().texturePath();
    }
}
