// Stand-in for Minecraft's Gui (the host is not available here): the open screen and the HUD.
// Drawing a frame draws the HUD elements in their registered order.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ChatComponent getChat() {
        return this.chat;
    }

    public Screen screen() {
        return this.screen;
    }

    /** Opens the screen; none while the client's player is dead opens the death screen, with no cause. */
    public void setScreen(Screen screen) {
        if (screen == null && this.minecraft.player != null && this.minecraft.player.isDeadOrDying()) {
            // Never hardcore here; the game passes whether the world is hardcore.
            screen = new DeathScreen(null, false, this.minecraft.player);
        }
        Screen old = this.screen;
        if (old != null && screen != old) {
            old.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this.minecraft, this.minecraft.getWindow().getGuiScaledWidth(),
                    this.minecraft.getWindow().getGuiScaledHeight());
        }
    }

    /** Draws the HUD: each registered element, in order. */
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        HudElementRegistry.extractAll(graphics, deltaTracker);
    }
}
