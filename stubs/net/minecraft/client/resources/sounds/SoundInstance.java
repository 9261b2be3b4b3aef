// Stand-in for Minecraft's SoundInstance (the host is not available here): a sound to play; nothing is heard.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    SoundEvent getSound();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    boolean isLooping();

    default boolean canStartSilent() {
        return false;
    }
}
