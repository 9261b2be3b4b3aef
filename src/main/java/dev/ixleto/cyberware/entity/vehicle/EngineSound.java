package dev.ixleto.cyberware.entity.vehicle;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Engine sound set for a profile: an {@code on} and an {@code off} sample per rpm in {@code rpms}, plus start and stop
 * sounds.
 */
public final class EngineSound {

    /**
     * Index i pairs rpms[i] with on[i] and off[i].
     */
    public final int[] rpms;
    /** On and off samples, one per entry of {@code rpms}. */
    public final SoundEvent[] on;
    public final SoundEvent[] off;
    /** Engine start sound. */
    public final SoundEvent start;
    /** Engine shutdown sound. */
    public final SoundEvent stop;

    /** The "race" profile; its sound files must exist in assets. */
    public static final EngineSound V10_RACE =
        new EngineSound("race", new int[]{1000, 1500, 2200, 3200, 4600, 6500, 8800});

    /**
     * Registration happens here, so each profile must be built exactly once, at class load.
     */
    private EngineSound(String profile, int[] rpms) {
        this.rpms = rpms;
        on = new SoundEvent[rpms.length];
        off = new SoundEvent[rpms.length];
        for (int i = 0; i < rpms.length; i++) {
            // Names look like engine.race.1000_on. The race profile's 7 rpms give 14 samples plus
            // start and stop.
            on[i] = register("engine." + profile + "." + rpms[i] + "_on");
            off[i] = register("engine." + profile + "." + rpms[i] + "_off");
        }
        start = register("engine." + profile + ".start");
        stop = register("engine." + profile + ".stop");
    }

    /** Loads the class so the sounds get registered. */
    public static void init() {
    }

    private static SoundEvent register(String name) {
        Identifier id = Cyberware.id(name);
        // With a variable-range event, the audible distance scales with the volume it is played
        // at.
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
