// Stand-in for Minecraft's Musics (the host is not available here): only the tracks the mod names.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class Musics {
    public static final Music MENU = new Music(
            Holder.direct(SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("music.menu"))), 20, 600, true);
    public static final Music CREDITS = new Music(
            Holder.direct(SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("music.credits"))), 0, 0, true);

    private Musics() {
    }
}
