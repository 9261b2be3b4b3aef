// Stand-in for Minecraft's ParticleOptions (the host is not available here): only what the mod calls.
package net.minecraft.core.particles;

/**
 * Lacks the game's getType() method.
 */
public interface ParticleOptions {
}
