// Stand-in for Minecraft's DustParticleOptions (the host is not available here): only what the mod calls.
package net.minecraft.core.particles;

/**
 * Scale is kept as given; the game clamps it to 0.01 to 4.
 */
public record DustParticleOptions(int color, float scale) implements ParticleOptions {
}
