/*
 * Drives a timed overlay animation for incoming Eddies from static state, with every element's
 * look derived from the milliseconds t since startedAt. receive records transfers, either arming a
 * pending popup or merging into a running one. tick starts a pending popup once no screen is open
 * and plays the jingle, and render draws the frame for the current t and ends the popup at END. A
 * startedAt of -1 means idle, and losing the player resets everything.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.CyberwareCommands;
import dev.ixleto.cyberware.ModSounds;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

/**
 * The Eddies transfer popup: once the balance is credited and no screen is open, the money jingle
 * plays, the coin fades in and drops, the title and amount glitch in, a rule grows beneath them and
 * the balance counts from the old value to the new one before everything fades out. Transfers that
 * arrive while the popup runs are added to it; past RESTART the count starts over from the balance
 * currently shown.
 */
public final class MoneyPopup {
    private static final Identifier COIN =
            Cyberware.id("textures/gui/eddies_coin.png");

    private static final int GOLD = 0xECC45C;
    private static final int LINE = 0xF0C67F;
    private static final int PLATE = 0x180810;
    private static final String[] DECOR = {"7590.001", "+136365", "0081364", "3961013"};

    private static final int X_ICON = 10;
    private static final int X_TEXT = 30;
    private static final int TITLE_ABOVE_CENTER = 28;
    private static final int LINE_DY = 11;
    private static final int BAL_DY = 15;
    private static final int COIN_SIZE = 14;

    private static final long COIN_IN = 150;
    private static final long COIN_BLINK = 250;
    private static final long COIN_BACK = 300;
    private static final long TITLE = 650;
    private static final long LINE0 = 700;
    private static final long LINE1 = 850;
    private static final long BAL0 = 850;
    private static final long BAL1 = 950;

    /**
     * The shown balance counts from fromBalance to toBalance between these two times.
     */
    private static final long COUNT0 = 3200;
    private static final long COUNT1 = 4250;

    private static final long OUT_BAL = 4750;
    private static final long OUT_ALL = 4950;

    private static final long END = 5150;
    private static final long PULSE_FIRST = 1250;
    private static final long PULSE_PERIOD = 1300;
    private static final long PULSE_LEN = 400;

    /**
     * Sits 300 ms before COUNT0, so a popup rewound to this point shows the frozen balance briefly
     * before counting restarts.
     */
    private static final long RESTART = 2900;

    /**
     * -1 while idle; otherwise the Util.getMillis() value at start, which every phase is measured
     * from.
     */
    private static long startedAt = -1;
    private static int amount;
    private static int fromBalance;
    private static int toBalance;
    /**
     * Set by receive while no popup runs; tick turns it into a running popup.
     */
    private static boolean pending;

    private MoneyPopup() {}

    /** a transfer came in: merge into the running popup, or arm a fresh one waiting for screens to clear */
    public static void receive(int gained, int balance) {
        if (startedAt >= 0) {
            long t = Util.getMillis() - startedAt;
            amount += gained;
            // Once counting may have begun, the balance currently shown becomes the new start and
            // the clock rewinds to RESTART, so the count replays from there to the new balance;
            // before that point only the target moves.
            if (t >= RESTART) {
                fromBalance = shownBalance(t);
                startedAt = Util.getMillis() - RESTART;
            }
            toBalance = balance;
            return;
        }
        // Only the first transfer while pending sets the starting balance; e.g. gaining 50 to
        // reach 150, then 20 to reach 170, counts from 100 to 170 and shows 70.
        if (!pending) {
            pending = true;
            amount = 0;
            fromBalance = balance - gained;
        }
        amount += gained;
        toBalance = balance;
    }

    /** starts a pending popup once no screen is open; resets everything while there is no player */
    public static void tick(Minecraft mc) {
        // Without a player, any pending or running popup is dropped so it cannot carry over.
        if (mc.player == null) {
            pending = false;
            startedAt = -1;
            return;
        }
        // Waits while any screen is open, so the animation and jingle do not play behind it.
        if (pending && mc.gui.screen() == null) {
            pending = false;
            startedAt = Util.getMillis();
            mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.JINGLE_MONEY, 1f, 1f));
        }
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        if (startedAt < 0) {
            return;
        }
        long t = Util.getMillis() - startedAt;
        if (t >= END) {
            startedAt = -1;
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int yTitle = mc.getWindow().getGuiScaledHeight() / 2 - TITLE_ABOVE_CENTER;
        int yLine = yTitle + LINE_DY;
        int yBal = yTitle + BAL_DY;

        // The whole popup fades over OUT_ALL..END; the balance fades earlier, over
        // OUT_BAL..OUT_ALL.
        float outAll = 1f - ramp(t, OUT_ALL, END);
        float outBal = 1f - ramp(t, OUT_BAL, OUT_ALL);
        float pulse = pulse(t);

        String title = Component.translatable("cyberware.money.transfer").getString();
        String amountText = CyberwareCommands.formatEddies(amount);
        String balanceText = CyberwareCommands.formatEddies(shownBalance(t));
        // Right edge uses the final balance's width, so the layout does not shift while the count
        // runs.
        int right = X_TEXT + Math.max(font.width(title) + 14 + font.width(amountText),
                font.width(CyberwareCommands.formatEddies(toBalance)) + 20);

        if (t >= TITLE) {
            float a = 0.55f * outAll * ramp(t, TITLE, TITLE + 150);
            int x0 = X_ICON - 6, x1 = right + 24;
            int y0 = yTitle - 4, y1 = yBal + 12;
            int soft = (y1 - y0) / 4;
            // Plate is drawn in 2 px columns whose alpha falls off as 1 - k^1.5 to zero at the
            // right; the top and bottom quarters fade to transparent because c & 0xFFFFFF clears
            // the alpha byte.
            for (int x = x0; x < x1; x += 2) {
                float k = (float) (x - x0) / (x1 - x0);
                int c = argb(a * Math.max(0f, 1f - (float) Math.pow(k, 1.5)), PLATE);
                g.fillGradient(x, y0, x + 2, y0 + soft, c & 0xFFFFFF, c);
                g.fill(x, y0 + soft, x + 2, y1 - soft, c);
                g.fillGradient(x, y1 - soft, x + 2, y1, c, c & 0xFFFFFF);
            }
        }

        float coinA = ramp(t, 0, COIN_IN);
        // Brief 50 ms blink down to 0.1 opacity right after the fade-in.
        if (t >= COIN_BLINK && t < COIN_BACK) {
            coinA = 0.1f;
        }
        // Coin drops 15 px during the first 100 ms of the title phase.
        int coinY = Math.round(yTitle - 3 + 15f * ramp(t, TITLE, TITLE + 100));
        g.blit(RenderPipelines.GUI_TEXTURED, COIN, X_ICON, coinY, 0f, 0f,
                COIN_SIZE, COIN_SIZE, 48, 48, 48, 48, argb(coinA * outAll, 0xFFFFFF));

        if (t >= TITLE) {
            long dt = t - TITLE;
            float ga = 1f;
            int gx = 0;
            // Glitch-in: the first 50 ms draw at 0.4 alpha shifted 2 px right, and 100–130 ms draw
            // at 0.5 alpha shifted 1 px left.
            if (dt < 50) {
                ga = 0.4f;
                gx = 2;
            } else if (dt >= 100 && dt < 130) {
                ga = 0.5f;
                gx = -1;
            }
            int col = argb(ga * outAll, GOLD);
            g.text(font, title, X_TEXT + gx, yTitle, col, false);
            g.text(font, amountText, right - font.width(amountText) + gx, yTitle, col, false);

            g.pose().pushMatrix();
            // Decor is drawn at 0.34 scale; dividing the row offset by the scale keeps the rows 3
            // screen px apart.
            g.pose().translate(X_ICON, yTitle - 3);
            g.pose().scale(0.34f, 0.34f);
            int decor = argb(0.8f * ga * outAll, GOLD);
            for (int i = 0; i < DECOR.length; i++) {
                g.text(font, DECOR[i], 0, Math.round(i * 3 / 0.34f), decor, false);
            }
            g.pose().popMatrix();
        }

        if (t >= LINE0) {
            float k = ramp(t, LINE0, LINE1);
            // Ease-out: the rule grows fast and then slows, e.g. halfway through (k = 0.5) it is
            // 75% long.
            k = 1f - (1f - k) * (1f - k);
            int lw = Math.round((right - X_TEXT) * k);
            if (lw > 0) {
                g.fill(X_TEXT, yLine, X_TEXT + lw, yLine + 1, argb(pulse * outAll, LINE));
            }
        }

        if (t >= BAL0) {
            g.text(font, balanceText, right - font.width(balanceText), yBal,
                    argb(ramp(t, BAL0, BAL1) * pulse * outBal * outAll, GOLD), false);
        }
    }

    /** balance shown at time t, interpolated linearly from the old value to the new one */
    private static int shownBalance(long t) {
        // Difference is taken in long so that large balances cannot overflow int; e.g. going from
        // 100 to 170, the midpoint t = 3725 shows 135.
        return fromBalance + (int) Math.round((double) ((long) toBalance - fromBalance) * ramp(t, COUNT0, COUNT1));
    }

    /** periodic dips to ~0.65 opacity, perfectly regular */
    private static float pulse(long t) {
        if (t < PULSE_FIRST) {
            return 1f;
        }
        // Every 1300 ms from 1250, a 400 ms dip follows a half sine that is deepest at 0.65
        // midway; e.g. t = 1450 gives k = 0.5 and an opacity of 0.65.
        float k = ((t - PULSE_FIRST) % PULSE_PERIOD) / (float) PULSE_LEN;
        return k < 1f ? 1f - 0.35f * Mth.sin(Mth.PI * k) : 1f;
    }

    private static float ramp(long t, long a, long b) {
        // Fraction of the way from a to b, clamped to 0..1; every caller passes b > a.
        return Mth.clamp((float) (t - a) / (b - a), 0f, 1f);
    }

    private static int argb(float a, int rgb) {
        // Alpha is clamped and scaled to a byte in the top 8 bits, e.g. 0.5 gives 128; rgb must
        // carry no alpha bits, as every color passed here does.
        return (Math.round(255f * Mth.clamp(a, 0f, 1f)) << 24) | rgb;
    }
}
