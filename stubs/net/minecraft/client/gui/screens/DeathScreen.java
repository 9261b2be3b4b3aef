// Stand-in for Minecraft's DeathScreen (the host is not available here): only what the mod calls.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

public class DeathScreen extends Screen {
    private final @Nullable Component causeOfDeath;
    private final boolean hardcore;
    private final LocalPlayer player;

    /**
     * No respawn or title-menu buttons are added here, whereas the game's death screen offers
     * both.
     */
    public DeathScreen(@Nullable Component causeOfDeath, boolean hardcore, LocalPlayer player) {
        super(Component.translatable(hardcore ? "deathScreen.title.hardcore" : "deathScreen.title"));
        this.causeOfDeath = causeOfDeath;
        this.hardcore = hardcore;
        this.player = player;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public static class TitleConfirmScreen extends ConfirmScreen {
        public TitleConfirmScreen(Consumer<Boolean> callback, Component title, Component message,
                Component yesButton, Component noButton) {
            super(callback, title, message, yesButton, noButton);
        }
    }
}
