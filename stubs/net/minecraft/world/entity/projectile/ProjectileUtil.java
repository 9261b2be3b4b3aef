// Stand-in for Minecraft's ProjectileUtil (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** What the entity looks at within range: the nearest entity passing the filter before any block, else the block hit. */
    public static HitResult getHitResultOnViewVector(Entity viewer, Predicate<Entity> filter, double range) {
        Vec3 from = viewer.getEyePosition();
        Vec3 to = from.add(viewer.getViewVector(1.0F).scale(range));
        HitResult block = viewer.level().clip(new ClipContext(from, to, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, viewer));
        double reach = block.getType() == HitResult.Type.MISS ? range * range : from.distanceToSqr(block.getLocation());
        AABB search = viewer.getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0);
        EntityHitResult best = null;
        for (Entity candidate : viewer.level().getEntities(viewer, search, filter)) {
            AABB box = candidate.getBoundingBox();
            Vec3 hit = box.contains(from) ? from : box.clip(from, to).orElse(null);
            if (hit != null && from.distanceToSqr(hit) < reach) {
                reach = from.distanceToSqr(hit);
                best = new EntityHitResult(candidate, hit);
            }
        }
        return best != null ? best : block;
    }
}
