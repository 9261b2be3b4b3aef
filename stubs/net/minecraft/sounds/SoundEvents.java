// Stand-in for Minecraft's SoundEvents (the host is not available here): only what the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private SoundEvents() {
    }

    public static final SoundEvent LEVER_CLICK = register("block.lever.click");
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
    public static final SoundEvent ZOMBIE_STEP = register("entity.zombie.step");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BIT = Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT,
            Identifier.withDefaultNamespace("block.note_block.bit"),
            SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block.note_block.bit")));

    private static SoundEvent register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
