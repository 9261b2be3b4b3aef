// Stand-in for Minecraft's SoundSource (the host is not available here): only what the mod calls.
package net.minecraft.sounds;

public enum SoundSource {
    MUSIC, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, UI
}
