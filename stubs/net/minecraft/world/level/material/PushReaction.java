// Stand-in for Minecraft's PushReaction (the host is not available here): only what the mod calls.
package net.minecraft.world.level.material;

/**
 * Lacks the game's DESTROY and PUSH_ONLY.
 */
public enum PushReaction {
    NORMAL, BLOCK, IGNORE
}
