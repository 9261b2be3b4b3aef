// Stand-in for Minecraft's TickableSoundInstance (the host is not available here): a sound updated each tick.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
