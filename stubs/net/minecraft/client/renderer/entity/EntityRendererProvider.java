// Stand-in for Minecraft's EntityRendererProvider (the host is not available here): makes a renderer.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        private static final String[] HUMANOID_PARTS = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final ItemModelResolver itemModelResolver;

        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemModelResolver itemModelResolver) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.itemModelResolver = itemModelResolver;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() {
            return this.entityRenderDispatcher;
        }

        public ItemModelResolver getItemModelResolver() {
            return this.itemModelResolver;
        }

        /** The layer's part tree; the stand-in knows the humanoid parts, without geometry. */
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            // The layer argument is ignored, so every layer gets the same empty humanoid parts;
            // Minecraft bakes the layer's own geometry.
            HashMap<String, ModelPart> parts = new HashMap<>();
            for (String name : HUMANOID_PARTS) {
                parts.put(name, new ModelPart(new HashMap<>()));
            }
            return new ModelPart(parts);
        }
    }
}
