// Stand-in for Minecraft's InterpolationHandler (the host is not available here): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

/** Moves an entity toward a received position over a few steps. */
public class InterpolationHandler {
    private final Entity entity;
    private final int steps;
    private Vec3 target;
    private float targetYRot, targetXRot;
    private int left;

    public InterpolationHandler(Entity entity, int steps) {
        this.entity = entity;
        this.steps = steps;
    }

    public void interpolateTo(Vec3 pos, float yRot, float xRot) {
        target = pos;
        targetYRot = yRot;
        targetXRot = xRot;
        left = steps;
    }

    public boolean hasActiveInterpolation() {
        return left > 0;
    }

    public void interpolate() {
        if (left <= 0) return;
        double t = 1.0 / left;
        Vec3 p = entity.position();
        entity.setPos(p.add(target.subtract(p).scale(t)));
        entity.setYRot(entity.getYRot() + (float) (net.minecraft.util.Mth.wrapDegrees(targetYRot - entity.getYRot()) * t));
        entity.setXRot(entity.getXRot() + (float) ((targetXRot - entity.getXRot()) * t));
        left--;
    }

    public void cancel() {
        left = 0;
    }
}
