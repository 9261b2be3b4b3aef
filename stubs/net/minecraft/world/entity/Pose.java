// Stand-in for Minecraft's Pose (the host is not available here): only what the mod calls.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, CROUCHING
}
