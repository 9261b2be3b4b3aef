// Stand-in for Minecraft's ExplosionDamageCalculator (the host is not available here): only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who an explosion hurts, by how much and how hard it pushes (the game's defaults). */
public class ExplosionDamageCalculator {

    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return true;
    }

    public float getKnockbackMultiplier(Entity entity) {
        return 1.0F;
    }

    public float getEntityDamageAmount(Explosion explosion, Entity entity, float exposure) {
        float diameter = explosion.radius() * 2.0F;
        Vec3 c = explosion.center();
        double dist = Math.sqrt(entity.distanceToSqr(c)) / diameter;
        double impact = (1.0 - dist) * exposure;
        return (float) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0);
    }
}
