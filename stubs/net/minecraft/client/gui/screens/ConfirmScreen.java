// Stand-in for Minecraft's ConfirmScreen (the host is not available here): a yes/no question.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    protected final Consumer<Boolean> callback;
    private final Component message;
    private final Component yesButton;
    private final Component noButton;
    private int delayTicker;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message, Component yesButton,
            Component noButton) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesButton = yesButton;
        this.noButton = noButton;
    }

    /** Ticks before the answer buttons take clicks. */
    public void setDelay(int ticks) {
        this.delayTicker = ticks;
    }

    @Override
    public void tick() {
        if (this.delayTicker > 0) {
            this.delayTicker--;
        }
    }

    /** Answers the question, as clicking yes or no does once the delay has run out. */
    public void answer(boolean yes) {
        if (this.delayTicker == 0) {
            this.callback.accept(yes);
        }
    }
}
