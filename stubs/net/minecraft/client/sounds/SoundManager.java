// Stand-in for Minecraft's SoundManager (the host is not available here): nothing is heard; it keeps
// which sounds play. Tickable sounds tick with the client and end when stopped; others end when stopped.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound.getVolume() <= 0.0F && !sound.canStartSilent()) {
            return;
        }
        this.playing.add(sound);
    }

    public void stop(SoundInstance sound) {
        this.playing.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return this.playing.contains(sound);
    }

    public List<SoundInstance> playing() {
        return List.copyOf(this.playing);
    }

    public void tick() {
        for (SoundInstance sound : new ArrayList<>(this.playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    this.playing.remove(sound);
                }
            }
        }
    }
}
