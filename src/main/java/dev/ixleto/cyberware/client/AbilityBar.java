/*
 * Draws the cyberware ability HUD each frame: a RAM strip in the top-left corner, a grid of small
 * passive-implant tiles at the bottom-left, and a row of larger ability cards to the right of that
 * grid. render reads the player's attached AbilityHud list and Cyberdeck RAM value, builds Card
 * view models from the arm overlay state and the installed implants, then passes each one to
 * drawing helpers built from plain fill calls. Key bindings must be supplied through setKeys
 * first; until then the key fields are null and cards draw no key label. Animation reads the wall
 * clock through pulse, so no per-frame state is kept between calls.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.implant.AbilityHud;
import dev.ixleto.cyberware.implant.ArmImplants;
import dev.ixleto.cyberware.implant.Cyberdeck;
import dev.ixleto.cyberware.implant.Implants;
import dev.ixleto.cyberware.item.ImplantItem;
import dev.ixleto.cyberware.item.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Player;

public final class AbilityBar {

    /**
     * An 18 px icon centred in a 22 px card leaves a pad of 2 px on each side, computed in
     * drawCard.
     */
    private static final int CARD = 22;
    private static final int ICON = 18;

    private static final int GAP = 5;

    /**
     * CUT is the depth of the diagonal top-left corner that box cuts into each card; SMALL_GAP
     * also serves as that cut for passive tiles.
     */
    private static final int SMALL = 13;
    private static final int SMALL_GAP = 2;
    private static final int KEY = 11;
    private static final int MARGIN = 6;
    private static final int CUT = 4;

    /**
     * RAM cells are laid out RAM_W + 1 apart, so each cell has a 1 px gap after it.
     */
    private static final int RAM_W = 4;
    private static final int RAM_H = 7;

    private static final int RAM_COLOR = 0xFF5CC8FF;
    private static final int CYAN = 0xFF5CF4FF;
    private static final int BORDER = 0xFF2A93A3;
    private static final int BORDER_DIM = 0xFF1C4E58;
    private static final int FILL = 0xB0071A22;
    private static final int SHADE = 0xC8030A0E;
    private static final int BADGE_TEXT = 0xFF04161C;

    // arm card icons, indexed by the ArmOverlay type
    private static final String[] ARM_ICONS = {
            "", "gorilla_arms", "mantis_blades", "monowire", "projectile_launch_system"};
    /**
     * Parallel to ARM_ICONS; slot 0 is never read because armCard rejects types at or below 0.
     */
    private static final int[] ARM_COLORS = {0, 0xFFFF9A1F, 0xFFFF3D4E, 0xFF2FE6F5, 0xFFFFB020};

    /**
     * Links an AbilityHud slot index to the implant whose installation shows the tile, plus the
     * colour its border pulses toward while active.
     */
    private record Passive(int index, ImplantItem item, int color) {}

    /**
     * The order of this array is the order tiles fill the passive grid, bottom row first and then
     * column by column.
     */
    private static final Passive[] PASSIVES = {
            new Passive(AbilityHud.REFLEX, ModItems.REFLEX_REGULATOR, 0xFFFF3D3D),
            new Passive(AbilityHud.KERENZIKOV, ModItems.KERENZIKOV, 0xFFBFF4FF),
            new Passive(AbilityHud.SECOND_HEART, ModItems.SECOND_HEART, 0xFFFF5C8A),
            new Passive(AbilityHud.BIOMONITOR, ModItems.BIOMONITOR, 0xFF5CFF8A),
            new Passive(AbilityHud.ADRENALINE, ModItems.ADRENALINE_CONVERTER, 0xFFFFD23C),
    };

    private static KeyMapping keyOs;
    private static KeyMapping keyCamo;
    private static KeyMapping keyArmReady;
    private static KeyMapping keyArmAbility;

    private AbilityBar() {}

    public static void setKeys(KeyMapping os, KeyMapping camo, KeyMapping armReady, KeyMapping armAbility) {
        keyOs = os;
        keyCamo = camo;
        keyArmReady = armReady;
        keyArmAbility = armAbility;
    }

    /**
     * Mutable view model filled by armCard or timedCard; cooldownPercent above 0 means cooling,
     * and linePercent of -1 means no progress line.
     */
    private static final class Card {
        String icon;
        int accent;
        KeyMapping key;
        boolean dim;
        boolean active;
        int activePercent;
        int cooldownPercent;
        String cooldownText;
        String badge;
        boolean full;
        int linePercent = -1;
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) return;

        // The list can be shorter than a slot index, so reads go through get, which treats missing
        // slots as 0.
        List<Integer> hud = player.getAttachedOrElse(AbilityHud.DATA, List.of());

        List<Card> cards = new ArrayList<>();
        Card arm = armCard();
        if (arm != null) cards.add(arm);
        if (Implants.isInstalled(player, ModItems.SANDEVISTAN_APOGEE)) {
            cards.add(timedCard("sandevistan_apogee", 0xFF3DFFB0, keyOs, get(hud, AbilityHud.SANDEVISTAN)));
        }
        if (Implants.isInstalled(player, ModItems.OPTICAL_CAMO)) {
            cards.add(timedCard("optical_camo", 0xFF9A7CFF, keyCamo, get(hud, AbilityHud.CAMO)));
        }

        List<Passive> passives = new ArrayList<>();
        for (Passive passive : PASSIVES) {
            if (Implants.isInstalled(player, passive.item())) passives.add(passive);
        }

        int ram = player.getAttachedOrElse(Cyberdeck.RAM, 0);
        // RAM is drawn before the early return below, so it shows even when no cards exist; it is
        // hidden while the debug screen is open.
        if (ram != 0 && !mc.getDebugOverlay().showDebugScreen()) drawRam(g, mc.font, MARGIN, MARGIN, ram);

        if (cards.isEmpty() && passives.isEmpty()) return;

        int h = g.guiHeight();
        int bottom = h - MARGIN;
        // Leaves room for the key label under each card: with a GUI height of 240, bottom is 234
        // and cardTop is 194, the label starts at 194 + 22 + 7 = 223, and its 11 px height ends
        // exactly at bottom.
        int cardTop = bottom - KEY - 7 - CARD;
        int x = MARGIN;

        // passives are stacked in columns of three, bottom-up
        if (!passives.isEmpty()) {
            int rows = 3;
            for (int i = 0; i < passives.size(); i++) {
                int col = i / rows;
                int row = i % rows;
                int px = x + col * (SMALL + SMALL_GAP);
                // Rows grow upward: row 0 sits at bottom - 13, row 1 at bottom - 28, row 2 at
                // bottom - 43.
                int py = bottom - SMALL - row * (SMALL + SMALL_GAP);
                drawPassive(g, px, py, passives.get(i), get(hud, passives.get(i).index()));
            }
            // Rounds up, so four passives take two columns and x advances by 2 * 15 - 2 + 5 + 2 =
            // 35.
            int cols = (passives.size() + rows - 1) / rows;
            x += cols * (SMALL + SMALL_GAP) - SMALL_GAP + GAP + 2;
        }

        for (Card card : cards) {
            drawCard(g, mc.font, x, cardTop, card);
            x += CARD + GAP;
        }
    }

    private static int get(List<Integer> hud, int index) {
        return index < hud.size() ? hud.get(index) : 0;
    }

    /**
     * Returns null when no arm type is set or the type has no icon; an arm that is not ready
     * yields a dimmed card with no state beyond its key.
     */
    private static Card armCard() {
        int type = ArmOverlay.type();
        if (type <= 0 || type >= ARM_ICONS.length) return null;
        boolean ready = ArmOverlay.ready();
        int value = ArmOverlay.value();
        boolean hasAbility = type == ArmImplants.TYPE_MANTIS || type == ArmImplants.TYPE_LAUNCHER;

        Card card = new Card();
        card.icon = ARM_ICONS[type];
        card.accent = ARM_COLORS[type];
        // Only the mantis and launcher arms have a second ability, and it is offered only when the
        // arm is ready.
        card.key = ready && hasAbility ? keyArmAbility : keyArmReady;
        card.dim = !ready;
        if (!ready) return card;

        switch (type) {
            case ArmImplants.TYPE_GORILLA -> {
                card.badge = String.valueOf(value);
                card.full = value >= ArmImplants.GORILLA_MAX_CHARGE;
            }
            case ArmImplants.TYPE_MANTIS -> card.cooldownPercent = value;
            case ArmImplants.TYPE_MONOWIRE -> {
                card.active = value > 0;
                card.activePercent = value;
                card.full = value >= 100;
            }
            case ArmImplants.TYPE_LAUNCHER -> {
                // low two bits hold the charges, the rest the recharge percent
                int charges = value & 0x3;
                int recharge = value >> 2;
                card.badge = String.valueOf(charges);
                // Math.max keeps the shade at 1 percent or more, so even at a recharge of 100 an
                // empty launcher still draws as cooling.
                if (charges == 0) card.cooldownPercent = Math.max(1, 100 - recharge);
                else if (charges < ArmImplants.LAUNCHER_MAX_CHARGES) card.linePercent = recharge;
            }
            default -> {}
        }
        return card;
    }

    /**
     * Unpacks an ability slot through AbilityHud; states other than active or cooldown leave an
     * idle card.
     */
    private static Card timedCard(String icon, int accent, KeyMapping key, int packed) {
        Card card = new Card();
        card.icon = icon;
        card.accent = accent;
        card.key = key;
        switch (AbilityHud.state(packed)) {
            case AbilityHud.ACTIVE -> {
                card.active = true;
                card.activePercent = AbilityHud.percentLeft(packed);
            }
            case AbilityHud.COOLDOWN -> {
                card.cooldownPercent = AbilityHud.percentLeft(packed);
                card.cooldownText = String.valueOf(AbilityHud.secondsLeft(packed));
            }
            default -> {}
        }
        return card;
    }

    private static void drawCard(GuiGraphicsExtractor g, Font font, int x, int y, Card card) {
        // Border priority: full beats active, and active beats the ready CYAN; a dim card keeps
        // BORDER_DIM, and a cooling card keeps BORDER.
        boolean cooling = card.cooldownPercent > 0;
        int border = card.dim ? BORDER_DIM : BORDER;
        if (card.full) border = 0xFFFFFFFF;
        else if (card.active) border = blend(card.accent, 0xFFFFFFFF, pulse(500) * 0.45f);
        else if (!card.dim && !cooling) border = CYAN;

        box(g, x, y, CARD, CARD, CUT, FILL, border);

        if (card.active && card.activePercent > 0) {
            // The tint rises from the bottom: an activePercent of 50 gives fh = 20 * 50 / 100 = 10
            // rows.
            int fh = (CARD - 2) * card.activePercent / 100;
            // Keeps the accent's RGB and replaces its alpha with 0x55, so the icon stays visible
            // through the fill.
            rows(g, x + 1, y + CARD - 1 - fh, CARD - 2, fh, 0, 0x55000000 | (card.accent & 0xFFFFFF));
        }

        int pad = (CARD - ICON) / 2;
        int tint = card.dim || cooling ? 0xFF6A7A80 : 0xFFFFFFFF;
        // The whole 128 x 128 texture is scaled down into the 18 x 18 icon area and multiplied by
        // the tint.
        g.blit(RenderPipelines.GUI_TEXTURED, Cyberware.id("textures/item/" + card.icon + ".png"),
                x + pad, y + pad, 0, 0, ICON, ICON, 128, 128, 128, 128, tint);

        if (cooling) {
            // The shade hangs from the top edge and shrinks as the cooldown runs down, using CUT -
            // 1 to follow the corner cut inside the 1 px border.
            int sh = (CARD - 2) * card.cooldownPercent / 100;
            rows(g, x + 1, y + 1, CARD - 2, sh, CUT - 1, SHADE);
            if (card.cooldownText != null) {
                g.centeredText(font, card.cooldownText, x + CARD / 2, y + CARD / 2 - 4, CYAN);
            }
        }

        // Drawn after the icon and shade so an unready arm card is darkened as a whole.
        if (card.dim) rows(g, x + 1, y + 1, CARD - 2, CARD - 2, CUT - 1, 0x90030A0E);

        if (card.linePercent >= 0) {
            // A dim track with a CYAN fill over it: a linePercent of 50 fills 16 * 50 / 100 = 8 of
            // its 16 px.
            g.fill(x + 3, y + CARD - 3, x + CARD - 3, y + CARD - 2, BORDER_DIM);
            g.fill(x + 3, y + CARD - 3, x + 3 + (CARD - 6) * card.linePercent / 100, y + CARD - 2, CYAN);
        }

        if (card.badge != null) {
            int bw = font.width(card.badge) + 4;
            int bx = x + (CARD - bw) / 2;
            // The 9 px badge starts 3 px above the card's bottom edge, so it overlaps the border
            // and extends 6 px below it.
            int by = y + CARD - 3;
            g.fill(bx, by, bx + bw, by + 9, card.full ? 0xFFFFFFFF : CYAN);
            g.text(font, card.badge, bx + 2, by + 1, BADGE_TEXT, false);
        }

        if (card.key != null) {
            String label = keyLabel(card.key);
            // The label box is never narrower than KEY, so single-character keys still get a
            // square box.
            int kw = Math.max(KEY, font.width(label) + 4);
            int kx = x + (CARD - kw) / 2;
            int ky = y + CARD + 7;
            int kc = card.dim ? 0xFF7FA6AE : CYAN;
            frame(g, kx, ky, kw, KEY, card.dim ? BORDER_DIM : BORDER);
            g.fill(kx + 1, ky + 1, kx + kw - 1, ky + KEY - 1, 0x80030A0E);
            g.centeredText(font, label, kx + kw / 2, ky + 2, kc);
        }
    }

    private static void drawPassive(GuiGraphicsExtractor g, int x, int y, Passive passive, int packed) {
        // Passive tiles show only the border and shade for each state, with no percentage fill or
        // countdown text.
        int state = AbilityHud.state(packed);
        int border = switch (state) {
            case AbilityHud.ACTIVE -> blend(passive.color(), 0xFFFFFFFF, pulse(400) * 0.45f);
            case AbilityHud.COOLDOWN -> BORDER_DIM;
            default -> BORDER;
        };
        box(g, x, y, SMALL, SMALL, SMALL_GAP, FILL, border);

        int tint = state == AbilityHud.COOLDOWN ? 0xFF5A6A70 : 0xFFFFFFFF;
        g.blit(RenderPipelines.GUI_TEXTURED, Cyberware.id("textures/item/" + passive.item().implantName() + ".png"),
                x + 1, y + 1, 0, 0, SMALL - 2, SMALL - 2, 128, 128, 128, 128, tint);

        if (state == AbilityHud.COOLDOWN) {
            int sh = (SMALL - 2) * AbilityHud.percentLeft(packed) / 100;
            rows(g, x + 1, y + 1, SMALL - 2, sh, SMALL_GAP - 1, SHADE);
        }
    }

    /**
     * Cells below cur are solid; the first empty cell, at index cur, also fills from the bottom in
     * proportion to regen.
     */
    private static void drawRam(GuiGraphicsExtractor g, Font font, int x, int y, int packed) {
        int cur = Cyberdeck.current(packed);
        int max = Cyberdeck.max(packed);
        int regen = Cyberdeck.regenPercent(packed);
        for (int i = 0; i < max; i++) {
            int sx = x + i * (RAM_W + 1);
            if (i < cur) {
                g.fill(sx, y, sx + RAM_W, y + RAM_H, RAM_COLOR);
            } else {
                g.fill(sx, y, sx + RAM_W, y + RAM_H, 0xC0071A22);
                frame(g, sx, y, RAM_W, RAM_H, BORDER_DIM);
                if (i == cur && regen > 0) {
                    int fh = RAM_H * regen / 100;
                    g.fill(sx, y + RAM_H - fh, sx + RAM_W, y + RAM_H, 0x905CC8FF);
                }
            }
        }
        // The count is placed 2 px past the last cell, so its position moves with max.
        g.text(font, cur + "/" + max, x + max * (RAM_W + 1) + 2, y - 1, RAM_COLOR, true);
    }

    private static String keyLabel(KeyMapping key) {
        String s = key.getTranslatedKeyMessage().getString();
        // Cuts long key names to four characters so the label stays close to card width.
        return s.length() > 4 ? s.substring(0, 4) : s;
    }

    /**
     * Draws one row at a time, insetting each row's left edge by cut - i; with a cut of 4, rows 0
     * to 3 are inset 4, 3, 2 and 1 px, which produces the diagonal corner.
     */
    private static void box(GuiGraphicsExtractor g, int x, int y, int w, int h, int cut, int fill, int border) {
        for (int i = 0; i < h; i++) {
            int left = x + Math.max(0, cut - i);
            if (i == 0 || i == h - 1) g.fill(left, y + i, x + w, y + i + 1, border);
            else {
                g.fill(left, y + i, left + 1, y + i + 1, border);
                g.fill(left + 1, y + i, x + w - 1, y + i + 1, fill);
                g.fill(x + w - 1, y + i, x + w, y + i + 1, border);
            }
        }
    }

    private static void rows(GuiGraphicsExtractor g, int x, int y, int w, int h, int cut, int color) {
        // Uses the same diagonal inset as box but with no border, so overlays line up with a box's
        // interior when given cut - 1.
        for (int i = 0; i < h; i++) g.fill(x + Math.max(0, cut - i), y + i, x + w, y + i + 1, color);
    }

    private static void frame(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }

    private static float pulse(double periodMs) {
        // Ranges from 0 to 1 and completes one cycle every 2 * periodMs, so pulse(500) repeats
        // once a second.
        return (float) (0.5 + 0.5 * Math.sin((Util.getMillis() / periodMs) * Math.PI));
    }

    /**
     * Blends each RGB channel linearly and ignores the inputs' alpha, so the result is always
     * fully opaque; callers cap t at 0.45.
     */
    private static int blend(int a, int b, float t) {
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int gg = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bb = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return 0xFF000000 | (r << 16) | (gg << 8) | bb;
    }
}
