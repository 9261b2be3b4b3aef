package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.entity.vehicle.Vehicle;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Driving HUD: a large speedometer, a gear box, a segmented rpm bar turning red near
 * the limit and a lights/lock status line. Draws nothing while the local player is not
 * driving a {@link Vehicle}.
 */
public final class VehicleHud {
    private static final int RED = 0xFFFF5F55;
    private static final int CYAN = 0xFF5EF6FF;
    private static final int DIM = 0x66303844;
    private static final int SEGMENTS = 24;

    private VehicleHud() {}

    public static void render(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !(mc.player.getControlledVehicle() instanceof Vehicle v)) {
            return;
        }
        Font font = mc.font;
        int right = g.guiWidth() - 14;
        int bottom = g.guiHeight() - 16;

        // Speedometer: number in km/h, unit beneath.
        int kmh = Math.round((float) Math.abs(v.forwardSpeed()) * 72.0F);
        String speed = Integer.toString(kmh);
        float scale = 3.0F;
        // This is the width at scale 3, used to right-align the number against `right`.
        int speedW = Math.round(font.width(speed) * scale);
        int speedY = bottom - 40;
        g.pose().pushMatrix();
        g.pose().translate(right - speedW, speedY);
        g.pose().scale(scale, scale);
        g.text(font, speed, 0, 0, RED, true);
        g.pose().popMatrix();
        String unit = Component.translatable("cyberware.hud.kmh").getString();
        g.text(font, unit, right - font.width(unit), speedY + 26, RED, true);

        // Gear box, left of the number.
        int gear = VehicleSounds.gear(v);
        // A negative gear shows as R and zero shows as N.
        String gearText = gear < 0 ? "R" : gear == 0 ? "N" : Integer.toString(gear);
        int boxX = right - speedW - 22;
        int boxY = speedY + 4;
        g.fill(boxX, boxY, boxX + 14, boxY + 16, 0x99000000);
        outline(g, boxX, boxY, 14, 16, CYAN);
        g.text(font, gearText, boxX + 7 - font.width(gearText) / 2, boxY + 4, CYAN, false);

        // Segmented rpm tachometer above the number (taller bars further right).
        float rpm = VehicleSounds.rpm(v) / VehicleSounds.redline();
        // The fraction of redline is rounded to whole segments and clamped, so anything past
        // redline fills all 24. A ratio of 0.5 lights 12.
        int filled = Mth.clamp(Math.round(rpm * SEGMENTS), 0, SEGMENTS);
        int segW = 4;
        int barRight = right;
        int barY = speedY - 12;
        for (int i = 0; i < SEGMENTS; i++) {
            // Segment i ends one pixel gap before segment i+1, and the last one ends at right − 1.
            int x = barRight - (SEGMENTS - i) * (segW + 1);
            // Heights grow from 3 to 7; for example, i = 23 gives 3 + 115/24 = 7. Bars share the
            // bottom edge barY + 8.
            int h = 3 + i * 5 / SEGMENTS;
            // Only the last four segments turn red, and only when filled.
            int color = i >= filled ? DIM : i >= SEGMENTS - 4 ? RED : CYAN;
            g.fill(x, barY + 8 - h, x + segW, barY + 8, color);
        }

        // Status line under the speed: lights and lock state.
        String status = (v.lightsOn() ? Component.translatable("cyberware.hud.lights").getString() + "   " : "")
                + Component.translatable(v.isLocked() ? "cyberware.hud.lock" : "cyberware.hud.unlock").getString();
        // The status line is cyan when locked and grey when unlocked.
        g.text(font, status, right - font.width(status), bottom + 2, v.isLocked() ? CYAN : 0xFFB0B8C0, true);
    }

    private static void outline(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }
}
