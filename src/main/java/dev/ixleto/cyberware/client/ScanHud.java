package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.implant.Cyberdeck;
import dev.ixleto.cyberware.implant.DeckScripts;
import dev.ixleto.cyberware.implant.Hacking;
import dev.ixleto.cyberware.item.ModScripts;
import dev.ixleto.cyberware.item.ScriptItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * <p>Everything the scanner shows. The base layer is a translucent tint with scanlines and darkened margins, so the world stays visible underneath.
 */
public final class ScanHud {

    private static final int RED = 0xFFFF4D5E;
    private static final int RED_DIM = 0xFF96283A;
    private static final int CYAN = 0xFF5CF4FF;
    private static final int CYAN_TEXT = 0xFF96EBF5;
    private static final int CYAN_DIM = 0xFF22707C;
    private static final int RAM = 0xFF5CC8FF;
    private static final int ORANGE = 0xFFFFA028;
    private static final int ORANGE_DIM = 0xFF965A14;
    private static final int NAVY = 0xD8091020;
    private static final int GREY = 0xFF7A8A94;
    private static final int WHITE = 0xFFEBFAFF;

    private static final int CARD_H = 24;
    private static final int CARD_W = 150;
    private static final int CARD_STEP = 29;

    private ScanHud() {}

    /** Draws the scanner overlay while it is active, and the hacked warning whenever one is pending. */
    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        if (ScanState.active()) {
            // The partial tick lets projected labels follow interpolated entity positions between
            // ticks.
            renderScanner(g, mc, player, delta.getGameTimeDeltaPartialTick(false));
        }
        renderHackedWarning(g, mc, player);
    }

    private static void renderScanner(GuiGraphicsExtractor g, Minecraft mc, LocalPlayer player, float pt) {
        Font font = mc.font;
        int w = g.guiWidth();
        int h = g.guiHeight();
        // The overlay fades in over 180 ms, so 90 ms after activation appear is 0.5. The clamp
        // holds it at 0..1.
        float appear = Mth.clamp((System.currentTimeMillis() - ScanState.activeSince()) / 180f, 0f, 1f);

        drawTint(g, w, h, appear);

        int cx = w / 2;
        int cy = h / 2;
        Entity target = ScanState.target();
        // A distance of -1 means there is no target, and drawReticle then skips the range readout.
        drawReticle(g, font, cx, cy, h, target == null ? -1 : (float) player.distanceTo(target));
        drawMemory(g, font, player, cx);
        drawScripts(g, font, player, h);
        // The data panel needs health and armour, so only living targets get one.
        if (target instanceof LivingEntity living) drawDataPanel(g, font, player, living, w);
        drawUpload(g, font, mc, player, pt, w, h);
        drawHints(g, font, mc, w, h);
    }

    /** <p>The base layer: a translucent green film over the world, darker bands at the edges, and scanlines on top. All of it fades in with {@code appear}. */
    private static void drawTint(GuiGraphicsExtractor g, int w, int h, float appear) {
        // A ~30% green film over the whole screen.
        g.fill(0, 0, w, h, alpha(0x10603C, 0.30f * appear));

        // Top and bottom bands fading towards the middle.
        int band = Math.max(20, h / 5);
        // A colour of 0 has zero alpha, so each band fades to fully transparent towards the
        // middle.
        g.fillGradient(0, 0, w, band, alpha(0x640C16, 0.55f * appear), 0);
        g.fillGradient(0, h - band, w, h, 0, alpha(0x640C16, 0.55f * appear));

        // Sides: feathered strips that fade out towards the centre.
        int side = Math.max(20, w / 8);
        for (int i = 0; i < side; i += 2) {
            // Squaring the fade makes the side strips fall off faster towards the centre. The
            // outermost 2 px strip gets alpha 0.25 × appear².
            float fade = 0.5f * appear * (1f - i / (float) side);
            int color = alpha(0x640C16, fade * fade);
            g.fill(i, 0, i + 2, h, color);
            g.fill(w - i - 2, 0, w - i, h, color);
        }

        // Dark scanlines on every other row.
        int line = alpha(0x000000, 0.10f * appear);
        for (int y = 0; y < h; y += 2) g.fill(0, y, w, y + 1, line);
    }

    /** <p>The reticle: a broken ring, chevron columns, a grid of small squares, the zoom mark and the range readout. */
    private static void drawReticle(GuiGraphicsExtractor g, Font font, int cx, int cy, int h, float distance) {
        int ring = Math.round(h * 0.42f);
        int ringColor = alpha(0xFF4D5E, 0.28f);
        // Two arcs with gaps at the left and right.
        for (int deg = 0; deg < 360; deg++) {
            // Degrees are measured from the positive x axis, so 160..200 is the gap on the left.
            // The bounds 160 and 200 themselves are still drawn.
            if (deg > 160 && deg < 200) continue;
            // This leaves the gap on the right, wrapping through 0.
            if (deg > 340 || deg < 20) continue;
            double a = Math.toRadians(deg);
            int x = cx + (int) Math.round(Math.cos(a) * ring);
            int y = cy + (int) Math.round(Math.sin(a) * ring);
            g.fill(x, y, x + 1, y + 1, ringColor);
        }

        // Chevron columns either side of the centre.
        int chev = alpha(0xFF4D5E, 0.6f);
        for (int k = -4; k <= 4; k++) {
            g.text(font, ">", cx - 86, cy + k * 7 - 4, chev, false);
            g.text(font, "<", cx + 82, cy + k * 7 - 4, chev, false);
        }

        // A grid of small squares around the centre.
        int grid = alpha(0xFF4D5E, 0.55f);
        for (int gx = -60; gx <= 60; gx += 30) {
            for (int gy = -36; gy <= 36; gy += 36) {
                // The centre cell is skipped so the grid does not cover the aim point.
                if (gx == 0 && gy == 0) continue;
                g.outline(cx + gx - 2, cy + gy - 2, 5, 5, grid);
            }
        }

        // Zoom mark on the left, distance to the target on the right.
        small(g, font, "1x", cx - 104, cy - 2, RED, 0.75f);
        triangle(g, cx - 90, cy, -1, RED);
        if (distance >= 0) {
            small(g, font, String.format(Locale.ROOT, "%.1f", distance), cx + 92, cy - 2, RED, 0.75f);
            triangle(g, cx + 88, cy, 1, RED);
        }
    }

    /** <p>The deck's RAM: one bar per unit on a strip under the title, filled when available and outlined when spent. */
    private static void drawMemory(GuiGraphicsExtractor g, Font font, LocalPlayer player, int cx) {
        int packed = player.getAttachedOrElse(Cyberdeck.RAM, 0);
        int cur = Cyberdeck.current(packed);
        int max = Cyberdeck.max(packed);
        // Header and RAM counter above the bar strip.
        small(g, font, "SCANNER  /  KIROSHI OPTICS 380", cx - 66, 5, RED_DIM, 0.5f);
        g.centeredText(font, Component.translatable("cyberware.scan.memory", cur, max), cx, 11, RED);
        g.fill(cx - 66, 22, cx + 66, 23, RED_DIM);

        int bw = 3;
        // This centres the strip of bars, each 4 px apart. With max = 10, the strip is 40 px wide
        // and starts at cx - 20.
        int x0 = cx - max * (bw + 1) / 2;
        for (int i = 0; i < max; i++) {
            int x = x0 + i * (bw + 1);
            // Only indices below max are drawn, so the bars show at most max units even if cur is
            // larger.
            if (i < cur) {
                g.fill(x, 27, x + bw, 40, RAM);
                g.fill(x + 1, 40, x + bw, 41, RAM);
            } else {
                g.outline(x, 27, bw, 14, CYAN_DIM);
            }
        }
    }

    /** <p>The left column: the installed scripts as cards, dimmed when there is not enough RAM to run them. */
    private static void drawScripts(GuiGraphicsExtractor g, Font font, LocalPlayer player, int h) {
        List<ScriptItem> scripts = DeckScripts.installed(player);
        int ram = Cyberdeck.current(player.getAttachedOrElse(Cyberdeck.RAM, 0));

        int lx = 18;
        // An empty list still reserves one card's height, so the "no scripts" line is placed like
        // a one-card list.
        int listH = Math.max(1, scripts.size()) * CARD_STEP;
        // Vertically centred, but kept below the header and above the hints.
        int ly = Mth.clamp(h / 2 - listH / 2 - 6, 50, Math.max(50, h - listH - 40));

        // List header.
        for (int i = 0; i < 4; i++) g.fill(lx - 6, ly - 15 + i * 2, lx - 3, ly - 14 + i * 2, RED_DIM);
        small(g, font, "CYBERDECK  V.552.322", lx, ly - 15, RED_DIM, 0.6f);
        g.text(font, Component.translatable("cyberware.scan.scripts"), lx + 4, ly - 8, CYAN_TEXT, true);
        g.fill(lx, ly + 3, lx + 190, ly + 4, RED);
        small(g, font, "336.1213", lx, ly + 6, RED_DIM, 0.5f);

        if (scripts.isEmpty()) {
            g.text(font, Component.translatable("cyberware.scan.no_scripts"), lx + 8, ly + 16, GREY, true);
            return;
        }

        // The arc: cards further from the middle of the list are pushed right quadratically;
        // the selected card is enlarged.
        int count = scripts.size();
        float mid = (count - 1) / 2f;
        for (int i = 0; i < count; i++) {
            ScriptItem script = scripts.get(i);
            // Only the card whose index equals the selection is enlarged. A selection outside the
            // list enlarges none.
            boolean sel = i == ScanState.selected();
            // Offset runs from -1 for the first card to 1 for the last. The mid == 0 case covers a
            // single card, where dividing by mid would fail. With 5 cards, mid = 2, so card 0 is
            // pushed 16 px right and card 1 is pushed 4 px.
            float offset = mid == 0 ? 0 : (i - mid) / mid;
            int x = lx + 8 + Math.round(16f * offset * offset);
            int y = ly + 14 + i * CARD_STEP;
            int cw = CARD_W;
            int ch = CARD_H;
            if (sel) {
                x -= 3;
                y -= 1;
                cw += 8;
                ch += 2;
            }
            drawCard(g, font, script, x, y, cw, ch, sel, script.ram() <= ram);
        }
    }

    private static void drawCard(GuiGraphicsExtractor g, Font font, ScriptItem script, int x, int y, int w, int h, boolean sel, boolean ok) {
        int frame = sel ? CYAN : CYAN_DIM;
        int stepY0 = y + Math.round(h * 0.4f);
        int stepY1 = y + Math.round(h * 0.55f);

        // Soft glow around the selected card.
        if (sel) {
            g.outline(x - 2, y - 2, w + 5, h + 5, alpha(0x5CF4FF, 0.22f));
            g.outline(x - 1, y - 1, w + 3, h + 3, alpha(0x5CF4FF, 0.45f));
        }

        // The card body, built from horizontal strips: full width at the top, then a short
        // diagonal step inwards on the left edge down to the lower part.
        g.fill(x + 1, y + 1, x + w, stepY0, NAVY);
        g.fill(x + 5, stepY0, x + w, y + h, NAVY);
        for (int yy = stepY0; yy < stepY1; yy++) {
            // The left edge moves 0 to 4 px across the step rows. Math.max(1, ...) guards against
            // a zero-row step on very short cards. For h = 24, the rows are y+10..y+12 with
            // offsets 0, 1 and 3.
            int sx = x + Math.round(4f * (yy - stepY0) / Math.max(1, stepY1 - stepY0));
            g.fill(sx + 1, yy, x + 5, yy + 1, NAVY);
            g.fill(sx, yy, sx + 1, yy + 1, frame);
        }
        g.fill(x, y, x + w + 1, y + 1, frame);
        g.fill(x, y, x + 1, stepY0, frame);
        g.fill(x + 4, stepY1, x + 5, y + h, frame);
        g.fill(x + 4, y + h, x + w + 1, y + h + 1, frame);
        g.fill(x + w, y, x + w + 1, y + h + 1, frame);

        // The icon box to the right of the card, with its own outline.
        int iconSize = h - 2;
        int ix = x + w + 3;
        int iy = y + 1;
        if (sel) {
            g.outline(ix - 2, iy - 2, iconSize + 5, iconSize + 7, alpha(0x5CF4FF, 0.22f));
            g.outline(ix - 1, iy - 1, iconSize + 3, iconSize + 5, alpha(0x5CF4FF, 0.45f));
        }
        g.fill(ix + 1, iy + 1, ix + iconSize, iy + iconSize, 0xE6061A1E);
        // The chamfer cuts the top right corner only.
        g.fill(ix, iy, ix + iconSize - 4, iy + 1, frame);
        for (int k = 0; k < 4; k++) g.fill(ix + iconSize - 4 + k, iy + k, ix + iconSize - 3 + k, iy + k + 1, frame);
        g.fill(ix + iconSize, iy + 4, ix + iconSize + 1, iy + iconSize + 1, frame);
        g.fill(ix, iy, ix + 1, iy + iconSize, frame);
        g.fill(ix, iy + iconSize, ix + iconSize + 1, iy + iconSize + 1, frame);
        // A small tab under the icon box.
        g.fill(ix + 3, iy + iconSize + 1, ix + iconSize / 2, iy + iconSize + 3, frame);

        // The whole 128×128 texture is squeezed into the icon box. A tint of -1 is opaque white,
        // which leaves the icon unchanged, while GREY dims it.
        g.blit(RenderPipelines.GUI_TEXTURED, Cyberware.id(script.iconTexture()),
            ix + 1, iy + 1, 0, 0, iconSize - 1, iconSize - 1, 128, 128, 128, 128,
            ok ? -1 : GREY);

        String name = script.displayName().getString().toUpperCase(Locale.ROOT);
        g.text(font, name, x + 11, y + 3, ok ? CYAN_TEXT : GREY, false);

        // Status badges: ready or out of RAM, plus a detection warning for non-covert scripts.
        int bx = x + 11;
        int by = y + h - 9;
        // The badge returns the x just past itself, so the detection badge follows on the same
        // row.
        bx = badge(g, font, Component.translatable(ok ? "cyberware.scan.ready" : "cyberware.scan.no_ram").getString(), bx, by, ok ? 0xFF78AAB4 : RED, ok ? 0xFF3C6E78 : RED_DIM);
        if (script.category() != ScriptItem.Category.COVERT) {
            badge(g, font, Component.translatable("cyberware.scan.detect").getString(), bx, by, ORANGE, ORANGE_DIM);
        }

        // The RAM cost, drawn large on the right.
        String ram = String.valueOf(script.ram());
        int ramColor = ok ? CYAN_TEXT : RED;
        // The push/pop pair keeps the 1.5 scale from leaking into later drawing.
        g.pose().pushMatrix();
        // The translation is measured in unscaled pixels, so the text width is multiplied by 1.5
        // to put the scaled number's right edge 11 px inside the card.
        g.pose().translate(x + w - 11 - font.width(ram) * 1.5f, y + h / 2f - 6);
        g.pose().scale(1.5f, 1.5f);
        g.text(font, ram, 0, 0, ramColor, false);
        g.pose().popMatrix();
        // A small hook mark next to the number.
        int gx = x + w - 8;
        int gy = y + h / 2 - 5;
        g.fill(gx + 2, gy, gx + 3, gy + 8, ramColor);
        g.fill(gx + 1, gy + 8, gx + 2, gy + 9, ramColor);
        g.fill(gx, gy + 7, gx + 1, gy + 8, ramColor);
    }

    /** <p>One of the coloured status boxes under a card name. Returns the x just past the box. */
    private static int badge(GuiGraphicsExtractor g, Font font, String text, int x, int y, int textColor, int frame) {
        float scale = 0.6f;
        int tw = Math.round(font.width(text) * scale);
        g.outline(x, y, tw + 5, 7, frame);
        small(g, font, text, x + 3, y + 1.5f, textColor, scale);
        return x + tw + 8;
    }

    /** <p>The right column: the data and hack tabs, and a panel with the target's name, affiliation, health and notable traits. */
    private static void drawDataPanel(GuiGraphicsExtractor g, Font font, LocalPlayer player, LivingEntity target, int w) {
        int pw = 160;
        int px = w - 18 - pw - 10;
        int py = 108;

        // The data tab, with its top right corner cut.
        for (int k = 0; k < 16; k++) {
            // The first 6 rows stop short by 6 - k pixels, which cuts a diagonal corner. Row 0 is
            // 6 px shorter, and row 6 onwards is full width.
            int right = px + 80 - Math.max(0, 6 - k);
            g.fill(px + 1, py + k, right, py + k + 1, NAVY);
            g.fill(right - 1, py + k, right, py + k + 1, CYAN);
        }
        g.fill(px, py, px + 75, py + 1, CYAN);
        g.fill(px, py, px + 1, py + 16, CYAN);
        g.text(font, Component.translatable("cyberware.scan.data"), px + 6, py + 4, CYAN_TEXT, false);

        // The hack tab beside it.
        int hx = px + 82;
        g.fill(hx, py, hx + 70, py + 16, 0xDC6E1620);
        g.text(font, Component.translatable("cyberware.scan.hack"), hx + 6, py + 4, 0xFFFF828C, false);

        // Key box next to the tabs.
        g.outline(px + 156, py + 2, 11, 12, CYAN);
        g.text(font, "Z", px + 159, py + 4, CYAN, false);

        List<String> functions = functions(target);
        // Each trait line adds 9 px, matching the yy += 9 step in the trait loop below, so the
        // panel grows with the list.
        int bodyH = 82 + functions.size() * 9;
        int top = py + 16;
        int bottom = top + bodyH;

        // The panel body, with its bottom right corner cut.
        for (int yy = top; yy < bottom; yy++) {
            // This mirrors the tab's cut for the last 6 rows, so the bottom row is 6 px short.
            int right = px + pw - Math.max(0, 6 - (bottom - 1 - yy));
            g.fill(px, yy, right, yy + 1, NAVY);
            g.fill(right - 1, yy, right, yy + 1, CYAN_DIM);
        }
        g.fill(px, top, px + pw, top + 1, CYAN_DIM);
        g.fill(px, top, px + 1, bottom, CYAN_DIM);
        g.fill(px, bottom - 1, px + pw - 6, bottom, CYAN_DIM);

        int yy = py + 22;
        small(g, font, Component.translatable("cyberware.scan.results").getString(), px + 6, yy, GREY, 0.6f);
        yy += 7;
        String name = target.getDisplayName().getString().toUpperCase(Locale.ROOT);
        g.pose().pushMatrix();
        g.pose().translate(px + 6, yy);
        g.pose().scale(1.25f, 1.25f);
        // The width limit is divided by the 1.25 scale so the scaled name stays within pw - 30 =
        // 130 GUI pixels, which is 104 unscaled.
        g.text(font, fit(font, name, (int) ((pw - 30) / 1.25f)), 0, 0, ORANGE, false);
        g.pose().popMatrix();
        int danger = (target instanceof Enemy || target instanceof Player) ? RED : CYAN_DIM;
        diamond(g, px + pw - 14, yy + 5, 5, danger);
        yy += 16;

        small(g, font, Component.translatable("cyberware.scan.affiliation").getString(), px + 6, yy, GREY, 0.6f);
        yy += 7;
        g.text(font, Component.translatable(affiliation(target)), px + 6, yy, CYAN_TEXT, false);
        yy += 13;

        small(g, font, Component.translatable("cyberware.scan.health").getString(), px + 6, yy, GREY, 0.6f);
        yy += 7;
        // Dividing by at least 1 avoids dividing by zero when max health is 0, and the clamp caps
        // health above max at a full bar.
        float frac = Mth.clamp(target.getHealth() / Math.max(1f, target.getMaxHealth()), 0f, 1f);
        int segs = 20;
        for (int k = 0; k < segs; k++) {
            g.fill(px + 6 + k * 5, yy, px + 9 + k * 5, yy + 5,
                k < Math.ceil(frac * segs) ? RED : 0xFF3C1016);
        }
        small(g, font, Math.round(target.getHealth()) + "/" + Math.round(target.getMaxHealth()),
            px + 110, yy, CYAN_TEXT, 0.75f);
        yy += 10;

        small(g, font, Component.translatable("cyberware.scan.functions").getString(), px + 6, yy, GREY, 0.6f);
        yy += 7;
        for (String line : functions) {
            triangle(g, px + 9, yy + 3, 1, CYAN);
            small(g, font, fit(font, line, (int) ((pw - 22) / 0.75f)), px + 15, yy + 0.5f, CYAN_TEXT, 0.75f);
            yy += 9;
        }

        // Manufacturer line under the panel.
        small(g, font, "\u25C7 KIROSHI", px + 4, py + 16 + bodyH + 3, CYAN_DIM, 0.75f);
    }

    private static String affiliation(LivingEntity target) {
        // Order matters here. Players are checked first, and a mob that is both Enemy and
        // NeutralMob is reported as hostile.
        if (target instanceof Player) return "cyberware.scan.player";
        if (target instanceof Enemy) return "cyberware.scan.hostile";
        if (target instanceof NeutralMob) return "cyberware.scan.neutral";
        return "cyberware.scan.passive";
    }

    /** <p>Notable traits of the target: boss, ranged attacker, explosive, golem, undead, armour and held item. */
    private static List<String> functions(LivingEntity target) {
        List<String> out = new ArrayList<>();
        if (target instanceof WitherBoss || target instanceof EnderDragon || target instanceof Warden) {
            out.add(tr("cyberware.scan.f.boss"));
        }
        if (target instanceof RangedAttackMob) out.add(tr("cyberware.scan.f.ranged"));
        if (target instanceof Creeper) out.add(tr("cyberware.scan.f.explodes"));
        if (target instanceof IronGolem) out.add(tr("cyberware.scan.f.mech"));
        if (target.getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD)) out.add(tr("cyberware.scan.f.undead"));
        if (target.getArmorValue() > 0) {
            out.add(Component.translatable("cyberware.scan.armor", target.getArmorValue()).getString());
        }
        if (!target.getMainHandItem().isEmpty()) {
            out.add(Component.translatable("cyberware.scan.f.holds", target.getMainHandItem().getHoverName())
                .getString().toUpperCase(Locale.ROOT));
        }
        return out;
    }

    /** <p>A name tag over the scanned target, and a progress bar over the entity a script is being uploaded to. */
    private static void drawUpload(GuiGraphicsExtractor g, Font font, Minecraft mc, LocalPlayer player, float pt, int w, int h) {
        Entity target = ScanState.target();
        if (target != null) {
            int[] p = project(mc, target, pt, w, h);
            if (p != null) {
                String name = target.getDisplayName().getString();
                int tw = font.width(name);
                diamondOutline(g, p[0] - tw / 2 - 8, p[1] - 26, 4, CYAN);
                g.text(font, name, p[0] - tw / 2, p[1] - 30, WHITE, true);
            }
        }

        List<Integer> upload = player.getAttachedOrElse(Hacking.UPLOAD, List.of());
        // The upload list is read as [entity id, script index, percent]. With fewer than three
        // entries, no bar is drawn.
        if (upload.size() < 3) return;
        Entity uploading = mc.level == null ? null : mc.level.getEntity(upload.get(0));
        ScriptItem script = ModScripts.byIndex(upload.get(1));
        int[] p = uploading == null ? null : project(mc, uploading, pt, w, h);
        if (p == null || script == null) return;

        int percent = upload.get(2);
        g.fill(p[0] - 40, p[1] - 12, p[0] + 40, p[1] - 8, 0xAA000000);
        g.outline(p[0] - 40, p[1] - 12, 80, 4, CYAN_DIM);
        // The inner fill is 78 px wide, and multiplying before dividing keeps integer precision.
        // At 50 percent it is 39 px.
        g.fill(p[0] - 39, p[1] - 11, p[0] - 39 + 78 * percent / 100, p[1] - 9, CYAN);
        String label = Component.translatable("cyberware.scan.uploading").getString()
            + ": " + script.displayName().getString().toUpperCase(Locale.ROOT);
        float scale = 0.6f;
        small(g, font, label, p[0] - font.width(label) * scale / 2f, p[1] - 6, CYAN, scale);
    }

    /** <p>World position to GUI position, or null when the entity is behind the camera or off screen. */
    private static int[] project(Minecraft mc, Entity entity, float pt, int w, int h) {
        // The anchor sits half a block above the top of the bounding box, so labels clear the
        // entity's head.
        Vec3 pos = entity.getPosition(pt).add(0, entity.getBbHeight() + 0.5, 0);
        Vec3 cam = mc.gameRenderer.mainCamera().position();
        Vec3 look = Vec3.directionFromRotation(mc.gameRenderer.mainCamera().xRot(), mc.gameRenderer.mainCamera().yRot());
        // Points behind the camera would still project to screen coordinates, mirrored, so
        // anything behind or almost level with the view plane is rejected first.
        if (pos.subtract(cam).dot(look) <= 0.1) return null;
        Vec3 ndc = mc.gameRenderer.projectPointToScreen(pos);
        // Maps normalised device coordinates from -1..1 to GUI pixels, with y flipped because GUI
        // y grows downwards. An ndc of (0, 0) lands at (w/2, h/2).
        int x = (int) Math.round((ndc.x + 1) / 2 * w);
        int y = (int) Math.round((1 - ndc.y) / 2 * h);
        // A 50 px margin keeps labels whose anchor is just off screen, so they slide out instead
        // of popping away.
        if (x < -50 || x > w + 50 || y < -50 || y > h + 50) return null;
        return new int[] {x, y};
    }

    private static void drawHints(GuiGraphicsExtractor g, Font font, Minecraft mc, int w, int h) {
        String[][] hints = {
            { mc.options.keySwapOffhand.getTranslatedKeyMessage().getString(), tr("cyberware.scan.send") },
            { tr("cyberware.scan.wheel"), tr("cyberware.scan.change") },
            { ScanState.key() == null ? "CAPS" : ScanState.key().getTranslatedKeyMessage().getString(), tr("cyberware.scan.scanner") }
        };
        int x = w - 18;
        int y = h - 30;
        // Pairs are laid out from the right edge leftwards, and iterating backwards keeps the
        // array order left to right on screen.
        for (int i = hints.length - 1; i >= 0; i--) {
            String key = hints[i][0].toUpperCase(Locale.ROOT);
            String label = hints[i][1];
            x -= font.width(label);
            g.text(font, label, x, y + 2, RED, true);
            int kw = font.width(key) + 5;
            x -= kw + 3;
            g.fill(x, y, x + kw, y + 12, 0xC8061A1E);
            g.outline(x, y, kw, 12, CYAN);
            g.text(font, key, x + 3, y + 2, CYAN, false);
            x -= 10;
        }
        small(g, font, "NC 4884 0252 5584 0415", w / 2f + 95, h - 9, RED_DIM, 0.5f);
    }

    /** <p>A blinking warning box with a progress bar while the player's own implants are being hacked. */
    private static void renderHackedWarning(GuiGraphicsExtractor g, Minecraft mc, LocalPlayer player) {
        List<Integer> hacked = player.getAttachedOrElse(Hacking.HACKED, List.of());
        // The hacked list is read as [percent, script index]. With fewer than two entries, no
        // warning is shown.
        if (hacked.size() < 2) return;
        Font font = mc.font;
        int w = g.guiWidth();
        int percent = hacked.get(0);
        ScriptItem script = ModScripts.byIndex(hacked.get(1));

        int bw = 150;
        int x = w / 2 - bw / 2;
        // The warning drops below the scanner's header and RAM strip while the scanner is open.
        int y = ScanState.active() ? 48 : 20;
        // The outline toggles between bright and dim every 250 ms.
        boolean blink = System.currentTimeMillis() / 250 % 2 == 0;
        g.fill(x, y, x + bw, y + 26, 0xD8200608);
        g.outline(x, y, bw, 26, blink ? RED : RED_DIM);
        g.centeredText(font, Component.translatable("cyberware.scan.hacked"), w / 2, y + 3, RED);
        g.fill(x + 6, y + 14, x + bw - 6, y + 18, 0xFF3C1016);
        g.fill(x + 6, y + 14, x + 6 + (bw - 12) * percent / 100, y + 18, RED);
        if (script != null) {
            String label = script.displayName().getString().toUpperCase(Locale.ROOT);
            small(g, font, label, w / 2f - font.width(label) * 0.6f / 2, y + 19.5f, 0xFFFF9AA2, 0.6f);
        }
    }

    /** Draws text at the given scale. */
    private static void small(GuiGraphicsExtractor g, Font font, String text, float x, float y, int color, float scale) {
        // x and y are in unscaled GUI pixels. The scale affects only the text size.
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        g.text(font, text, 0, 0, color, false);
        g.pose().popMatrix();
    }

    private static void triangle(GuiGraphicsExtractor g, int x, int y, int dir, int color) {
        for (int k = -2; k <= 2; k++) {
            int len = 3 - Math.abs(k);
            // The flat edge sits on x. When dir > 0 the rows extend left of x, otherwise they
            // extend right, with a widest row of 3 px.
            if (dir > 0) g.fill(x - len, y + k, x, y + k + 1, color);
            else g.fill(x, y + k, x + len, y + k + 1, color);
        }
    }

    private static void diamond(GuiGraphicsExtractor g, int cx, int cy, int r, int color) {
        for (int k = -r; k <= r; k++) {
            int half = r - Math.abs(k);
            g.fill(cx - half, cy + k, cx + half + 1, cy + k + 1, color);
        }
    }

    private static void diamondOutline(GuiGraphicsExtractor g, int cx, int cy, int r, int color) {
        for (int k = -r; k <= r; k++) {
            int half = r - Math.abs(k);
            // Only the two end pixels of each row are drawn, which leaves the diamond hollow.
            g.fill(cx - half, cy + k, cx - half + 1, cy + k + 1, color);
            g.fill(cx + half, cy + k, cx + half + 1, cy + k + 1, color);
        }
    }

    private static String fit(Font font, String s, int width) {
        if (font.width(s) <= width) return s;
        // Room is reserved for the ellipsis so the truncated text plus "…" still fits. A negative
        // width is clamped to 0.
        return font.plainSubstrByWidth(s, Math.max(0, width - font.width("\u2026"))) + "\u2026";
    }

    private static String tr(String key) {
        return Component.translatable(key).getString();
    }

    private static int alpha(int rgb, float a) {
        // Packs the alpha into the top byte and keeps only the low 24 bits of rgb, so any alpha
        // already in rgb is replaced. For example, 0.30 gives round(76.5) = 77 = 0x4D. The clamp
        // keeps out-of-range factors from spilling into the colour bits.
        return Mth.clamp(Math.round(a * 255), 0, 255) << 24 | (rgb & 0x00FFFFFF);
    }
}
