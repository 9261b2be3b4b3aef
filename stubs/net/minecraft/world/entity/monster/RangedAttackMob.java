// Stand-in for Minecraft's RangedAttackMob (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.monster;

/**
 * Empty here, though the game's interface declares performRangedAttack.
 */
public interface RangedAttackMob {
}
