// Stand-in for Minecraft's NearestAttackableTargetGoal (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import java.util.Comparator;

/** Targets the nearest living entity of a class within follow range (seen, if asked). */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;
    private final boolean mustSee;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob);
        this.targetType = targetType;
        this.mustSee = mustSee;
    }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextInt(10) != 0) return false;
        double d = getFollowDistance();
        return mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(d, 4.0, d),
                        e -> e != mob && mob.canAttack(e) && (!mustSee || mob.hasLineOfSight(e))).stream()
                .min(Comparator.comparingDouble(mob::distanceToSqr))
                .map(t -> {
                    // Sets the target while checking; the game waits until the goal starts.
                    mob.setTarget(t);
                    return true;
                }).orElse(false);
    }
}
