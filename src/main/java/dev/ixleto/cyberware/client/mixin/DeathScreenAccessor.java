package dev.ixleto.cyberware.client.mixin;

import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads {@link DeathScreen}'s private fields so {@code CyberDeathScreen} can be built from a screen instance
 * (see {@link GuiMixin}).
 */
@Mixin(DeathScreen.class)
public interface DeathScreenAccessor {
    @Accessor("causeOfDeath")
    @Nullable Component cyberware$causeOfDeath();

    @Accessor("hardcore")
    boolean cyberware$hardcore();

    /**
     * All three are passed straight into CyberDeathScreen in GuiMixin. causeOfDeath may be null
     * and is not checked.
     */
    @Accessor("player")
    LocalPlayer cyberware$player();
}
