// Stand-in for Minecraft's EntitySpawnReason (the host is not available here): only what the mod calls.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    EVENT, TRIGGERED, COMMAND, LOAD
}
