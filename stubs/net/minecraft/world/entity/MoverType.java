// Stand-in for Minecraft's MoverType (the host is not available here): only what the mod calls.
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER
}
