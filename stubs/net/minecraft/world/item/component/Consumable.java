// Stand-in for Minecraft's Consumable (the host is not available here): only what the mod calls.
package net.minecraft.world.item.component;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

/** How an item is eaten or drunk: how long it takes, and the effects it applies. */
public record Consumable(float consumeSeconds, boolean drink, List<ConsumeEffect> onConsumeEffects) {

    public int consumeTicks() {
        return (int) (consumeSeconds * 20.0F);
    }

    /** Eating: food value to the eater, then the effects; one item is used up. */
    public ItemStack onConsume(Level level, LivingEntity entity, ItemStack stack) {
        // No sound, particles, stat or game event here; Minecraft's consumable also emits these.
        if (!level.isClientSide()) {
            FoodProperties food = stack.get(DataComponents.FOOD);
            if (food != null && entity instanceof Player p) p.getFoodData().eat(food);
            for (ConsumeEffect e : onConsumeEffects) e.apply(level, stack, entity);
        }
        if (!(entity instanceof Player p && p.isCreative())) stack.shrink(1);
        return stack;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private float consumeSeconds = 1.6F;
        private boolean drink;
        private final List<ConsumeEffect> effects = new ArrayList<>();

        public Builder consumeSeconds(float seconds) {
            this.consumeSeconds = seconds;
            return this;
        }

        public Builder animation(boolean drink) {
            this.drink = drink;
            return this;
        }

        public Builder onConsume(ConsumeEffect effect) {
            effects.add(effect);
            return this;
        }

        public Consumable build() {
            return new Consumable(consumeSeconds, drink, List.copyOf(effects));
        }
    }
}
