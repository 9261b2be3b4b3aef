// Stand-in for Minecraft's DismountHelper (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class DismountHelper {
    private DismountHelper() {
    }

    /** Whether the box is free of block collisions. */
    public static boolean canDismountTo(Level level, LivingEntity passenger, AABB box) {
        // Skips the game's world-border check.
        return level.noBlockCollision(passenger, box);
    }
}
