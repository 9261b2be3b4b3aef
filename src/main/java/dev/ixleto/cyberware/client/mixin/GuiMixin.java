package dev.ixleto.cyberware.client.mixin;

import dev.ixleto.cyberware.client.CyberDeathScreen;
import dev.ixleto.cyberware.client.CyberTitleScreen;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

// Replaces the vanilla title and death screens with the mod's own as they are passed to Gui.setScreen
@Mixin(Gui.class)
public abstract class GuiMixin {
    /**
     * Rewrites the screen argument where it is loaded for the second time (ordinal 1), so reads in
     * setScreen before that point still see the original.
     */
    @ModifyVariable(method = "setScreen", argsOnly = true, at = @At(value = "LOAD", ordinal = 1))
    private Screen cyberware$titleScreen(Screen screen) {
        // Exact-class checks so subclasses are left untouched
        if (screen != null && screen.getClass() == TitleScreen.class) {
            return new CyberTitleScreen();
        }
        // Rebuild the death screen with the same death info the vanilla one received
        if (screen != null && screen.getClass() == DeathScreen.class) {
            DeathScreenAccessor vanilla = (DeathScreenAccessor) screen;
            return new CyberDeathScreen(vanilla.cyberware$causeOfDeath(), vanilla.cyberware$hardcore(),
                    vanilla.cyberware$player());
        }
        // Null and every other screen pass through unchanged.
        return screen;
    }
}
