// Stand-in for Minecraft's Axis (the host is not available here): only what the mod calls.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    Axis XP = of(1, 0, 0);
    Axis YP = of(0, 1, 0);
    Axis ZP = of(0, 0, 1);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }

    static Axis of(float x, float y, float z) {
        Vector3f axis = new Vector3f(x, y, z);
        return radians -> new Quaternionf().rotationAxis(radians, axis);
    }
}
