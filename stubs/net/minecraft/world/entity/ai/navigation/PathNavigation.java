// Stand-in for Minecraft's PathNavigation (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** Walks the mob in a straight line toward a spot or an entity (no path finding). */
public class PathNavigation {
    private final Mob mob;
    private @Nullable Vec3 target;
    private @Nullable Entity targetEntity;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speed = speed;
        // This always reports success, whereas the game's navigation returns false when it cannot
        // build a path.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.targetEntity = entity;
        this.target = entity.position();
        this.speed = speed;
        return true;
    }

    public void stop() {
        target = null;
        targetEntity = null;
    }

    public boolean isDone() {
        return target == null;
    }

    public void tick() {
        if (target == null) return;
        if (targetEntity != null) {
            if (targetEntity.isRemoved()) {
                stop();
                return;
            }
            target = targetEntity.position();
        }
        Vec3 to = target.subtract(mob.position());
        double dist = Math.sqrt(to.horizontalDistanceSqr());
        double reach = targetEntity != null ? mob.getBbWidth() + targetEntity.getBbWidth() : 0.5;
        if (dist <= reach) {
            if (targetEntity == null) stop();
            return;
        }
        double step = Math.min(dist - reach, mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speed);
        if (step <= 0) return;
        Vec3 d = new Vec3(to.x / dist * step, 0, to.z / dist * step);
        mob.move(net.minecraft.world.entity.MoverType.SELF, d);
        mob.setYRot((float) (Math.toDegrees(Math.atan2(to.z, to.x)) - 90.0));
        mob.setYBodyRot(mob.getYRot());
    }
}
