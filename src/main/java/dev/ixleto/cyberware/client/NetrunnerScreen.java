/*
 * Draws the Netrunner trading screen and turns left clicks into buy or sell requests for the
 * server. Each frame, extractRenderState rebuilds the cells list twice over: the left grid comes
 * from the player's inventory and the right grid from ModScripts.all() filtered by the selected
 * tab. It then draws the tooltip of the hovered cell last. mouseClicked hit-tests against the
 * cells of the most recent frame, so layout and clicks always agree. A trade takes two clicks on
 * the same cell within CONFIRM_MS: the first stores the cell key and time in armed and armedAt,
 * and the second clears them and sends the payload. showResult feeds a status line that is shown
 * for five seconds.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.CyberwareCommands;
import dev.ixleto.cyberware.implant.PlayerImplants;
import dev.ixleto.cyberware.item.ModScripts;
import dev.ixleto.cyberware.item.ScriptItem;
import dev.ixleto.cyberware.network.NetrunnerTradePayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/**
 * The Netrunner's kiosk: an eddies counter, the player's own scripts on the
 * left for selling, and a shop of every script on the right with a category
 * filter. Trades are sent to the server as a {@link NetrunnerTradePayload}.
 */
public class NetrunnerScreen extends Screen {

    // look: red panels on black, yellow eddies, pale text
    private static final int RED = 0xFFFF4D5E;
    private static final int RED_TEXT = 0xFFFF6060;
    private static final int RED_DIM = 0xFF78222C;
    private static final int YELLOW = 0xFFFFD040;
    private static final int ORANGE = 0xFFFFA028;
    private static final int CYAN = 0xFF5CF4FF;
    private static final int GREEN = 0xFF5CFF8A;
    private static final int GREY = 0xFF968288;
    private static final int TEXT = 0xFFC8BEC3;
    /**
     * Cell plate and grid colours keep a high alpha byte, so the plate is almost opaque over the
     * scanline background.
     */
    private static final int CELL_BG = 0xF0160E16;
    private static final int CELL_FRAME = 0xFF46242C;
    private static final int CELL_GRID = 0xFF281A22;

    /**
     * Milliseconds an armed cell stays armed; after that isArmed reports false, so a late second
     * click arms the cell again instead of trading.
     */
    private static final long CONFIRM_MS = 3000;

    /**
     * Index-aligned with TAB_KEYS and used through the tab field; the null at index 0 means no
     * category filter.
     */
    private static final ScriptItem.Category[] TABS = {null, ScriptItem.Category.COMBAT,
            ScriptItem.Category.CONTROL, ScriptItem.Category.COVERT, ScriptItem.Category.ULTIMATE};
    private static final String[] TAB_KEYS = {"cyberware.shop.tab.all", "cyberware.shop.tab.combat",
            "cyberware.shop.tab.control", "cyberware.shop.tab.covert", "cyberware.shop.tab.ultimate"};

    /** One clickable script cell; hit-tested in screen coords during render. */
    private record Cell(ScriptItem script, boolean owned, int x, int y, int size) {
        /**
         * Half-open bounds: a point on the right or bottom edge lies outside the cell.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + size && my >= y && my < y + size;
        }
    }

    /**
     * Cleared and refilled on every render, then read by the tooltip and by mouseClicked, so a
     * click hits the cells of the last drawn frame.
     */
    private final List<Cell> cells = new ArrayList<>();
    /**
     * Index into TABS, starting at 0, which shows every script.
     */
    private int tab;

    // two clicks to trade: first arms the cell, second confirms
    private String armed;
    private long armedAt;

    /**
     * Message, colour flag and timestamp set by showResult; the status line reads all three.
     */
    private Component result;
    private boolean resultOk;
    private long resultAt;

    // layout, computed in init
    private int leftX, leftW, rightX, rightW, top, tabY, tabW;

    public NetrunnerScreen() {
        super(Component.translatable("entity.cyberware.netrunner"));
    }

    @Override
    protected void init() {
        // Fixed offsets, then widths that follow the screen; for width 400, leftW is min(200, 120)
        // = 120, rightX is 174, rightW is 202 and tabW is min(54, 37) = 37.
        top = 40;
        leftX = 24;
        leftW = Math.min(200, width * 30 / 100);
        rightX = leftX + leftW + 30;
        rightW = width - rightX - 24;
        tabY = top + 40;
        // Five tabs share rightW minus 16 px of gaps, capped at 54 px each.
        tabW = Math.min(54, (rightW - 16) / 5);
    }

    /** Shows a trade result on the status line for a few seconds. */
    public void showResult(Component message, boolean ok) {
        result = message;
        resultOk = ok;
        // The render checks this time against a 5000 ms window, so each new result restarts the
        // display.
        resultAt = Util.getMillis();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // An opaque base first, then a red gradient over the top half that fades to transparent.
        g.fill(0, 0, width, height, 0xFF1A080E);
        g.fillGradient(0, 0, width, height / 2, 0x70781422, 0x001A080E);
        // baked scanlines every other row, then a red frame
        for (int y = 0; y < height; y += 2) {
            g.fill(0, y, width, y + 1, 0x1E000000);
        }
        // Only the two vertical sides of the frame are drawn, 8 px in from each edge.
        g.fill(8, 8, 9, height - 8, RED_DIM);
        g.fill(width - 9, 8, width - 8, height - 8, RED_DIM);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // The background is drawn by extractBackground, and this call adds only child widgets.
        super.extractRenderState(g, mouseX, mouseY, delta); // widgets only; we draw our own bg
        Player player = minecraft.player;
        // Without a client player there is no inventory or balance, so nothing else is drawn.
        if (player == null) return;
        // The balance is read once per frame and passed to both grids and the tooltip, so
        // affordability is the same everywhere in the frame.
        int balance = PlayerImplants.eddies(player);

        // big eddies counter, header style
        String money = CyberwareCommands.formatEddies(balance);
        // Right-aligned 20 px from the screen edge, whatever the width of the formatted amount.
        g.text(font, money, width - 20 - font.width(money), 12, YELLOW, true);
        g.fill(20, 26, width - 20, 27, RED_DIM);

        // Must run before both grids add their cells, or stale cells from the previous frame would
        // stay clickable.
        cells.clear();
        drawLeft(g, player, mouseX, mouseY);
        drawRight(g, balance, mouseX, mouseY);

        // status line
        if (result != null && Util.getMillis() - resultAt < 5000) {
            // Green for a successful trade, red otherwise, at the same height as the hotkey strip.
            g.text(font, result, leftX, height - 22, resultOk ? GREEN : RED_TEXT, true);
        }
        // hotkey strip, bottom right
        int bx = width - 20;
        String[][] keys = {{"ЛКМ", tr("cyberware.shop.hint_trade")}, {"ESC", tr("cyberware.gui.close")}};
        // Walks the pairs backwards and moves bx leftwards, so the last pair ends up rightmost;
        // each pair is its label, then a key box of text width plus 5, a 4 px gap, and a 12 px gap
        // before the next pair.
        for (int i = keys.length - 1; i >= 0; i--) {
            bx -= font.width(keys[i][1]);
            g.text(font, keys[i][1], bx, height - 22, RED_TEXT, true);
            int kw = font.width(keys[i][0]) + 5;
            bx -= kw + 4;
            g.outline(bx, height - 25, kw, 13, CYAN);
            g.text(font, keys[i][0], bx + 3, height - 22, CYAN, false);
            bx -= 12;
        }

        // tooltip last so it stays on top
        Cell hovered = null;
        // Cells do not overlap, so at most one matches; the tooltip is drawn after both grids so
        // it covers them.
        for (Cell cell : cells) {
            if (cell.contains(mouseX, mouseY)) hovered = cell;
        }
        if (hovered != null) drawTooltip(g, hovered, balance, mouseX, mouseY);
    }

    /**
     * Draws the sell side: a header, then one cell per distinct script the player holds, five per
     * row.
     */
    private void drawLeft(GuiGraphicsExtractor g, Player player, int mouseX, int mouseY) {
        int right = leftX + leftW;
        small(g, "MODEL LINE   1.2001A", leftX, top + 6, RED_DIM, 0.6f);
        g.text(font, Component.translatable("cyberware.shop.yours"), right - font.width(tr("cyberware.shop.yours")), top, RED_TEXT, false);
        g.text(font, Component.translatable("cyberware.shop.sell_20"), right - font.width(tr("cyberware.shop.sell_20")), top + 11, YELLOW, false);
        g.fill(leftX, top + 24, right, top + 25, RED);

        // sum up stack counts per script item
        Map<ScriptItem, Integer> owned = new LinkedHashMap<>();
        Inventory inv = player.getInventory();
        // Merges the counts of every stack of the same script, so two stacks of 3 and 2 show as
        // one cell marked x5; LinkedHashMap keeps the order of the slot where each script first
        // appears.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).getItem() instanceof ScriptItem s) {
                owned.merge(s, inv.getItem(i).getCount(), Integer::sum);
            }
        }
        // With no scripts no cells are added, so nothing on this side can be clicked.
        if (owned.isEmpty()) {
            g.text(font, Component.translatable("cyberware.shop.none"), leftX, top + 34, GREY, false);
            return;
        }
        // Five cells with 6 px gaps; for leftW 120, the size is min(34, 96 / 5) = 19.
        int size = Math.min(34, (leftW - 24) / 5);
        int i = 0;
        for (var entry : owned.entrySet()) {
            // Column is i mod 5 and row is i / 5; for example, the eighth script (i = 7) goes to
            // column 2, row 1.
            int x = leftX + (i % 5) * (size + 6);
            int y = top + 34 + (i / 5) * (size + 6);
            Cell cell = new Cell(entry.getKey(), true, x, y, size);
            cells.add(cell);
            drawCell(g, cell, true, cell.contains(mouseX, mouseY), isArmed(key(cell)));
            // A count appears only for more than one item, in the bottom-right corner of the cell.
            if (entry.getValue() > 1) {
                String count = "x" + entry.getValue();
                g.text(font, count, x + size - font.width(count) - 2, y + size - 10, TEXT, true);
            }
            i++;
        }
    }

    /**
     * Draws the buy side: a title, the five filter tabs, and a grid of eight columns holding every
     * script that passes the current tab.
     */
    private void drawRight(GuiGraphicsExtractor g, int balance, int mouseX, int mouseY) {
        int right = rightX + rightW;
        g.text(font, title, rightX, top, RED_TEXT, false);
        g.text(font, Component.translatable("cyberware.shop.scripts"), rightX, top + 11, YELLOW, false);
        small(g, "IMAGE NAME:  BLACKLANCH 441", right - 95, top + 2, RED_DIM, 0.6f);
        small(g, "IMAGE TYPE:  KERNEL ISOLATED", right - 95, top + 9, RED_DIM, 0.6f);
        g.fill(rightX, top + 24, right, top + 25, RED);

        // category filter row
        g.text(font, Component.translatable("cyberware.shop.filters"), rightX, top + 29, RED_TEXT, false);
        // The x formula here must match the one in mouseClicked, or the tab that is drawn and the
        // tab that is clicked would differ.
        for (int t = 0; t < TABS.length; t++) {
            int x = rightX + t * (tabW + 4);
            boolean active = t == tab;
            boolean hover = mouseX >= x && mouseX < x + tabW && mouseY >= tabY && mouseY < tabY + 14;
            g.fill(x, tabY, x + tabW, tabY + 14, active ? 0xE6143C46 : hover ? 0xE6501820 : 0xE6280C12);
            g.outline(x, tabY, tabW, 14, active ? CYAN : RED_DIM);
            // Labels wider than the tab are cut to fit, with an ellipsis, before being centred.
            String label = fit(tr(TAB_KEYS[t]), tabW - 4);
            g.text(font, label, x + (tabW - font.width(label)) / 2, tabY + 3, active ? CYAN : RED_TEXT, false);
        }

        // shop grid, filtered by tab
        int cols = 8;
        // Eight columns with 4 px gaps, capped at 38 px; for rightW 202, the size is min(38, 164 /
        // 8) = 20.
        int size = Math.min(38, (rightW - 10 - (cols - 1) * 4) / cols);
        int gy = tabY + 22;
        int i = 0;
        for (ScriptItem script : ModScripts.all()) {
            // Filtered scripts are skipped before i is counted, so the shown cells pack the grid
            // without holes.
            if (TABS[tab] != null && script.category() != TABS[tab]) continue;
            int x = rightX + (i % cols) * (size + 4);
            int y = gy + (i / cols) * (size + 4);
            Cell cell = new Cell(script, false, x, y, size);
            cells.add(cell);
            // A cell counts as affordable when its price is at most the balance, so an exact
            // balance can still buy.
            drawCell(g, cell, script.price() <= balance, cell.contains(mouseX, mouseY), isArmed(key(cell)));
            i++;
        }
        // Ceiling division: 17 shown scripts in 8 columns gives 3 rows.
        int rows = (i + cols - 1) / cols;
        // A red bar along the right edge as tall as the grid, and at least one row tall when the
        // filter leaves nothing.
        g.fill(right - 2, gy, right, gy + Math.max(1, rows) * (size + 4) - 4, RED);
    }

    /**
     * Any category other than COMBAT and ULTIMATE, including CONTROL and COVERT, gets the blue
     * stripe.
     */
    private static int stripe(ScriptItem script) {
        return switch (script.category()) {
            case COMBAT -> 0xFFAA50FF;     // purple
            case ULTIMATE -> 0xFFFF961E;   // orange
            default -> 0xFF3C8CFF;         // blue
        };
    }

    /** Pixel-art style slot: dark plate, inner grid, cyber corner and
     *  category stripe, script picture, pricetag overlay when unaffordable. */
    private void drawCell(GuiGraphicsExtractor g, Cell cell, boolean affordable, boolean hover, boolean armed) {
        // All geometry derives from the cell size s, so the left grid and right grid cells, drawn
        // at different sizes, scale alike.
        int x = cell.x, y = cell.y, s = cell.size;
        // For s = 34, cut is 5; small cells still get at least a 3 px corner.
        int cut = Math.max(3, s / 6); // cyber corner: bottom-right chamfer

        // plate with the corner cut off, drawn as stacked scanlines
        for (int yy = y; yy < y + s; yy++) {
            // Negative until the last cut rows; for cut 5, the bottom row loses 5 px on the right,
            // the row above loses 4, and so on down to 1, which cuts off a triangle.
            int chamfer = cut - (y + s - 1 - yy);
            int r = x + s - Math.max(0, chamfer);
            g.fill(x, yy, r, yy + 1, CELL_BG);
        }
        // subtle inner grid
        for (int k = 1; k < 4; k++) {
            // Three vertical and three horizontal lines at quarter steps of s; the horizontal ones
            // start at x + 4 to stay clear of the stripe.
            g.fill(x + k * s / 4, y + 2, x + k * s / 4 + 1, y + s - 2, CELL_GRID);
            g.fill(x + 4, y + k * s / 4, x + s - 2, y + k * s / 4 + 1, CELL_GRID);
        }
        // cut-chamfered frame: hairline lines so the outline scales with icon size
        int frame = armed ? YELLOW : hover ? 0xFFFF7882 : CELL_FRAME;
        g.fill(x, y, x + s, y + 1, frame);                       // top
        g.fill(x, y + s - 1, x + s - cut, y + s, frame);         // bottom, stops before the chamfer
        g.fill(x + s - 1, y, x + s, y + s - cut, frame);         // right, ends before the chamfer
        // One pixel per step, moving right and up, so the diagonal joins the end of the bottom
        // line to the end of the right line.
        for (int k = 0; k < cut; k++) {                          // 45° chamfer edge
            g.fill(x + s - cut + k, y + s - 1 - k, x + s - cut + k + 1, y + s - k, frame);
        }

        // category stripe on the left edge
        int stripe = stripe(cell.script);
        g.fill(x, y, x + 3, y + s, stripe);

        // script picture, texture is 128px -> blit both ways to icon size
        int icon = s - 4;
        // The whole 128×128 texture is scaled into a square of s − 4 px, inset past the 3 px
        // stripe.
        g.blit(RenderPipelines.GUI_TEXTURED, Cyberware.id(cell.script.iconTexture()),
                x + 3, y + 2, 0, 0, icon, icon, 128, 128, 128, 128);

        // pricetag over unaffordable cells
        if (!affordable) {
            // Uses the same chamfer per row as the plate, so the tint follows the cut corner; it
            // starts at x + 3 so the category stripe stays visible.
            for (int yy = y; yy < y + s; yy++) {
                int chamfer = cut - (y + s - 1 - yy);
                int r = x + s - Math.max(0, chamfer);
                g.fill(x + 3, yy, r, yy + 1, 0x69AA1E2C);
            }
            int bw = 24;
            // A fixed 24 × 10 tag centred on the cell, whatever the cell size.
            g.fill(x + s / 2 - bw / 2, y + s / 2 - 5, x + s / 2 + bw / 2, y + s / 2 + 5, 0xDC3C0A10);
            g.outline(x + s / 2 - bw / 2, y + s / 2 - 5, bw, 10, RED);
            g.text(font, "€$", x + s / 2 - font.width("€$") / 2, y + s / 2 - 4, RED_TEXT, false);
        }
    }

    /**
     * Builds a box sized to its content: name, category, cost line, wrapped description, a divider
     * and the action line. It flips to the left of the cursor and is clamped vertically to stay on
     * screen.
     */
    private void drawTooltip(GuiGraphicsExtractor g, Cell cell, int balance, int mouseX, int mouseY) {
        ScriptItem script = cell.script;
        List<FormattedCharSequence> desc = new ArrayList<>();
        for (Component line : script.descriptionLines()) {
            // Each description component is wrapped to 150 px, and all wrapped lines count toward
            // the box height.
            desc.addAll(font.split(line, 150));
        }
        // action line first: it helps size the box
        String action;
        int actionColor;
        // Owned cells offer selling at sellPrice and are always orange; shop cells show the price
        // in yellow when affordable and in red when not.
        if (cell.owned) {
            String price = CyberwareCommands.formatEddies(script.sellPrice());
            action = isArmed(key(cell)) ? tr("cyberware.shop.sell_confirm", price) : tr("cyberware.shop.sell", price);
            actionColor = ORANGE;
        } else {
            String price = CyberwareCommands.formatEddies(script.price());
            action = isArmed(key(cell)) ? tr("cyberware.shop.buy_confirm", price) : tr("cyberware.shop.buy", price);
            actionColor = script.price() <= balance ? YELLOW : RED_TEXT;
        }
        String name = script.displayName().getString().toUpperCase(Locale.ROOT);
        String cost = tr("cyberware.deck.cost", script.ram(), script.uploadSeconds());
        // At least 150 px, so wrapped description lines fit, or wider for a long name or action
        // line; plus 14 px for the padding and the stripe.
        int w = Math.max(150, Math.max(font.width(name), font.width(action))) + 14;
        // Matches the drawing steps below; with two description lines this is 6 + 30 + 3 + 20 + 6
        // + 10 + 4 = 79 px.
        int h = 6 + 10 * 3 + 3 + desc.size() * 10 + 6 + 10 + 4;
        int tx = mouseX + 12, ty = mouseY - 4;
        // If the box would pass 4 px from the right edge, it is placed to the left of the cursor
        // instead.
        if (tx + w > width - 4) tx = mouseX - w - 12;
        // Clamps the top between 4 px and the point where the bottom keeps a 4 px margin; a box
        // taller than the screen ends up at 4.
        ty = Math.max(4, Math.min(ty, height - h - 4));

        g.nextStratum();
        g.fill(tx, ty, tx + w, ty + h, 0xF50E080E);
        g.outline(tx, ty, w, h, 0xFF6E2832);
        g.fill(tx, ty, tx + 2, ty + h, stripe(script));
        int x = tx + 7, y = ty + 5;
        g.text(font, name, x, y, stripe(script), true);
        y += 10;
        g.text(font, script.category().displayName(), x, y, GREY, false);
        y += 10;
        g.text(font, cost, x, y, CYAN, false);
        y += 13;
        for (FormattedCharSequence line : desc) {
            g.text(font, line, x, y, TEXT, false);
            y += 10;
        }
        y += 2;
        g.fill(x - 1, y, tx + w - 6, y + 1, 0xFF5A2832);
        y += 4;
        g.text(font, action, x, y, actionColor, true);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button trades or switches tabs; other buttons go straight to the base
        // class.
        if (event.button() != 0) return super.mouseClicked(event, doubleClick);
        double mx = event.x(), my = event.y();

        // Tabs are tested before cells, so a click on a tab never reaches the grids.
        for (int t = 0; t < TABS.length; t++) {
            int x = rightX + t * (tabW + 4);
            if (mx >= x && mx < x + tabW && my >= tabY && my < tabY + 14) {
                tab = t;
                return true;
            }
        }
        // The first cell under the cursor takes the click, and the click is consumed whether it
        // arms or confirms.
        for (Cell cell : cells) {
            if (!cell.contains(mx, my)) continue;
            // second click on the same cell confirms and sends the trade
            if (isArmed(key(cell))) {
                // Clearing before sending means a third click arms again instead of sending a
                // second trade.
                armed = null;
                ClientPlayNetworking.send(new NetrunnerTradePayload(
                        cell.script.scriptName(), cell.owned));
            } else {
                // Clicking a different cell moves the arm there and restarts the timer.
                armed = key(cell);
                armedAt = Util.getMillis();
            }
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * The sell or buy prefix keeps the owned cell and the shop cell of the same script apart.
     */
    private static String key(Cell cell) {
        return (cell.owned ? "sell:" : "buy:") + cell.script.scriptName();
    }

    /**
     * Needs both a matching key and an arm younger than CONFIRM_MS; a null armed never matches.
     */
    private boolean isArmed(String key) {
        return key.equals(armed) && Util.getMillis() - armedAt < CONFIRM_MS;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the kiosk instead of pausing.
        return false;
    }

    /**
     * Scales only this text about its own top-left corner; the push and pop restore the pose for
     * later drawing.
     */
    private void small(GuiGraphicsExtractor g, String text, int x, int y, int color, float scale) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        g.text(font, text, 0, 0, color, false);
        g.pose().popMatrix();
    }

    private String fit(String s, int width) {
        if (font.width(s) <= width) return s;
        // Reserves room for the ellipsis before cutting; the max keeps the target width from going
        // below zero in very narrow tabs.
        return font.plainSubstrByWidth(s, Math.max(0, width - font.width("…"))) + "…";
    }

    private static String tr(String key, Object... args) {
        // Resolves a translation to a plain string, so its pixel width can be measured and it can
        // be drawn.
        return Component.translatable(key, args).getString();
    }
}
