// Stand-in for Minecraft's Camera (the host is not available here): placed at the viewed entity's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;

    /** Moves the camera to the entity's eyes, looking where it looks. */
    public void setup(Entity entity, float partialTick) {
        this.position = entity.getEyePosition(partialTick);
        // Rotation is not interpolated here, unlike the game.
        this.xRot = entity.getXRot();
        this.yRot = entity.getYRot();
    }

    public Vec3 position() {
        return this.position;
    }

    public float xRot() {
        return this.xRot;
    }

    public float yRot() {
        return this.yRot;
    }
}
