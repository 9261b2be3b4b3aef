// Stand-in for Minecraft's MusicManager (the host is not available here): which music plays; nothing is heard.
package net.minecraft.client.sounds;

import net.minecraft.sounds.Music;

public class MusicManager {
    private Music current;

    public void stopPlaying() {
        this.current = null;
    }

    public boolean isPlayingMusic(Music music) {
        return this.current != null && this.current.equals(music);
    }
}
