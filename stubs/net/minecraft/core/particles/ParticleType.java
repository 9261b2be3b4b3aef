// Stand-in for Minecraft's ParticleType (the host is not available here): only what the mod calls.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    /**
     * overrideLimiter is dropped here; the game keeps it.
     */
    protected ParticleType(boolean overrideLimiter) {
    }
}
