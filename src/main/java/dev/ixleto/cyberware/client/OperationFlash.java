/*
 * Plays a 2.8-second full-screen reboot sequence driven entirely by the time since start().
 * start() records the time, resets the finish-sound flag and plays the start cue. Each render call
 * derives every layer from the elapsed milliseconds: a darkening overlay, scanlines, seeded glitch
 * bars, and a text block with boot lines, a progress bar and a final line. render stops drawing
 * and resets startedAt to −1 once DURATION has passed. The state is static, so a new start()
 * during a sequence restarts it from zero.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.CpSounds;

import java.util.Random;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

/** A short screen-covering fake reboot: glitch bars, boot lines, a progress
 * bar and an "online" line, with a start sound and a finish sound. */
public final class OperationFlash {
    /**
     * Total length in ms; BOOT_END splits the boot phase from the 800 ms fade-out.
     */
    private static final long DURATION = 2800;
    private static final long BOOT_END = 2000;
    /**
     * Colours are RGB only, and each draw ORs in its own alpha byte.
     */
    private static final int RED = 0xFF3B3B;
    private static final int CYAN = 0x2FE6F5;
    private static final int YELLOW = 0xF5D03A;

    private static final String[] LINES = {
            "cyberware.reboot.line.1",
            "cyberware.reboot.line.2",
            "cyberware.reboot.line.3",
            "cyberware.reboot.line.4"
    };

    /**
     * A value of −1 means idle; render returns at once until start() sets a time.
     */
    private static long startedAt = -1;
    private static boolean onlineSoundPlayed;
    /**
     * Shared generator, reseeded every frame from the elapsed time.
     */
    private static final Random RANDOM = new Random();

    private OperationFlash() {}

    public static void start() {
        startedAt = Util.getMillis();
        onlineSoundPlayed = false;
        // start cue; the finish sound waits for the online line
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(CpSounds.REBOOT_START, 1.0f, 0.8f));
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        // Idle check first; the expiry check below then frees the state on the first frame past
        // DURATION.
        if (startedAt < 0) return;
        long elapsed = Util.getMillis() - startedAt;
        if (elapsed >= DURATION) {
            startedAt = -1;
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();

        // fully dark for 0.3s, lighten during boot, then fade out with flickers
        float dark;
        // For example, at 1150 ms the boot branch gives lerp(850 / 1700 = 0.5, 0.97, 0.55) = 0.76.
        if (elapsed < 300) {
            dark = 1f; // fully opaque at first
        } else if (elapsed < BOOT_END) {
            dark = Mth.lerp((elapsed - 300) / 1700f, 0.97f, 0.55f);
        } else {
            // Goes from 0 to just under 1 before DURATION, so dark drops from 0.55 toward 0,
            // except in the two short flicker windows.
            float fadeOut = (elapsed - BOOT_END) / 800f;
            dark = 0.55f * (1f - fadeOut);
            if ((elapsed > 2150 && elapsed < 2210) || (elapsed > 2380 && elapsed < 2420)) {
                dark = 0.8f; // brief blackout flicker
            }
        }
        // An oversized rectangle of black with the computed alpha, which covers the window at any
        // GUI scale.
        g.fill(-4000, -4000, 8000, 8000, alpha(dark) << 24);

        // scanlines all over while the screen is visible
        if (elapsed > 200 && elapsed < 2500) {
            // Every third row, only between 200 and 2500 ms.
            for (int y = 0; y < h; y += 3) {
                g.fill(0, y, w, y + 1, 0x22000000);
            }
        }

        // red/cyan glitch bars: denser early in the boot and during the fade-out
        boolean panic = elapsed < 900 || elapsed > BOOT_END;
        // A seed of elapsed / 60 repeats the same bar layout for each 60 ms step, so the bars jump
        // in steps instead of changing on every frame.
        RANDOM.setSeed(elapsed / 60);
        int bars = panic ? 7 : 3;
        for (int i = 0; i < bars; i++) {
            int by = RANDOM.nextInt(Math.max(1, h));
            int bh = 1 + RANDOM.nextInt(panic ? 7 : 3);
            // Bars can start up to a quarter of the width off the left edge and can run past the
            // right edge.
            int bx = RANDOM.nextInt(Math.max(1, w / 2)) - w / 4;
            int bw = w / 3 + RANDOM.nextInt(Math.max(1, w));
            int color = RANDOM.nextBoolean() ? RED : CYAN;
            int barAlpha = 60 + RANDOM.nextInt(90);
            g.fill(bx, by, bx + bw, by + bh, (barAlpha << 24) | color);
            // A half-alpha line in the opposite colour, one row under the bar and 3 px to the
            // right.
            g.fill(bx + 3, by + bh, bx + bw + 3, by + bh + 1, ((barAlpha / 2) << 24) | (color == RED ? CYAN : RED));
        }

        // The text block appears after 300 ms and hides 250 ms before the end; at 2550 ms its fade
        // has also reached 0.
        if (elapsed > 300 && elapsed < DURATION - 250) {
            int cx = w / 2;
            int y = h / 2 - 34;
            float fade = elapsed > BOOT_END ? 1f - (elapsed - BOOT_END) / 550f : 1f;
            int textA = alpha(fade);

            String header = Component.translatable("cyberware.reboot.title").getString();
            // Draws from the same seeded sequence after the bars, so the header shake is steady
            // within each 60 ms step.
            int jitter = panic && RANDOM.nextInt(4) == 0 ? RANDOM.nextInt(5) - 2 : 0;
            g.text(font, header, cx - font.width(header) / 2 + jitter, y, (textA << 24) | RED, true);
            y += 14;

            for (int i = 0; i < LINES.length; i++) {
                // Lines appear at 450, 750, 1050 and 1350 ms; the break stops at the first line
                // not yet due.
                long appear = 450 + i * 300L;
                if (elapsed < appear) break;
                String line = Component.translatable(LINES[i]).getString();
                // Each line shows a yellow ".." for 200 ms after it appears, then a cyan "OK".
                String ok = elapsed > appear + 200 ? "OK" : "..";
                int lw = font.width(line);
                int lx = cx - (lw + 24) / 2;
                g.text(font, line, lx, y, (textA << 24) | 0xB8C4CC, false);
                g.text(font, ok, lx + lw + 8, y, (textA << 24) | (ok.equals("OK") ? CYAN : YELLOW), false);
                y += 11;
            }

            y += 4;
            int barW = Math.min(160, w - 40);
            int bx = cx - barW / 2;
            // Starts filling at 400 ms and is full at 1900 ms, before the final line shows at 1850
            // ms.
            float progress = Mth.clamp((elapsed - 400) / 1500f, 0f, 1f);
            g.fill(bx, y, bx + barW, y + 5, ((textA / 3) << 24) | 0x1A2630);
            g.fill(bx, y, bx + Math.round(barW * progress), y + 5, (textA << 24) | CYAN);
            g.outline(bx - 1, y - 1, barW + 2, 7, (textA << 24) | 0x1E6F7A);

            y += 12;
            if (elapsed > BOOT_END - 150) {
                String done = Component.translatable("cyberware.reboot.done").getString();
                g.text(font, done, cx - font.width(done) / 2, y, (textA << 24) | CYAN, true);
                // The flag makes the finish sound play once per start, even though this branch
                // runs on every frame after 1850 ms.
                if (!onlineSoundPlayed) {
                    onlineSoundPlayed = true;
                    mc.getSoundManager().play(SimpleSoundInstance.forUI(CpSounds.REBOOT_ONLINE, 1.0f, 0.7f));
                }
            }
        }
    }

    private static int alpha(float value) {
        // Clamps first, so values outside 0 to 1 still give a valid alpha byte from 0 to 255.
        return Math.round(255 * Mth.clamp(value, 0f, 1f));
    }
}
