// Stand-in for Minecraft's Relative (the host is not available here): only what the mod calls.
package net.minecraft.world.entity;

public enum Relative {
    X, Y, Z
}
