/*
 * A client screen that draws the player's implant slots, capacity and armor bars, eddies balance
 * and a close button. Everything is laid out on a fixed 1898×1000 design canvas, scaled and
 * centered into the window. init() derives the scale, origin, slot hit boxes and close-button
 * rectangle; rendering and click handling both read that shared state, so init must run before
 * either. Left clicks go first to the close button, then to the active panel, then to slot
 * hit-testing. In ripper mode a panel edits the clicked slot and closing the screen notifies the
 * server; otherwise only the operating-system slot opens the deck panel.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.CyberwareCommands;
import dev.ixleto.cyberware.CyberwareConfig;
import dev.ixleto.cyberware.implant.Cyberdeck;
import dev.ixleto.cyberware.implant.ImplantSlot;
import dev.ixleto.cyberware.implant.Implants;
import dev.ixleto.cyberware.implant.PlayerImplants;
import dev.ixleto.cyberware.item.ImplantItem;
import dev.ixleto.cyberware.item.ImplantTier;
import dev.ixleto.cyberware.item.ModItems;
import dev.ixleto.cyberware.network.RipperClosePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Player;

/** Implant overview: a scaled composite of the flickering body plate with a sweeping
 *  scanline, the implant slots, capacity and armor bars, the eddies balance and an
 *  ESC close button. In ripper mode a panel edits the selected slot; otherwise a
 *  click on the operating-system slot opens the cyberdeck panel.
 */
public class ImplantScreen extends Screen {
    /**
     * Design canvas size; every design-px constant below is relative to it, and scale maps it to
     * window pixels.
     */
    private static final int DESIGN_W = 1898;
    private static final int DESIGN_H = 1000;
    // Slot geometry in design px: 108 px frame, 113 px stride, rows 150 apart.
    private static final int SLOT     = 108;
    private static final int STEP     = 113;
    private static final int ROW_PITCH = 150;
    // Body plate, design px (scaled with the rest).
    private static final int BODY_X = 714, BODY_Y = 43, BODY_W = 498, BODY_H = 846;
    /**
     * Real pixel size of the body texture; blits use it for UVs, and the scanline is computed in
     * these texture rows.
     */
    private static final int BODY_TEX_W = 397, BODY_TEX_H = 674;

    private static final Identifier TEX_BG = Cyberware.id("textures/gui/implant_bg.png");
    private static final Identifier TEX_BODY = Cyberware.id("textures/gui/implant_body.png");
    private static final Identifier TEX_SLOT = Cyberware.id("textures/gui/implant_slot_bg.png");

    // Palette (ARGB).
    private static final int COL_ORANGE = 0xFFFF9A1F;
    private static final int COL_YELLOW = 0xFFF5D03A;
    private static final int COL_FRAME = 0xFF1E6F7A;
    private static final int COL_FRAME_HOVER = 0xFF5CF2FF;
    private static final int COL_TITLE = 0xFFFF4D5E;
    private static final int COL_TITLE_HOVER = 0xFFFF8A94;
    private static final int COL_RED = 0xFFFF3B3B;
    private static final int COL_CYAN = 0xFF2FE6F5;
    private static final int COL_SEG_OFF = 0xFF1A2630;
    private static final int COL_TEXT_DARK = 0xFF0A0F14;

    /** One clickable slot, converted to window coordinates once at init. */
    private record SlotBox(int index, ImplantSlot zone, int x, int y, int size) {
        /**
         * Half-open ranges, so the pixel at x + size belongs to the next box and a point never
         * matches two adjacent boxes.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + size && my >= y && my < y + size;
        }
    }

    /**
     * Rebuilt on every init, in ImplantSlot.values() order and then by position within each zone;
     * all boxes share one size.
     */
    private final List<SlotBox> boxes = new ArrayList<>();
    private final boolean ripper;

    /**
     * Both panels are created lazily in init and kept across later init calls, so their open state
     * survives a resize.
     */
    private RipperPanel panel;
    private DeckPanel deckPanel;

    /**
     * Set only in init; sx and sy read it to turn design coordinates into window pixels.
     */
    private float scale = 1f;
    private int offX, offY; // window origin of the centered, aspect-correct composite

    /**
     * Start time for the 250 ms fade-in; because init resets it, a resize replays the fade.
     */
    private long openedAt; // animation clock, reset at init
    /**
     * Set in init and shared by drawClose and isOverClose; closeY also sets the bottom limit for
     * both panels.
     */
    private int closeX, closeY, closeW, closeH;

    /** Info mode, without the ripper panel. */
    public ImplantScreen() {
        this(false);
    }

    public ImplantScreen(boolean ripper) {
        super(Component.translatable(ripper ? "cyberware.ripper.gui.title" : "cyberware.gui.title"));
        this.ripper = ripper;
    }

    public boolean isRipper() {
        return ripper;
    }

    /** Forwards a server result to the ripper panel. */
    public void showResult(Component message, boolean ok) {
        // Before the first init the panel is null and the result is dropped.
        if (panel != null) panel.showResult(message, ok);
    }

    /**
     * Example: offX 10, scale 0.5, design 137 → 10 + round(68.5) = 79.
     */
    private int sx(float design) {
        return offX + Math.round(design * scale);
    }

    private int sy(float design) {
        return offY + Math.round(design * scale);
    }

    @Override
    protected void init() {
        // Largest aspect-correct fit, centered — the composite never stretches.
        scale = Math.min(width / (float) DESIGN_W, height / (float) DESIGN_H);
        // Example: a 960×540 window gives scale min(0.5058, 0.54) = 0.5058, so the canvas is
        // 960×506, offX = 0 and offY = round(34.2 / 2) = 17.
        offX = Math.round((width - DESIGN_W * scale) / 2f);
        offY = Math.round((height - DESIGN_H * scale) / 2f);
        openedAt = Util.getMillis();
        boxes.clear();
        // Size is capped so the 9 px label and a 6 px gap fit inside one row pitch. At scale 0.5:
        // pitch 75, slot 54, cap 60 → 54. At scale 0.2: slot 22, cap 15 → 15, then raised to the
        // 16 px floor.
        int stridePx = Math.round(ROW_PITCH * scale);
        int size = Math.min(Math.round(SLOT * scale), stridePx - 9 /*label*/ - 6 /*gap*/);
        size = Math.max(16, size);
        for (ImplantSlot zone : ImplantSlot.values()) {
            for (int i = 0; i < zone.count; i++) {
                // index is the global position in the installed list (zone offset plus position in
                // the zone); each slot sits STEP design px right of the previous one.
                boxes.add(new SlotBox(zone.offset() + i, zone,
                        sx(zone.designX + i * STEP), sy(zone.designY), size));
            }
        }
        // Close button: "ESC" keycap + label, bottom-right.
        Component closeLabel = Component.translatable("cyberware.gui.close");
        // The width is the keycap (ESC plus 2 px padding each side), a 4 px gap, the label and 4
        // px trailing. The button sits 10 px from the right edge and 8 px from the bottom.
        closeH = font.lineHeight + 4;
        closeW = 4 + font.width("ESC") + 4 + 4 + font.width(closeLabel);
        closeX = width - closeW - 10;
        closeY = height - closeH - 8;

        // Panels survive the resize (init reruns on window resize mid-session).
        if (panel == null)
            panel = new RipperPanel(font);
        // Reopening recomputes the panel against the new boxes and width; openPanel does nothing
        // if no box has that index.
        if (panel.isOpen())
            openPanel(panel.slotIndex());
        if (deckPanel == null)
            deckPanel = new DeckPanel(font);
        // The deck panel spans vertically from 26 px down to just above the close button.
        if (deckPanel.isOpen())
            deckPanel.open(width, 26, closeY - 6);
    }

    /** Opens the ripper panel for the given slot. */
    private void openPanel(int slotIndex) {
        // Looks up the box for the index so the panel gets that box's zone; with no matching box
        // the panel stays as it was.
        for (SlotBox box : boxes) {
            if (box.index == slotIndex)
                panel.open(slotIndex, box.zone, width, height, 26, closeY - 6);
        }
    }

    private SlotBox boxAt(double mx, double my) {
        for (SlotBox box : boxes) {
            if (box.contains(mx, my))
                return box;
        }
        return null;
    }

    // Stretched backdrop texture in place of the default screen background.
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Takes the whole 480×270 texture and stretches it to the full window, ignoring scale, so
        // it also fills the letterbox margins.
        g.blit(RenderPipelines.GUI_TEXTURED, TEX_BG, 0, 0, 0, 0, width, height, 480, 270, 480, 270);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick); // background
        Player player = minecraft.player;
        // Nothing but the background is drawn until a player exists.
        if (player == null)
            return;
        // Indexed by SlotBox.index; an empty string marks an empty slot.
        List<String> installed = PlayerImplants.get(player);
        long now = Util.getMillis();
        // Ramps from 0 to 1 over the first 250 ms after init; for example, 125 ms gives 0.5.
        float appear = Mth.clamp((now - openedAt) / 250f, 0f, 1f);

        drawBody(g, now, appear);
        SlotBox hovered = boxAt(mouseX, mouseY);

        // Category headers straight above each slot row; left-side zones are
        // right-aligned to their last slot.
        for (ImplantSlot zone : ImplantSlot.values()) {
            String label = Component.translatable(zone.translationKey()).getString().toUpperCase(Locale.ROOT);
            int leftColX = sx(zone.designX);
            // Right edge of the zone's last slot, used to right-align left-side headers. Example
            // at scale 0.5 with three slots: step round(56.5) = 57, so leftColX + 114 + 54.
            int rightColRight = leftColX + (zone.count - 1) * Math.round(STEP * scale) + boxes.get(0).size;
            int lx = zone.leftSide ? rightColRight - font.width(label) : leftColX;
            // The header lights up while any slot of its zone is hovered and sits lineHeight + 3
            // px above the row.
            boolean heading = hovered != null && hovered.zone == zone;
            g.text(font, label, lx, sy(zone.designY) - font.lineHeight - 3,
                    heading ? COL_TITLE_HOVER : COL_TITLE, true);
        }

        for (SlotBox box : boxes) {
            String id = installed.get(box.index);
            drawSlot(g, box, id, box == hovered);
            // Two outlines mark the panel's slot. ANDing the orange with 0x80FFFFFF keeps its RGB
            // and sets alpha to 0x80, so the outer ring is half-transparent.
            if (ripper && panel.isOpen() && box.index == panel.slotIndex()) {
                g.outline(box.x - 1, box.y - 1, box.size + 2, box.size + 2, COL_ORANGE);
                g.outline(box.x - 2, box.y - 2, box.size + 4, box.size + 4, COL_ORANGE & 0x80FFFFFF);
            }
            // While the deck panel is open, every operating-system slot gets the same highlight.
            if (!ripper && deckPanel.isOpen() && box.zone == ImplantSlot.OPERATING_SYSTEM) {
                g.outline(box.x - 1, box.y - 1, box.size + 2, box.size + 2, COL_ORANGE);
                g.outline(box.x - 2, box.y - 2, box.size + 4, box.size + 4, COL_ORANGE & 0x80FFFFFF);
            }
        }

        drawCapacityBar(g, player, installed);
        drawArmorBar(g, player);
        drawClose(g, mouseX, mouseY);
        drawBalance(g, player);

        // Panels are drawn after the slots and bars so they overlay them.
        if (ripper) {
            g.text(font, title.getString().toUpperCase(Locale.ROOT), 10, 10, COL_TITLE, true);
            panel.render(g, player, installed, mouseX, mouseY);
        } else {
            deckPanel.render(g, player, mouseX, mouseY);
        }

        // Tooltip on hover, but not while the cursor is over a panel.
        boolean overPanel = ripper ? panel.contains(mouseX, mouseY) : deckPanel.contains(mouseX, mouseY);
        // The tooltip is suppressed while the cursor is over the active panel, so it does not
        // cover the panel's own controls.
        if (hovered != null && !overPanel) {
            String id = installed.get(hovered.index);
            ImplantItem item = id.isEmpty() ? null : ModItems.byName(id);
            if (item != null) {
                // The stored tier is passed through the item's clampTier before it picks colors
                // and names.
                int tier = item.clampTier(PlayerImplants.tierAt(player, hovered.index));
                drawImplantTooltip(g, item, tier, mouseX, mouseY);
            }
        }
    }

    // ── Body plate: glass portrait + flicker + sweeping scanline ─────────

    private void drawBody(GuiGraphicsExtractor g, long now, float appear) {
        int x = sx(BODY_X), y = sy(BODY_Y);
        int w = Math.round(BODY_W * scale), h = Math.round(BODY_H * scale);
        // Flicker on the glass.
        float flicker = 0.92f + 0.08f * (float) Math.sin(now / 160.0) * (float) Math.sin(now / 410.0);
        // The product of the two sines lies in [-1, 1], so flicker ranges from 0.84 to 1.0; fully
        // faded in, alpha varies between 214 and 255.
        int alpha = Math.round(255 * appear * flicker);
        // The tint's RGB is white, so only alpha changes the texture.
        g.blit(RenderPipelines.GUI_TEXTURED, TEX_BODY, x, y, 0, 0, w, h,
                BODY_TEX_W, BODY_TEX_H, BODY_TEX_W, BODY_TEX_H, (alpha << 24) | 0xFFFFFF);
        // Scanline sweeping top→bottom over the plate, clipped at both ends.
        float t = (now % 4000L) / 4000f;
        // t repeats every 4 s. ty0 runs from -36 to 674 texture rows, so the band enters above the
        // plate and leaves below it. At t = 0 the clipped span is empty and nothing is drawn; at t
        // = 0.5 the band covers rows 319–355.
        int band = 36;
        float ty0 = t * (BODY_TEX_H + band) - band;
        float vy0 = Math.max(0, ty0), vy1 = Math.min(BODY_TEX_H, ty0 + band);
        if (vy1 > vy0) {
            // Converts texture rows to screen rows using the plate's scaled height h over
            // BODY_TEX_H.
            int syTop = y + Math.round(vy0 / BODY_TEX_H * h);
            int syBot = y + Math.round(vy1 / BODY_TEX_H * h);
            if (syBot > syTop) {
                // Redraws that strip of the same texture on top at alpha 110 × appear, which
                // brightens the band.
                g.blit(RenderPipelines.GUI_TEXTURED, TEX_BODY, x, syTop, 0, vy0, w,
                        syBot - syTop, BODY_TEX_W, Math.round(vy1 - vy0), BODY_TEX_W, BODY_TEX_H,
                        (Math.round(110 * appear) << 24) | 0xFFFFFF);
                // A 1 px highlight on the band's lower edge, inset a sixth of the plate width on
                // each side.
                g.fill(x + w / 6, syBot - 1, x + w - w / 6, syBot, (Math.round(70 * appear) << 24) | 0x9FF6FF);
            }
        }
    }

    // ── Slot frame: orange left tabs, cyan corner notch, glow + item ─────

    private void drawSlot(GuiGraphicsExtractor g, SlotBox box, String id, boolean hover) {
        int x = box.x, y = box.y, s = box.size;
        // An id that ModItems.byName cannot resolve is drawn like an empty slot.
        ImplantItem item = id.isEmpty() ? null : ModItems.byName(id);
        // Slot background texture, dimmed when the slot is empty.
        g.blit(RenderPipelines.GUI_TEXTURED, TEX_SLOT, x, y, 0, 0, s, s, 64, 64, 64, 64,
                item == null ? 0xC0A0A0A0 : 0xFFFFFFFF);
        // A faint wash (alpha 0x30) of the tier color behind the icon.
        if (item != null) {
            int tier = item.clampTier(PlayerImplants.tierAt(minecraft.player, box.index));
            g.fill(x + 1, y + 1, x + s - 1, y + s - 1, (0x30 << 24) | (ImplantTier.color(tier) & 0xFFFFFF));
        }
        if (hover)
            g.fill(x + 1, y + 1, x + s - 1, y + s - 1, 0x1A9FF6FF);
        g.outline(x, y, s, s, hover ? COL_FRAME_HOVER : COL_FRAME);
        // Left "address tabs" in orange.
        int tab = Math.max(2, s / 18);
        // The tab width grows with the slot (54 px → 3 px, never below 2). A split a fifth of the
        // way down, with a 2 px gap, makes two tabs.
        int mid = y + s / 5;
        g.fill(x, y + 2, x + tab, mid, COL_ORANGE);
        g.fill(x, mid + 2, x + tab, y + s - 2, COL_ORANGE);
        g.fill(x + tab, y + 3, x + tab + 1, mid - 1, COL_ORANGE & 0x80FFFFFF); // tab gloss
        // Cyan keystep in the bottom-right corner.
        int ks = Math.max(3, s / 7);
        // Row i runs from x + s - 1 - ks + i to the right edge, one pixel narrower per step up,
        // forming a triangle in the corner. A 54 px slot gives ks = 7.
        for (int i = 0; i < ks; i++)
            g.fill(x + s - 1 - ks + i, y + s - 2 - i, x + s - 1, y + s - 1 - i, COL_CYAN);
        // Item icon centered.
        if (item != null) {
            // The border is s/12 per side, at least 2. For s = 54 the border is 4, inner is 46 and
            // pad is 4; the 128×128 item texture is scaled into that square.
            int inner = s - Math.max(2, s / 12) * 2;
            int pad = (s - inner) / 2;
            g.blit(RenderPipelines.GUI_TEXTURED,
                    Cyberware.id("textures/item/" + id + ".png"), x + pad, y + pad, 0, 0,
                    inner, inner, 128, 128, 128, 128);
        }
    }

    // ── Capacity recorder (yellow = installed, red = over the limit, dark = free),
    // with a personal-max marker notch and both values as chasers ─────────

    private void drawCapacityBar(GuiGraphicsExtractor g, Player player, List<String> installed) {
        // Falls back to the configured default capacity when the player has no LIMIT attachment.
        int used = Implants.usedCapacity(installed);
        int max = player.getAttachedOrElse(PlayerImplants.LIMIT, CyberwareConfig.DEFAULT_MAX_CAPACITY);
        boolean over = used > max;
        int segments = 48;
        int top = sy(120), bottom = sy(600); // recorder span
        int bw0 = Math.max(3, Math.round(26 * scale)), gap = Math.max(2, Math.round(12 * scale));
        // Two bars of equal width separated by gap draw the same segments side by side.
        int xBar0 = sx(137), xBar1 = xBar0 + bw0 * 2 + gap;
        float range = Math.max(1f, Math.max(max, used) * 1.2f); // 20% head-room

        // range is the larger of max and used plus 20%, and at least 1. Example: max 10, used 8 →
        // range 12, so the max marker sits 10/12 of the way up.
        int yMax = levelY(top, bottom, max / range), yUsed = levelY(top, bottom, used / range);
        float segH = (bottom - top) / (float) segments;
        for (int i = 0; i < segments; i++) {
            int yS = Math.round(bottom - (i + 1) * segH);
            // The -1 leaves a 1 px gap between segments, while each segment keeps at least 1 px.
            int yE = Math.max(yS + 1, Math.round(bottom - i * segH) - 1);
            int mid = (yS + yE) / 2;
            // Screen y grows downward, so mid >= yUsed means the segment is within the used level.
            // Segments above the max line are red, the rest yellow. Example: max 10, used 12 →
            // range 14.4, and the segments between 10 and 12 glow red.
            int color = mid >= yUsed ? (mid < yMax ? COL_RED : COL_YELLOW) : COL_SEG_OFF;
            g.fill(xBar0, yS, xBar0 + bw0, yE, color);
            g.fill(xBar0 + bw0 + gap, yS, xBar1, yE, color);
        }
        // Max marker notch + the used chaser, each with an outward ledger line.
        String maxStr = String.valueOf(max);
        int mw = font.width(maxStr) + 6;
        // The max notch sits left of the bars; its ledger line runs from the notch across both
        // bars.
        int mkLeft = xBar0 - mw - Math.round(20 * scale);
        g.fill(mkLeft + mw, yMax, xBar1 + Math.round(8 * scale), yMax + 1, COL_RED);
        g.fill(mkLeft, yMax - 6, mkLeft + mw, yMax + 6, 0xC0200608);
        g.outline(mkLeft, yMax - 6, mw, 12, COL_RED);
        g.text(font, maxStr, mkLeft + 3, yMax - 4, COL_RED, false);
        String usedStr = String.valueOf(used);
        int uw = font.width(usedStr) + 6;
        int chL = xBar1 + Math.round(20 * scale);
        int chColor = over ? COL_RED : COL_YELLOW;
        // The used chaser's line spans from just left of the bars to its solid label on the right,
        // which holds dark text.
        g.fill(xBar0 - Math.round(8 * scale), yUsed, chL, yUsed + 1, chColor);
        g.fill(chL, yUsed - 6, chL + uw, yUsed + 6, chColor);
        g.text(font, usedStr, chL + 3, yUsed - 4, COL_TEXT_DARK, false);
        // Label: person icon over "CAPACITY".
        int cxBar = (xBar0 + xBar1) / 2;
        drawPersonIcon(g, cxBar, top - Math.round(26 * scale), over ? COL_RED : COL_YELLOW);
        Component label = Component.translatable("cyberware.gui.capacity");
        // Clamped to x ≥ 4 so a wide label never starts off the left edge.
        int labelX = Math.max(4, cxBar - font.width(label) / 2);
        g.text(font, label, labelX, bottom + 6, over ? COL_RED : COL_YELLOW, true);
    }

    // ── Armor recorder: right-hand bar, lit cyan segments = armor points,
    // with a tick line on top ─────────

    private void drawArmorBar(GuiGraphicsExtractor g, Player player) {
        int armor = player.getArmorValue();
        int segments = 48;
        int top = sy(120), bottom = sy(600);
        // The minimum range of 24 keeps low armor from filling the bar. Example: armor 20 → range
        // 24 (5/6 lit); armor 30 → range 36.
        float bw = Math.max(6, 40 * scale), gap = 20 * scale, range = Math.max(24f, armor * 1.2f);
        // A single bar, unlike the paired capacity bars.
        int x0 = sx(1680), x1 = x0 + Math.round(bw);
        int yVal = levelY(top, bottom, armor / range);
        float segH = (bottom - top) / (float) segments;
        for (int i = 0; i < segments; i++) {
            int yS = Math.round(bottom - (i + 1) * segH);
            int yE = Math.max(yS + 1, Math.round(bottom - i * segH) - 1);
            int mid = (yS + yE) / 2;
            g.fill(x0, yS, x1, yE, mid >= yVal ? COL_CYAN : COL_SEG_OFF);
        }
        // Tick + value notch + label — same language as the capacity recorder.
        g.fill(x0 - Math.round(gap), top - 3, x1 + Math.round(gap), top - 2, (COL_CYAN & 0x80FFFFFF));
        String valStr = String.valueOf(armor);
        int vw = font.width(valStr) + 6;
        // The value notch sits 70 design px left of the bar, with its ledger line running to the
        // bar's right edge.
        int vkLeft = x0 - vw - Math.round(70 * scale);
        g.fill(vkLeft + vw, yVal, x1, yVal + 1, COL_CYAN);
        g.fill(vkLeft, yVal - 6, vkLeft + vw, yVal + 6, 0xC0061A20);
        g.outline(vkLeft, yVal - 6, vw, 12, COL_CYAN);
        g.text(font, valStr, vkLeft + 3, yVal - 4, COL_CYAN, false);
        int cxArmor = (x0 + x1) / 2;
        drawShieldIcon(g, cxArmor, top - Math.round(26 * scale), COL_CYAN);
        g.centeredText(font, Component.translatable("cyberware.gui.armor_title"), cxArmor, bottom + 6, COL_CYAN);
    }

    // Screen y of a fill fraction between bottom (0) and top (1); shared by both bars.
    private static int levelY(int top, int bottom, float frac) {
        // Clamping keeps an overfull bar at the top. Example: top 100, bottom 500, fraction 0.25 →
        // 400.
        return Math.round(bottom - (bottom - top) * Mth.clamp(frac, 0f, 1f));
    }

    private static void drawPersonIcon(GuiGraphicsExtractor g, int cx, int cy, int color) {
        // The frame is 13×13, centered on (cx, cy).
        g.outline(cx - 6, cy - 6, 13, 13, color);           // frame
        g.fill(cx - 1, cy - 4, cx + 2, cy - 1, color);      // head
        g.fill(cx - 3, cy, cx + 4, cy + 1, color);          // shoulders
        g.fill(cx - 1, cy, cx + 2, cy + 3, color);          // body
        g.fill(cx - 2, cy + 3, cx - 1, cy + 5, color);      // leg
        g.fill(cx + 2, cy + 3, cx + 3, cy + 5, color);      // leg
    }

    private static void drawShieldIcon(GuiGraphicsExtractor g, int cx, int cy, int color) {
        g.fill(cx - 5, cy - 5, cx + 6, cy - 4, color);
        for (int i = 0; i < 10; i++) {
            // For rows 0–4 the half-width is 5; from row 5 it shrinks by one per row to 0 at row
            // 9, so the sides meet in a point.
            int w = i < 5 ? 5 : 5 - (i - 4); // straight sides, then taper to a point
            g.fill(cx - w, cy - 4 + i, cx - w + 1, cy - 3 + i, color);
            g.fill(cx + w, cy - 4 + i, cx + w + 1, cy - 3 + i, color);
        }
        // A vertical center stroke inside the shield.
        g.fill(cx, cy - 2, cx + 1, cy + 4, color);
    }

    // ── Eddies balance pill (top-right) ──────────────────────────────────

    private void drawBalance(GuiGraphicsExtractor g, Player player) {
        String text = CyberwareCommands.formatEddies(PlayerImplants.eddies(player));
        // The pill is right-aligned 10 px from the window edge and padded 4 px around the text.
        int tx = width - font.width(text) - 10;
        int ty = 8;
        g.fill(tx - 4, ty - 3, tx + font.width(text) + 4, ty + font.lineHeight + 2, 0xC0061A20);
        g.fill(tx - 4, ty - 3, tx - 3, ty + font.lineHeight + 2, COL_YELLOW); // accent edge
        g.text(font, text, tx, ty, COL_YELLOW, true);
    }

    // ── Close button: keycap "ESC" + label (clicking it closes the screen) ─────

    private void drawClose(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        boolean hover = isOverClose(mouseX, mouseY);
        // The label starts 4 px after the keycap; isOverClose uses the wider closeW, so hovering
        // the label also counts.
        int keyW = font.width("ESC") + 4;
        g.fill(closeX, closeY, closeX + keyW, closeY + closeH, 0xC0061A20); // key bed
        g.outline(closeX, closeY, keyW, closeH, COL_CYAN);
        g.text(font, "ESC", closeX + 2, closeY + 3, COL_CYAN, false);
        g.text(font, Component.translatable("cyberware.gui.close"), closeX + keyW + 4,
                closeY + 3, hover ? COL_TITLE_HOVER : COL_TITLE, true);
    }

    private boolean isOverClose(double mx, double my) {
        // The same half-open test as SlotBox.contains.
        return mx >= closeX && mx < closeX + closeW && my >= closeY && my < closeY + closeH;
    }

    // ── Tooltip: custom frame, accent rim by tier, colored rows ─────────

    private void drawImplantTooltip(GuiGraphicsExtractor g, ImplantItem item, int tier, int mouseX, int mouseY) {
        int accent = ImplantTier.color(tier);
        List<Component> lines = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // lines and colors are parallel lists, read by the same index when drawing.
        lines.add(Component.translatable("cyberware.tooltip.slot", Component.translatable(item.slot().translationKey())));
        colors.add(0xFF7FEFF8);
        lines.add(Component.translatable("cyberware.tooltip.capacity", item.capacity()));
        colors.add(0xFF7FEFF8);
        for (Component part : item.descriptionLines(tier)) {
            lines.add(part);
            colors.add(0xFFB8C4CC);
        }
        Component head = item.displayName(tier);
        // The hint depends on context: a select prompt in ripper mode, an open prompt for a deck
        // item, otherwise a note that editing needs the ripper.
        Component tierName = item.tier(tier);
        Component hint = Component.translatable(ripper ? "cyberware.ripper.gui.click_select"
                : Cyberdeck.isDeck(item) ? "cyberware.deck.click_open" : "cyberware.gui.ripper_only");
        // Measure everything first — the rim/gradient need the final rectangle.
        int textW = Math.max(font.width(head), Math.max(font.width(tierName), font.width(hint)));
        // The widest of the header, tier, hint and body lines sets the box width.
        for (Component line : lines)
            textW = Math.max(textW, font.width(line));
        int lineH = font.lineHeight + 1;
        int pad = 6;
        int boxW = textW + pad * 2 + 3;
        int rows = 2 + lines.size();
        // The two 5s are the gaps around each seam (2 px before the 1 px seam, 3 px including it
        // after). The bottom padding is pad - 1. Example: lineH 10, two body lines, pad 6 → height
        // 71.
        int boxH = pad + lineH * rows + 5 + 5 + lineH + pad - 1;
        // Anchor near the cursor, flip/clamp to the screen.
        int bx = mouseX + 14, by = mouseY - 6;
        // Flips to the cursor's left when it would overflow the right edge and pulls up when it
        // would overflow the bottom; the final max(2) pins the top-left on very small windows.
        if (bx + boxW > width - 2)
            bx = mouseX - boxW - 14;
        if (by + boxH > height - 2)
            by = height - boxH - 2;
        bx = Math.max(2, bx);
        by = Math.max(2, by);

        // nextStratum: draw the tooltip above the slot icons.
        g.nextStratum();
        g.fill(bx, by, bx + boxW, by + boxH, 0xF20A0D12);             // background
        g.outline(bx, by, boxW, boxH, COL_FRAME);                     // rim
        g.fill(bx, by, bx + 2, by + boxH, accent);                    // tier spine
        // A gradient over the two header rows, from the tier color at alpha 0x40 to transparent.
        g.fillGradient(bx + 2, by + 1, bx + boxW - 1, by + pad + lineH * 2 + 2,
                0x40000000 | (accent & 0xFFFFFF), 0);                 // inner sheen

        int tx = bx + pad + 2, ty = by + pad;
        g.text(font, head, tx, ty, accent, true);
        ty += lineH;
        g.text(font, tierName, tx, ty, accent, true);
        // The extra 2 px here and after the body lines separate the text from each seam.
        ty += lineH + 2;
        g.fill(tx, ty, bx + boxW - pad, ty + 1, 0x60FFFFFF);          // section seam
        ty += 3;
        for (int i = 0; i < lines.size(); i++) {
            g.text(font, lines.get(i), tx, ty, colors.get(i), true);
            ty += lineH;
        }
        ty += 2;
        g.fill(tx, ty, bx + boxW - pad, ty + 1, 0x60FFFFFF);
        ty += 3;
        g.text(font, hint, tx, ty, 0xFF7A8A94, true);
    }

    // ── Input ────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Checked before any panel, so the close button works in both modes even under an open
        // panel.
        if (event.button() == 0 && isOverClose(event.x(), event.y())) {
            onClose();
            return true;
        }
        if (ripper && event.button() == 0 && minecraft.player != null) {
            List<String> installed = PlayerImplants.get(minecraft.player);
            // The panel gets the click first. Otherwise a slot click opens or switches the panel
            // and a click elsewhere closes it; every left click is consumed here.
            if (panel.mouseClicked(event.x(), event.y(), installed))
                return true;
            SlotBox hit = boxAt(event.x(), event.y());
            if (hit != null)
                openPanel(hit.index);
            else
                panel.close();
            return true;
        }
        // Info mode: only the operating-system slot opens a panel (the deck).
        if (!ripper && event.button() == 0 && minecraft.player != null) {
            // An unconsumed left click opens the deck only on an operating-system slot when
            // Cyberdeck.deck finds a deck; any other click closes it.
            if (deckPanel.mouseClicked(event.x(), event.y(), minecraft.player))
                return true;
            SlotBox hit = boxAt(event.x(), event.y());
            if (hit != null && hit.zone == ImplantSlot.OPERATING_SYSTEM && Cyberdeck.deck(minecraft.player) != null)
                deckPanel.open(width, 26, closeY - 6);
            else
                deckPanel.close();
            return true;
        }
        // Other buttons, or clicks without a player, fall through to the default handling.
        return super.mouseClicked(event, doubleClick);
    }

    // Only the ripper window tells the server it was closed.
    @Override
    public void removed() {
        super.removed();
        if (ripper)
            ClientPlayNetworking.send(RipperClosePayload.INSTANCE);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Only vertical scroll reaches the panels, routed to whichever panel this mode uses.
        boolean handled = ripper ? panel.mouseScrolled(mx, my, scrollY)
                : deckPanel.mouseScrolled(mx, my, scrollY);
        if (handled)
            return true;
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }
}
