// Stand-in for Minecraft's EntityDimensions (the host is not available here): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's record, this one carries no attachment points; the other values scale as in
 * the game.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {

    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, false);
    }

    public EntityDimensions withEyeHeight(float eye) {
        return new EntityDimensions(width, height, eye, fixed);
    }

    public EntityDimensions scale(float f) {
        return fixed || f == 1.0F ? this : new EntityDimensions(width * f, height * f, eyeHeight * f, false);
    }

    public AABB makeBoundingBox(Vec3 p) {
        return makeBoundingBox(p.x, p.y, p.z);
    }

    public AABB makeBoundingBox(double x, double y, double z) {
        float w = width / 2.0F;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }
}
