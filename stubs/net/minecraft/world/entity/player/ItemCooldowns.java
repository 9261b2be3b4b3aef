// Stand-in for Minecraft's ItemCooldowns (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import java.util.HashMap;
import java.util.Map;

/** Per-item cooldowns in ticks, counted down by the owner's ticks. */
public class ItemCooldowns {
    /**
     * Keyed by item. The game keys cooldowns by the stack's cooldown group.
     */
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public void addCooldown(ItemStack stack, int ticks) {
        addCooldown(stack.getItem(), ticks);
    }

    public void addCooldown(Item item, int ticks) {
        if (ticks > 0) cooldowns.put(item, new int[]{tickCount, tickCount + ticks});
    }

    public boolean isOnCooldown(ItemStack stack) {
        return getCooldownPercent(stack, 0) > 0;
    }

    public float getCooldownPercent(ItemStack stack, float partial) {
        int[] c = cooldowns.get(stack.getItem());
        if (c == null) return 0;
        float total = c[1] - c[0];
        float left = c[1] - (tickCount + partial);
        return Math.max(0, Math.min(1, left / total));
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(c -> c[1] <= tickCount);
    }
}
