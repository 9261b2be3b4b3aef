// Stand-in for Minecraft's EntityRenderDispatcher (the host is not available here): the renderers made from
// the registered providers (and the two player renderers), each living one given its layers by Fabric's event.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;

public class EntityRenderDispatcher {
    private final ItemModelResolver itemModelResolver;
    private Map<EntityType<?>, EntityRenderer<?, ?>> renderers = Map.of();
    private Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers = Map.of();

    public EntityRenderDispatcher(ItemModelResolver itemModelResolver) {
        this.itemModelResolver = itemModelResolver;
    }

    /** Makes every renderer anew, as the game does when its resources load. */
    public void onResourceManagerReload() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, this.itemModelResolver);
        this.renderers = EntityRenderers.createEntityRenderers(context);
        Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> players = new HashMap<>();
        players.put(PlayerModelType.WIDE, new AvatarRenderer<>(context, false));
        players.put(PlayerModelType.SLIM, new AvatarRenderer<>(context, true));
        this.playerRenderers = players;
        this.renderers.forEach((type, renderer) -> addLayers(type, renderer, context));
        this.playerRenderers.values().forEach(renderer -> addLayers(EntityType.PLAYER, renderer, context));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addLayers(EntityType<?> type, EntityRenderer<?, ?> renderer, EntityRendererProvider.Context context) {
        if (renderer instanceof LivingEntityRenderer living) {
            LivingEntityRenderLayerRegistrationCallback.EVENT.invoker()
                    .registerRenderLayers(type, living, layer -> living.addLayer(layer), context);
        }
    }

    public Map<EntityType<?>, EntityRenderer<?, ?>> renderers() {
        return this.renderers;
    }

    public AvatarRenderer<AbstractClientPlayer> getPlayerRenderer(AbstractClientPlayer player) {
        return this.playerRenderers.get(player.getSkin().model());
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            return (EntityRenderer<? super T, ?>) getPlayerRenderer(player);
        }
        EntityRenderer<?, ?> renderer = this.renderers.get(entity.getType());
        if (renderer == null) {
            throw new IllegalArgumentException("No renderer registered for " + entity.getType());
        }
        return (EntityRenderer<? super T, ?>) renderer;
    }

    @SuppressWarnings("unchecked")
    public <E extends Entity> EntityRenderState extractEntity(E entity, float partialTicks) {
        EntityRenderer<? super E, ?> renderer = getRenderer(entity);
        return ((EntityRenderer<E, ?>) renderer).createRenderState(entity, partialTicks);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <S extends EntityRenderState> void submit(S state, CameraRenderState camera, double x, double y, double z,
            PoseStack poseStack, SubmitNodeCollector collector) {
        EntityRenderer renderer = state instanceof net.minecraft.client.renderer.entity.state.AvatarRenderState avatar
                && avatar.skin != null ? this.playerRenderers.get(avatar.skin.model()) : this.renderers.get(state.entityType);
        if (renderer == null) {
            return;
        }
        // Only the renderer's own submit runs between the push and pop, whereas the game's
        // dispatcher also applies the renderer's offset and adds fire and shadow.
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.submit(state, poseStack, collector, camera);
        poseStack.popPose();
    }
}
