// Stand-in for Minecraft's ItemInHandRenderer (the host is not available here): the first-person hands'
// renderer, here only so that the mod's mixin has its target; it draws nothing.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;

public class ItemInHandRenderer {
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final ItemModelResolver itemModelResolver;

    public ItemInHandRenderer(EntityRenderDispatcher entityRenderDispatcher, ItemModelResolver itemModelResolver) {
        this.entityRenderDispatcher = entityRenderDispatcher;
        this.itemModelResolver = itemModelResolver;
    }
}
