/*
 * Keeps the latest gig tracking payload in a static field and draws it as a HUD overlay. set
 * replaces the state wholesale. render returns at once while the track is inactive or no player
 * exists. Otherwise it draws the scaled title and the objective line at the right edge and, when a
 * target is present, a distance marker.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.network.GigTrackPayload;

import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * HUD for the player's active gig: a title and objective panel, plus a distance
 * marker toward the target, pinned to the screen edge while it's behind the camera.
 */
public final class GigHud {
    private static final int YELLOW = 0xFFF8D446;
    private static final Identifier MARKER = Cyberware.id("textures/gui/gig_marker.png");
    private static final Identifier OBJECTIVE = Cyberware.id("textures/gui/gig_objective.png");
    /**
     * Starts as NONE, so nothing is drawn until a payload arrives.
     */
    private static GigTrackPayload track = GigTrackPayload.NONE;

    private GigHud() {}

    public static void set(GigTrackPayload payload) { track = payload; }

    public static void render(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (!track.active() || mc.player == null) {
            return;
        }
        Font font = mc.font;
        int w = g.guiWidth();
        int h = g.guiHeight();

        // top-right objective panel
        String title = Component.translatable("cyberware.gig." + track.gigType()
                + "." + track.variant() + ".title").getString().toUpperCase(Locale.ROOT);
        Component objective = objective();
        int right = w - 10;
        int y = h * 30 / 100;
        float ts = 1.25f;
        g.pose().pushMatrix();
        // A 100 px title drawn at 1.25 scale starts 125 px left of right, so it ends exactly
        // there.
        g.pose().translate(right - font.width(title) * ts, y);
        g.pose().scale(ts, ts);
        g.text(font, title, 0, 0, YELLOW, true);
        g.pose().popMatrix();
        int ow = font.width(objective);
        int oy = y + 15;
        g.text(font, objective, right - ow, oy, YELLOW, true);
        g.blit(RenderPipelines.GUI_TEXTURED, OBJECTIVE, right - ow - 12, oy - 1,
                0, 0, 9, 9, 16, 16, 16, 16);

        track.target().ifPresent(pos -> marker(g, mc, font, pos, w, h,
                deltaTracker.getGameTimeDeltaPartialTick(true)));
    }

    /** Objective line for the current stage of the gig. */
    private static Component objective() {
        String type = track.gigType();
        Component item = Component.translatable("cyberware.gig." + type + "."
                + track.variant() + ".item");
        // The stage translation receives the spot, item name and progress, and chooses which to
        // show.
        return Component.translatable("cyberware.gig." + type + ".stage." + track.stage(),
                track.spot(), item, progressText());
    }

    public static String progressText() { return track.progress() + "/" + track.total(); }

    private static void marker(GuiGraphicsExtractor g, Minecraft mc, Font font,
                               BlockPos pos, int w, int h, float pt) {
        Vec3 target = Vec3.atBottomCenterOf(pos).add(0, 1.2, 0);
        // Distance is measured to the block's bottom centre, while the marker aims 1.2 blocks
        // higher.
        double dist = mc.player.getPosition(pt).distanceTo(Vec3.atBottomCenterOf(pos));
        if (track.radius() > 0 && dist <= track.radius()) {
            return; // inside the area — no marker
        }

        Camera camera = mc.gameRenderer.mainCamera();
        Vec3 look = Vec3.directionFromRotation(camera.xRot(), camera.yRot());
        Vec3 to = target.subtract(camera.position());
        int m = 18;
        int x, y;

        // look is a unit vector, so the dot product is the target's forward distance; at 0.1
        // blocks ahead or less, the target counts as behind.
        if (to.dot(look) > 0.1) {
            Vec3 ndc = mc.gameRenderer.projectPointToScreen(target);
            // NDC runs from -1 to 1 with y upward, so (0, 0) lands at screen centre; the bottom
            // clamp leaves 10 extra px for the distance text.
            x = Mth.clamp((int) Math.round((ndc.x + 1) / 2 * w), m, w - m);
            y = Mth.clamp((int) Math.round((1 - ndc.y) / 2 * h), m, h - m - 10);
        } else {
            // behind us — pin the icon to the left/right edge
            float yawTo = (float) (Mth.atan2(to.z, to.x) * Mth.RAD_TO_DEG) - 90F;
            // rel is the target's yaw relative to the camera, wrapped to -180..180; its sign picks
            // the right or left edge.
            float rel = Mth.wrapDegrees(yawTo - camera.yRot());
            x = rel > 0 ? w - m : m;
            y = h / 2;
        }

        g.blit(RenderPipelines.GUI_TEXTURED, MARKER, x - 8, y - 16, 0, 0, 16, 16, 32, 32, 32, 32);

        String d = distance(dist);
        // area task: the marker is the rough area, not the exact spot
        if (track.radius() > 0) {
            d = Component.translatable("cyberware.gig.area").getString() + " · " + d;
        }
        g.text(font, d, x - font.width(d) / 2, y + 2, YELLOW, true);
    }

    /**
     * 1534 m shows as 1,5 km.
     */
    private static String distance(double meters) {
        if (meters < 1000) {
            return Component.translatable("cyberware.gig.meters", (int) Math.round(meters)).getString();
        }
        String km = String.format(Locale.ROOT, "%.1f", meters / 1000).replace('.', ',');
        return Component.translatable("cyberware.gig.km", km).getString();
    }
}
