/*
 * Registers the mod's sound events in the built-in registry as the class loads. init is empty and
 * only forces that load. Each event uses variable range and is keyed by its own id.
 */
package dev.ixleto.cyberware;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class ModSounds {
    private ModSounds() {}

    public static final SoundEvent JINGLE_MONEY = register("jingle_money");

    // Calling this loads the class, which registers all sounds above.
    public static void init() {
    }

    private static SoundEvent register(String name) {
        Identifier id = Cyberware.id(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
