/*
 * Registers three status effects in the built-in mob effect registry as the static fields load,
 * which init triggers. Nourished adds 5% to max health and heals 1 HP on every 200th tick value
 * while the entity is hurt and out of combat. Drunk cuts movement speed by 10%. Hydrated carries
 * no modifier and matters only through exhaustion, which scales each exhaustion amount by 0.8
 * while the effect is present. outOfCombat is used by the Nourished tick and is also public, and
 * it reads the entity's two mob-combat timestamps.
 */
package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/* The meal buffs. */

public final class FoodEffects {
    /**
     * 9000 ticks: 8400 for seven minutes plus 600 for thirty seconds, at 20 ticks per second.
     */
    public static final int DURATION = 20 * 60 * 7 + 30 * 20; // 7m30s
    /**
     * 2400 ticks at 20 per second.
     */
    public static final int DRUNK_DURATION = 20 * 60 * 2; // 2 min

    /** Five seconds without dealing or taking mob damage. */
    private static final int OUT_OF_COMBAT = 100;
    private static final int REGEN_INTERVAL = 200; // while out, a slow mend: +1 HP per 10s

    /**
     * A multiplier, not a reduction: an exhaustion amount of 0.5 becomes 0.4.
     */
    public static final float HYDRATED_EXHAUSTION = 0.8f;

    /** +5% max health, plus a slow heal out of combat. */
    public static final Holder<MobEffect> NOURISHED = register("nourished", new Nourished()
            .addAttributeModifier(Attributes.MAX_HEALTH,
                    Cyberware.id("effect.nourished"), 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> HYDRATED = register("hydrated",
            new Simple(MobEffectCategory.BENEFICIAL, 0x5CF4FF));
    /**
     * ADD_MULTIPLIED_TOTAL with -0.1 scales the final movement speed by 0.9.
     */
    public static final Holder<MobEffect> DRUNK = register("drunk", new Simple(MobEffectCategory.HARMFUL, 0xE0A030)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    Cyberware.id("effect.drunk"), -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    private FoodEffects() {}

    public static void init() {} // forces class load, so the effects get registered

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, Cyberware.id(name), effect);
    }

    /** Hydrated players build up 20% less exhaustion. */
    public static float exhaustion(Player player, float amount) {
        return player.hasEffect(HYDRATED) ? amount * HYDRATED_EXHAUSTION : amount;
    }

    public static boolean outOfCombat(LivingEntity entity) {
        // Both gaps must be strictly greater than 100 ticks. At tickCount 500 with the last mob
        // hit taken at 420, the gap is 80, so the entity still counts as in combat.
        return entity.tickCount - entity.getLastHurtByMobTimestamp() > OUT_OF_COMBAT
                && entity.tickCount - entity.getLastHurtMobTimestamp() > OUT_OF_COMBAT;
    }

    /** No behaviour - the label and colour are the whole point. */
    private static class Simple extends MobEffect {
        Simple(MobEffectCategory category, int color) {
            super(category, color);
        }
    }

    private static class Nourished extends MobEffect {
        Nourished() {
            super(MobEffectCategory.BENEFICIAL, 0xF0B45A);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int tick, int amplifier) {
            // With an interval of 200, only tick values that are multiples of 200 reach
            // applyEffectTick.
            return tick % REGEN_INTERVAL == 0;
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            // Heals nothing at full health or while in combat, yet the effect still returns true
            // and stays active.
            if (entity.getHealth() < entity.getMaxHealth() && outOfCombat(entity)) {
                entity.heal(1.0f);
            }
            return true; // keeps the effect active
        }
    }
}
