// Stand-in for Minecraft's MobEffectCategory (the host is not available here): only what the mod calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
