// Stand-in for Minecraft's MobCategory (the host is not available here): only what the mod calls.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, AMBIENT, MISC
}
