package dev.ixleto.cyberware.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;

/**
 * Text-only button in CYBERWARE style: scaled ALL CAPS label, a translucent
 * red panel with edge accents on hover and a small marker otherwise; all
 * colours fade with the widget alpha.
 */
public class CyberMenuButton extends AbstractButton {
    private final Font font;
    private final float scale;
    private final Runnable action;

    public CyberMenuButton(Font font, int x, int y, float scale, Component label, Runnable action) {
        // The top is moved up 3 px and the label is drawn at +3, so the text lands on the y that
        // was passed in. The width measures the upper-case string because that is what gets drawn.
        // Example: scale 1.5 gives a height of 18.
        super(x, y - 3, Math.round(font.width(label.getString().toUpperCase()) * scale) + 20,
                Math.round(8 * scale) + 6, label);
        this.font = font;
        this.scale = scale;
        this.action = action;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        this.action.run();
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Nothing is drawn while the button is almost fully faded.
        if (this.alpha < 0.02f) return;
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();
        // An inactive button never shows the hover look.
        boolean hot = this.active && isHoveredOrFocused();

        if (hot) {
            // hover: panel, left red bar, cyan mark at the top right
            g.fill(x, y, x + w, y + h, fade(0x3CFF3C32));
            g.fill(x, y, x + 2, y + h, fade(0xFFFF5D56));
            g.fill(x + w - 2, y, x + w, y + 5, fade(0xFF5EF6FF));
        } else {
            // idle: small marker at the left edge
            g.fill(x - 1, y + h / 2, x + 3, y + h / 2 + 1, fade(0xA0FF5D56));
        }

        // Inactive wins over hover, and hover wins over idle.
        int color = !this.active ? 0xFF6A3A38 : hot ? 0xFFFF5D56 : 0xFFC43E3A;
        g.pose().pushMatrix();
        g.pose().translate(x + 8, y + 3);
        g.pose().scale(this.scale, this.scale);
        g.text(this.font, getMessage().getString().toUpperCase(), 0, 0, fade(color), true);
        g.pose().popMatrix();
    }

    private int fade(int color) {
        // Scales the colour's own alpha by the widget alpha. Example: 0xA0 (160) at 0.5 gives 80.
        return ARGB.color(Math.round(ARGB.alpha(color) * this.alpha), color);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        defaultButtonNarrationText(narrationElementOutput);
    }
}
