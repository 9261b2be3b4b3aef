// Stand-in for Minecraft's SoundType (the host is not available here): only what the mod calls.
package net.minecraft.world.level.block;

public record SoundType(float volume, float pitch, String name) {
    public static final SoundType METAL = new SoundType(1.0F, 1.5F, "metal");
    public static final SoundType GLASS = new SoundType(1.0F, 1.0F, "glass");
}
