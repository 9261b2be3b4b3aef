// Stand-in for Minecraft's ItemModelResolver (the host is not available here): fills a render state with the item.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
            Level level, LivingEntity owner, int seed) {
        // Only the stack is kept; Minecraft's resolver also builds the item model from the other
        // arguments.
        state.stack = stack;
    }
}
