// Stand-in for Minecraft's SoundInstance (the host is not available here): a sound to play; nothing is heard.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    SoundEvent getSound();

    float getVolume();

    default boolean canStartSilent() {
        return false;
    }
}
