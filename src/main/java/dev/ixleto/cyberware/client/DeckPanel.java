/*
 * Draws a cyberdeck panel docked at the left each frame and turns clicks on it into load and
 * unload requests sent to the server. render rebuilds a deduplicated list of script items from the
 * player's inventory. It then draws the header, the RAM-slot grid and the scrollable list, and
 * saves the grid and list positions in fields. mouseClicked and mouseScrolled test hits against
 * those saved values, so they use the layout from the latest render. Slot contents come from
 * DeckScripts.get as name strings, where an empty string means a free slot; the panel never
 * changes them itself and only sends DeckScriptPayload messages. open must run first to set the
 * geometry, or render draws nothing.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.implant.Cyberdeck;
import dev.ixleto.cyberware.implant.DeckScripts;
import dev.ixleto.cyberware.item.ImplantTier;
import dev.ixleto.cyberware.item.ModScripts;
import dev.ixleto.cyberware.item.ScriptItem;
import dev.ixleto.cyberware.network.DeckScriptPayload;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/**
 * Cyberdeck UI — a panel docked on the left. It shows the deck's RAM slots as a grid and lists the
 * script items in the player's inventory that can be loaded into them. The panel closes itself when
 * no deck is installed.
 */
final class DeckPanel {
    /**
     * ARGB colours, with alpha in the high byte.
     */
    private static final int COL_BG = 0xF00A0D12;
    private static final int COL_FRAME = 0xFF1E6F7A;
    private static final int COL_TITLE = 0xFFFF4D5E;
    private static final int COL_CYAN = 0xFF2FE6F5;
    private static final int COL_ORANGE = 0xFFFF9A1F;
    private static final int COL_GREY = 0xFF7A8A94;
    private static final int COL_TEXT = 0xFFB8C4CC;
    private static final int COL_RAM = 0xFF5CC8FF;

    /**
     * Side of one square RAM cell in scaled GUI pixels; cellX and cellY lay the cells out in rows
     * of four.
     */
    private static final int CELL = 30;
    private static final int CELL_GAP = 4;
    /**
     * Height of one list row, used both to draw rows and to map a click's y to a row index, so the
     * two stay in step.
     */
    private static final int ROW_H = 22;

    private final Font font;
    private boolean open;
    private int x, y, w, h;
    /** Slot picked to fill — programs from below are appended into the next empty one when not. */
    private int selectedSlot = -1;
    /**
     * Index of the first visible list row; mouseScrolled may push it out of range, and the next
     * render clamps it back.
     */
    private int scroll;

    /** Programs in the inventory, in inventory order, one entry per distinct script. */
    private final List<ScriptItem> inventory = new ArrayList<>();

    /** Where the RAM-slot grid and the list were drawn this frame — mouseClicked resolves hits against them. */
    private int cellsX;
    private int cellsY;
    private int listTop;
    private int listBottom;

    DeckPanel(Font font) {
        this.font = font;
    }

    boolean isOpen() {
        return open;
    }

    /** Dock against the left edge of the (already scaled) game window. */
    void open(int screenW, int top, int bottom) {
        open = true;
        // A third of the screen, kept between 170 and 250: a width of 600 gives 200, 400 gives 170
        // and 900 gives 250.
        w = Mth.clamp(screenW / 3, 170, 250);
        x = 8;
        y = top;
        h = bottom - top;
    }

    void close() {
        open = false;
        // Clearing the armed slot means a reopened panel starts with no slot picked.
        selectedSlot = -1;
    }

    /** Whether the point lies inside the open panel. */
    boolean contains(double mx, double my) {
        return open && mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private void rebuild(Player player) {
        inventory.clear();
        // The set keeps one entry per script across several stacks, in the order its first stack
        // appears.
        Set<ScriptItem> owned = new LinkedHashSet<>();
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).getItem() instanceof ScriptItem script) owned.add(script);
        }
        inventory.addAll(owned);
    }

    void render(GuiGraphicsExtractor g, Player player, int mouseX, int mouseY) {
        if (!open) return;
        Cyberdeck.Deck deck = Cyberdeck.deck(player);
        if (deck == null) {
            // With no deck the panel closes itself, which also drops any armed slot.
            close();
            return;
        }
        rebuild(player);
        List<String> slots = DeckScripts.get(player);
        // If the armed slot was filled meanwhile, for example by a server update, the selection is
        // dropped so the next pick doesn't aim at a taken slot.
        if (selectedSlot >= 0 && !slots.get(selectedSlot).isEmpty()) selectedSlot = -1;

        g.nextStratum();
        g.fill(x, y, x + w, y + h, COL_BG);
        g.outline(x, y, w, h, COL_FRAME);
        g.fill(x, y, x + 2, y + h, COL_TITLE); // accent stripe

        int left = x + 8;
        int right = x + w - 6;
        int cy = y + 6;
        g.text(font, Component.translatable("cyberware.deck.title").getString().toUpperCase(Locale.ROOT),
                left, cy, COL_TITLE, true);
        cy += font.lineHeight + 1;
        g.text(font, fit(deck.item().displayName(deck.tier()).getString(), right - left),
                left, cy, ImplantTier.color(deck.tier()), false);
        cy += font.lineHeight + 1;
        g.text(font, Component.translatable("cyberware.deck.ram", deck.ram(), deck.slots()),
                left, cy, COL_RAM, false);
        cy += font.lineHeight + 5;

        // --- RAM slots -------------------------------------------------------
        ScriptItem hovered = null;
        // Width of four cells with three gaps: 4 × 34 − 4 = 132; with w = 200 the inner span is
        // 186, so the grid is inset by (186 − 132) / 2 = 27.
        int gridW = 4 * (CELL + CELL_GAP) - CELL_GAP;
        cellsX = left + Math.max(0, (right - left - gridW) / 2);
        cellsY = cy;
        for (int i = 0; i < Cyberdeck.SCRIPT_SLOTS; i++) {
            int cx = cellX(i);
            int cellTop = cellY(i);
            // Cells past the deck's installed slot count are drawn locked and never show a script.
            if (i >= deck.slots()) {
                // RAM slot not installed — a dim pad with a lock mark.
                g.fill(cx, cellTop, cx + CELL, cellTop + CELL, 0x80101418);
                g.outline(cx, cellTop, CELL, CELL, 0xFF262C32);
                g.fill(cx + CELL / 2 - 3, cellTop + CELL / 2 - 1,
                        cx + CELL / 2 + 3, cellTop + CELL / 2 + 4, 0xFF3A4048);
                g.outline(cx + CELL / 2 - 2, cellTop + CELL / 2 - 4, 4, 4, 0xFF3A4048);
                continue;
            }
            ScriptItem script = slots.get(i).isEmpty() ? null : ModScripts.byName(slots.get(i));
            boolean hover = over(mouseX, mouseY, cx, cellTop, CELL, CELL);
            int frame = script != null ? script.category().color : COL_FRAME;
            g.fill(cx, cellTop, cx + CELL, cellTop + CELL, 0xC0061A20);
            if (hover) g.fill(cx + 1, cellTop + 1, cx + CELL - 1, cellTop + CELL - 1, 0x2A9FF6FF);
            // An empty hovered cell gets a cyan frame, while a filled one keeps its category
            // colour.
            g.outline(cx, cellTop, CELL, CELL, hover && script == null ? COL_CYAN : frame);
            if (i == selectedSlot) g.outline(cx - 1, cellTop - 1, CELL + 2, CELL + 2, COL_ORANGE);
            if (script != null) {
                g.blit(RenderPipelines.GUI_TEXTURED, Cyberware.id(script.iconTexture()),
                        cx + 1, cellTop + 1, 0.0F, 0.0F, CELL - 2, CELL - 2, 128, 128, 128, 128);
                if (hover) hovered = script;
            } else {
                g.centeredText(font, String.valueOf(i + 1), cx + CELL / 2, cellTop + CELL / 2 - 4, 0xFF2A4A52);
            }
        }
        // The hint sits under the last grid row, whatever number of slots is installed, so the
        // layout below never shifts.
        cy = cellY(Cyberdeck.SCRIPT_SLOTS - 1) + CELL + 4;
        g.text(font, Component.translatable("cyberware.deck.hint_slot"), left, cy, COL_GREY, false);
        cy += font.lineHeight + 4;
        g.fill(left, cy, right, cy + 1, 0x60FFFFFF);
        cy += 4;

        // --- inventory -------------------------------------------------------
        g.text(font, Component.translatable("cyberware.deck.inventory"), left, cy, COL_CYAN, true);
        cy += font.lineHeight + 3;
        int lineH = font.lineHeight + 1;
        int bottom = y + h - 6;
        // Reserve room for the hovered-program details under the list.
        int detailsH = 4 + lineH * 3 + 4 * lineH; // rule + name/type/cost + up to 4 desc lines
        listTop = cy;
        // The list keeps at least one row of height even when the window is too short for the
        // details area.
        listBottom = Math.max(listTop + ROW_H, bottom - detailsH);

        if (inventory.isEmpty()) {
            g.text(font, Component.translatable("cyberware.deck.inventory_empty"), left, cy + 2, COL_GREY, false);
        }
        int visible = Math.max(1, (listBottom - listTop) / ROW_H);
        // With 7 scripts and 5 visible rows, scroll may range from 0 to 2.
        scroll = Mth.clamp(scroll, 0, Math.max(0, inventory.size() - visible));

        // The scissor clips rows that are only partly inside the list area.
        g.enableScissor(x, listTop, x + w, listBottom);
        for (int i = 0; i < inventory.size(); i++) {
            int ry = listTop + (i - scroll) * ROW_H;
            // Rows wholly above or below the list area are skipped without drawing.
            if (ry + ROW_H <= listTop || ry >= listBottom) continue;
            ScriptItem script = inventory.get(i);
            // The extra bottom check stops a clipped row that reaches past listBottom from taking
            // the hover.
            boolean hover = over(mouseX, mouseY, x + 3, ry, w - 6, ROW_H) && mouseY < listBottom;
            boolean inDeck = slots.contains(script.scriptName());
            if (hover) {
                g.fill(x + 3, ry, x + w - 4, ry + ROW_H - 1, 0x1A9FF6FF);
                hovered = script;
            }
            // Icon chip — a little square with the script's category tint behind it.
            g.fill(left - 1, ry + 2, left + 17, ry + ROW_H - 2, 0x40000000 | (script.category().color & 0x00FFFFFF));
            g.blit(RenderPipelines.GUI_TEXTURED, Cyberware.id(script.iconTexture()),
                    left, ry + 3, 0.0F, 0.0F, 16, 16, 128, 128, 128, 128);
            g.text(font, fit(script.displayName().getString(), right - left - 22),
                    left + 20, ry + 2, inDeck ? COL_GREY : script.category().color, true);
            String sub = inDeck ? Component.translatable("cyberware.deck.in_deck").getString()
                    : Component.translatable("cyberware.script.ram", script.ram()).getString();
            g.text(font, sub, left + 20, ry + 12, COL_GREY, false);
        }
        g.disableScissor();

        // --- hovered program details ------------------------------------------
        if (hovered != null) {
            // Details go in the space reserved under listBottom, so they never overlap the list.
            int dy = listBottom + 2;
            g.fill(left, dy, right, dy + 1, 0x60FFFFFF);
            dy += 4;
            g.text(font, fit(hovered.displayName().getString(), right - left), left, dy, hovered.category().color, true);
            dy += lineH;
            g.text(font, hovered.category().displayName(), left, dy, COL_GREY, false);
            dy += lineH;
            g.text(font, Component.translatable("cyberware.deck.cost",
                    hovered.ram(), hovered.uploadSeconds()), left, dy, COL_RAM, false);
            dy += lineH;
            List<FormattedCharSequence> desc = new ArrayList<>();
            // Show at most the 4 description lines the reserved space has room for.
            for (Component line : hovered.descriptionLines()) {
                desc.addAll(font.split(line, right - left));
            }
            // The cap of 4 matches the four description lines counted in detailsH.
            for (int i = 0; i < Math.min(4, desc.size()); i++) {
                g.text(font, desc.get(i), left, dy, COL_TEXT, false);
                dy += lineH;
            }
        }
    }

    private int cellX(int i) {
        // Column is i % 4 and row is i / 4, so slot 5 sits in column 1 of row 1.
        return cellsX + (i % 4) * (CELL + CELL_GAP);
    }

    private int cellY(int i) {
        return cellsY + (i / 4) * (CELL + CELL_GAP);
    }

    private String fit(String s, int width) {
        // Text that fits is returned as is; otherwise it is cut short enough to leave room for the
        // ellipsis, and the cut width never goes below 0.
        if (font.width(s) <= width) return s;
        String dots = "…";
        return font.plainSubstrByWidth(s, Math.max(0, width - font.width(dots))) + dots;
    }

    private static boolean over(double mx, double my, int bx, int by, int bw, int bh) {
        // The bounds are half-open, so neighbouring cells never both claim a pixel on their shared
        // edge.
        return mx >= bx && mx < bx + bw && my >= by && my < by + bh;
    }

    boolean mouseClicked(double mx, double my, Player player) {
        if (!contains(mx, my)) return false;
        List<String> slots = DeckScripts.get(player);
        Cyberdeck.Deck deck = Cyberdeck.deck(player);
        // This local shadows the field and holds the installed slot count, which is 0 without a
        // deck so that every cell acts locked.
        int open = deck == null ? 0 : deck.slots();

        for (int i = 0; i < Cyberdeck.SCRIPT_SLOTS; i++) {
            if (over(mx, my, cellX(i), cellY(i), CELL, CELL)) {
                // A click on a locked cell is used up and does nothing.
                if (i >= open) return true;
                if (slots.get(i).isEmpty()) {
                    // Clicking the armed cell again disarms it.
                    selectedSlot = (i == selectedSlot) ? -1 : i; // arm it for the next pick
                } else {
                    // An empty name with false asks the server to clear this slot.
                    ClientPlayNetworking.send(new DeckScriptPayload(i, "", false)); // unload
                }
                return true;
            }
        }
        if (my >= listTop && my < listBottom) {
            // Maps y to a row using the same ROW_H as render: 47 pixels below listTop gives row 2,
            // plus scroll.
            int i = scroll + (int) ((my - listTop) / ROW_H);
            if (i >= 0 && i < inventory.size()) {
                ScriptItem script = inventory.get(i);
                // With no slot armed, the first empty slot is used; indexOf gives -1 when every
                // slot is full, and then nothing is sent.
                int target = selectedSlot >= 0 ? selectedSlot : slots.indexOf("");
                // A script already loaded in any slot is not sent again.
                if (target >= 0 && !slots.contains(script.scriptName())) {
                    ClientPlayNetworking.send(new DeckScriptPayload(target, script.scriptName(), true));
                    // The armed slot is cleared only after a request actually goes out.
                    selectedSlot = -1;
                }
            }
        }
        return true; // eat the click — it landed on the panel
    }

    boolean mouseScrolled(double mx, double my, double dy) {
        if (!contains(mx, my)) return false;
        // One row per wheel notch: a positive dy (wheel up) lowers the index, and the next render
        // clamps the result.
        scroll -= (int) Math.signum(dy);
        return true;
    }
}
