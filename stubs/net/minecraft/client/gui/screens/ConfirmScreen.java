// Stand-in for Minecraft's ConfirmScreen (the host is not available here): a yes/no question.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    protected final Consumer<Boolean> callback;
    private final Component yesButton;
    private final Component noButton;
    private int delayTicker;
    private Button yes;
    private Button no;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message, Component yesButton,
            Component noButton) {
        // The message is neither kept nor shown here, whereas the game's screen draws it below the
        // title.
        super(title);
        this.callback = callback;
        this.yesButton = yesButton;
        this.noButton = noButton;
    }

    @Override
    protected void init() {
        this.yes = addRenderableWidget(new Button(this.width / 2 - 155, this.height / 6 + 96, 150, 20, this.yesButton,
                button -> this.callback.accept(true)));
        this.no = addRenderableWidget(new Button(this.width / 2 + 5, this.height / 6 + 96, 150, 20, this.noButton,
                button -> this.callback.accept(false)));
        setButtonsActive(this.delayTicker == 0);
    }

    /** Ticks before the answer buttons take clicks. */
    public void setDelay(int ticks) {
        this.delayTicker = ticks;
        setButtonsActive(false);
    }

    @Override
    public void tick() {
        if (this.delayTicker > 0 && --this.delayTicker == 0) {
            setButtonsActive(true);
        }
    }

    private void setButtonsActive(boolean active) {
        if (this.yes != null) {
            this.yes.active = active;
            this.no.active = active;
        }
    }
}
