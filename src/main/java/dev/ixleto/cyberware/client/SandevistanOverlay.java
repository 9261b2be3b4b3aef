/*
 * Draws full-screen colored washes for the local player's implant modes, camo and slowed state.
 * tick() reads the player's attachments once per tick and eases one intensity per layer toward 1
 * or 0. render() turns each nonzero intensity into an alpha, sometimes animated from wall-clock
 * milliseconds, and fills the screen with that color. Because the intensities persist between
 * ticks, a layer fades out smoothly after its effect ends.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.implant.PvpSlow;
import dev.ixleto.cyberware.implant.TimeSlow;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Util;

/**
 * Полноэкранная подсветка для активных имплантов и замедления:
 * плотность каждого слоя плавно тянется к целевой — к нулю, когда
 * эффект не активен.
 */
public final class SandevistanOverlay {
    /**
     * Indices into LEVEL, one per overlay layer.
     */
    private static final int SANDEVISTAN = 0;
    private static final int REFLEX = 1;
    private static final int KERENZIKOV = 2;
    private static final int CAMO = 3;
    private static final int SLOWED = 4;

    /**
     * Current intensity of each layer, between 0 and 1; written only by approach() and read by
     * render().
     */
    private static final float[] LEVEL = new float[5];

    private SandevistanOverlay() {
    }

    public static void tick(Minecraft client) {
        // With no player, every target is off, so all layers fade out instead of freezing.
        int mode = 0;
        boolean camo = false;
        boolean slowed = false;
        if (client.player != null) {
            mode = client.player.getAttachedOrElse(TimeSlow.MODE, 0);
            camo = client.player.getAttachedOrElse(TimeSlow.CAMO_ACTIVE, false);
            slowed = client.player.getAttachedOrElse(PvpSlow.SLOWED, false);
        }
        // Режимы: 1 — рефлексы, 2 — сандевистан, 3 — керензиков.
        approach(SANDEVISTAN, mode == TimeSlow.MODE_SANDEVISTAN);
        approach(REFLEX, mode == TimeSlow.MODE_REFLEX);
        approach(KERENZIKOV, mode == TimeSlow.MODE_KERENZIKOV);
        approach(CAMO, camo);
        approach(SLOWED, slowed);
    }

    /**
     * Exponential easing: each tick closes 20% of the gap to the target. From 0 with the effect
     * on: 0.2, 0.36, 0.488 and so on. Values under 0.01 snap to exactly 0, so the render-side
     * checks for a value above 0 eventually skip the layer.
     */
    private static void approach(int index, boolean on) {
        LEVEL[index] += ((on ? 1f : 0f) - LEVEL[index]) * 0.2f;
        if (LEVEL[index] < 0.01f) {
            LEVEL[index] = 0f;
        }
    }

    public static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        long t = Util.getMillis();
        if (LEVEL[SANDEVISTAN] > 0f) {
            // Пульсируем между двумя неоновыми тонами.
            double pulse = 0.5 + 0.5 * Math.sin(t / 350.0);
            // Two washes with opposite pulse phases; at full intensity the first alpha swings
            // between 38 and 60 and the second between 44 and 22, over a period of about 2.2
            // seconds (2π × 350 ms).
            wash(graphics, (int) (LEVEL[SANDEVISTAN] * (38 + 22 * pulse)), 0x00FFB4);
            wash(graphics, (int) (LEVEL[SANDEVISTAN] * (22 + 22 * (1 - pulse))), 0x00B8FF);
        }
        if (LEVEL[REFLEX] > 0f) {
            // Пульс: резкий всплеск раз в 0.9 с.
            double beat = Math.pow(Math.max(0.0, Math.sin(t / 900.0 * 2.0 * Math.PI)), 6.0);
            wash(graphics, (int) (LEVEL[REFLEX] * (20.0 + 50.0 * beat)), 0xFF2A2A);
        }
        if (LEVEL[KERENZIKOV] > 0f) {
            wash(graphics, (int) (LEVEL[KERENZIKOV] * 30), 0xBFF4FF);
        }
        if (LEVEL[CAMO] > 0f) {
            double shimmer = 0.5 + 0.5 * Math.sin(t / 600.0);
            wash(graphics, (int) (LEVEL[CAMO] * (14 + 14 * shimmer)), 0x7A5CFF);
        }
        if (LEVEL[SLOWED] > 0f) {
            double drag = 0.5 + 0.5 * Math.sin(t / 1400.0);
            wash(graphics, (int) (LEVEL[SLOWED] * (45 + 25 * drag)), 0x5A6478);
        }
    }

    /**
     * The largest alpha any layer can produce is 70, so the shift into the top byte never
     * overflows into the sign bit.
     */
    private static void wash(GuiGraphicsExtractor graphics, int alpha, int rgb) {
        if (alpha <= 0) {
            return;
        }
        // The rectangle extends far past any screen size at any GUI scale, so the whole view is
        // covered.
        graphics.fill(-4000, -4000, 8000, 8000, (alpha << 24) | rgb);
    }
}
