// Stand-in for Minecraft's ScheduledTickAccess (the host is not available here): only what the mod calls.
package net.minecraft.world.level;

/** Block tick scheduling; the stand-in's blocks schedule none. */
public interface ScheduledTickAccess {
}
