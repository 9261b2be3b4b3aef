/*
 * Draws a food vendor screen that does not pause the game and turns clicks on menu tiles into
 * purchase requests. init fixes the two column positions. Each frame, extractRenderState draws the
 * balance, the vendor column (face, names, slogan, effect blurbs) and then the menu. Drawing the
 * menu rebuilds the cell list and moves the selection to the tile under the mouse. mouseClicked
 * hit-tests that same cell list, so a click acts on the layout of the last drawn frame, and the
 * purchase answer comes back through showResult.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.CyberwareCommands;
import dev.ixleto.cyberware.implant.PlayerImplants;
import dev.ixleto.cyberware.item.FoodItem;
import dev.ixleto.cyberware.item.ModFoods;
import dev.ixleto.cyberware.network.FoodBuyPayload;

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
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class FoodShopScreen extends Screen {
    // palette
    private static final int RED = 0xFFFF4D5E;
    private static final int RED_TEXT = 0xFFFF6060;
    private static final int RED_DIM = 0xFF78222C;
    private static final int YELLOW = 0xFFFFD040;
    private static final int ORANGE = 0xFFF0B45A;
    private static final int CYAN = 0xFF5CF4FF;
    private static final int GREEN = 0xFF5CFF8A;
    private static final int GREY = 0xFF968288;
    private static final int TEXT = 0xFFDCCDC8;

    // menu square styling
    private static final int CELL_BG = 0xF0160E16;
    private static final int CELL_FRAME = 0xFF46242C;
    private static final int COMMON = 0xFFBEBEC4;

    private final int vendorId;
    private final ModFoods.Shop shop;

    /**
     * Screen-space square of one menu tile, rebuilt every frame. contains uses half-open bounds,
     * so a tile at x=100 with size 58 covers mouse x from 100 up to but not including 158, and
     * tiles 6 px apart never both match.
     */
    private record Cell(FoodItem food, int x, int y, int size) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + size && my >= y && my < y + size;
        }
    }

    /**
     * Filled by drawMenu during rendering and read by mouseClicked; it is empty until the first
     * frame is drawn, so earlier clicks fall through to the base screen.
     */
    private final List<Cell> cells = new ArrayList<>();
    /**
     * Last hovered menu item; it stays selected after the mouse leaves the tiles, so the details
     * card keeps showing it.
     */
    private FoodItem selected;
    private Component result;
    private boolean resultOk;
    /**
     * Timestamp of the last showResult call, compared against 5000 ms in extractRenderState.
     */
    private long resultAt;

    /**
     * Column geometry set in init and read by every draw method.
     */
    private int leftX;
    private int leftW;
    private int rightX;
    private int top;

    public FoodShopScreen(int vendorId, ModFoods.Shop shop) {
        super(Component.translatable("entity.cyberware.vendor." + shop.id));
        this.vendorId = vendorId;
        this.shop = shop;
        // List.getFirst throws on an empty list, so each shop passed in needs at least one menu
        // item; drawMenu also divides by the menu size.
        this.selected = shop.menu().getFirst();
    }

    @Override
    protected void init() {
        top = 40;
        leftX = 24;
        // The vendor column takes 32% of the width, capped at 200: a 480-wide screen gives 153 and
        // rightX 207, while an 800-wide one gives 200 and rightX 254.
        leftW = Math.min(200, width * 32 / 100);
        rightX = leftX + leftW + 30;
    }

    /** Shows a purchase result at the bottom-left for 5 seconds. */
    public void showResult(Component message, boolean ok) {
        this.result = message;
        this.resultOk = ok;
        this.resultAt = Util.getMillis();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Opaque base colour, then a translucent red gradient over the top half, one-pixel dark
        // scanlines on every second row, and thin vertical rules 8 px in from each side.
        g.fill(0, 0, width, height, 0xFF1A080E);
        g.fillGradient(0, 0, width, height / 2, 0x70781422, 0x001A080E);
        for (int y = 0; y < height; y += 2) g.fill(0, y, width, y + 1, 0x1E000000);
        g.fill(8, 8, 9, height - 8, RED_DIM);
        g.fill(width - 9, 8, width - 8, height - 8, RED_DIM);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        Player player = minecraft.player;
        // Everything below reads the client player's balance, so nothing is drawn without a
        // player.
        if (player == null) return;

        int balance = PlayerImplants.eddies(player);
        String bal = CyberwareCommands.formatEddies(balance);
        g.text(font, bal, width - 20 - font.width(bal), 12, YELLOW, true);
        g.fill(20, 26, width - 20, 27, RED_DIM);

        drawVendor(g);
        drawMenu(g, balance, mouseX, mouseY);

        // The message stays stored after five seconds but is no longer drawn; a new showResult
        // restarts the timer.
        if (result != null && Util.getMillis() - resultAt < 5000) {
            g.text(font, result, leftX, height - 22, resultOk ? GREEN : RED_TEXT, true);
        }
        int bx = width - 20;
        // Hints are laid out right to left, starting 20 px from the edge. Each pair draws its
        // label, then a cyan-outlined key box 5 px wider than the key text, 4 px to the label's
        // left, then leaves a 12 px gap. Iterating backwards therefore keeps the array order left
        // to right on screen.
        String[][] keys = {{"ЛКМ", tr("cyberware.vendor.hint_buy")}, {"SHIFT", "x5"}, {"ESC", tr("cyberware.gui.close")}};
        for (int i = keys.length - 1; i >= 0; i--) {
            bx -= font.width(keys[i][1]);
            g.text(font, keys[i][1], bx, height - 22, RED_TEXT, true);
            int kw = font.width(keys[i][0]) + 5;
            bx -= kw + 4;
            g.outline(bx, height - 25, kw, 13, CYAN);
            g.text(font, keys[i][0], bx + 3, height - 22, CYAN, false);
            bx -= 12;
        }
    }

    private void drawVendor(GuiGraphicsExtractor g) {
        int x = leftX;
        int y = top;
        int face = 48;
        g.outline(x - 1, y - 1, face + 2, face + 2, RED);
        Identifier skin = Cyberware.id("textures/entity/vendor_" + shop.id + ".png");
        // Both blits scale an 8x8 region of the 64x64 skin up to 48 px. (8,8) is the face in the
        // standard player skin layout, and (40,8) is the hat layer drawn over it.
        g.blit(RenderPipelines.GUI_TEXTURED, skin, x, y, 8f, 8f, face, face, 8, 8, 64, 64);
        g.blit(RenderPipelines.GUI_TEXTURED, skin, x, y, 40f, 8f, face, face, 8, 8, 64, 64);

        int tx = x + face + 10;
        g.text(font, title.getString().toUpperCase(Locale.ROOT), tx, y + 2, RED_TEXT, false);
        g.text(font, tr("cyberware.vendor." + shop.id + ".shop").toUpperCase(Locale.ROOT), tx, y + 15, YELLOW, false);
        small(g, tr("cyberware.vendor.open"), tx, y + 28, RED_DIM, 0.75f);

        int right = x + leftW;
        g.fill(x, y + face + 8, right, y + face + 9, RED);
        int ly = y + face + 16;
        for (FormattedCharSequence line : font.split(Component.translatable("cyberware.vendor." + shop.id + ".slogan"), leftW)) {
            g.text(font, line, x, ly, TEXT, false);
            ly += 10;
        }
        ly += 10;
        g.text(font, Component.translatable("cyberware.vendor.effects"), x, ly, RED_TEXT, false);
        ly += 12;
        // Each effect blurb is shown once per kind present in the menu, in the fixed order food,
        // drink, alcohol, whatever the menu order. Each call returns the y below its text for the
        // next call.
        boolean food = false, drink = false, alcohol = false;
        for (FoodItem item : shop.menu()) {
            food |= item.kind() == FoodItem.Kind.FOOD;
            drink |= item.kind() == FoodItem.Kind.DRINK;
            alcohol |= item.kind() == FoodItem.Kind.ALCOHOL;
        }
        if (food) ly = effect(g, "food", ORANGE, x, ly);
        if (drink) ly = effect(g, "drink", CYAN, x, ly);
        if (alcohol) effect(g, "alcohol", RED_TEXT, x, ly);
    }

    /**
     * Draws a kind's title and its description wrapped to the column width at 10 px per line, and
     * returns the y 4 px below the last line.
     */
    private int effect(GuiGraphicsExtractor g, String kind, int color, int x, int y) {
        g.text(font, Component.translatable("cyberware.vendor.effect_title." + kind), x, y, color, false);
        y += 10;
        for (FormattedCharSequence line : font.split(Component.translatable("cyberware.food.effect." + kind), leftW)) {
            g.text(font, line, x, y, 0xFFC8BEC3, false);
            y += 10;
        }
        return y + 4;
    }

    private void drawMenu(GuiGraphicsExtractor g, int balance, int mouseX, int mouseY) {
        int right = width - 24;
        g.text(font, Component.translatable("cyberware.vendor.menu"), rightX, top, RED_TEXT, false);
        g.text(font, Component.translatable("cyberware.vendor." + shop.id + ".menu"), rightX, top + 11, YELLOW, false);
        g.fill(rightX, top + 24, right, top + 25, RED);

        // Rebuilding the cells each frame makes their positions follow window resizes, so clicks
        // hit what is on screen.
        cells.clear();
        int n = shop.menu().size();
        // Tiles share the width between rightX and right, minus 6 px gaps, and are capped at 58
        // px. With rightX 207 on a 480-wide screen (right 456), four items give (249 - 18) / 4 =
        // 57 and five items give 45.
        int size = Math.min(58, (right - rightX - (n - 1) * 6) / n);
        int gy = top + 36;
        for (int i = 0; i < n; i++) {
            FoodItem food = shop.menu().get(i);
            Cell cell = new Cell(food, rightX + i * (size + 6), gy, size);
            cells.add(cell);
            if (cell.contains(mouseX, mouseY)) selected = food;
        }
        for (Cell cell : cells) drawCell(g, cell, cell.food == selected, cell.food.price() <= balance);

        // The card starts 18 px below the tiles to clear the item names drawn under them.
        if (selected != null) drawInfo(g, selected, balance, rightX, gy + size + 18);
    }

    /** Menu tile with a slanted bottom-right corner. */
    private void drawCell(GuiGraphicsExtractor g, Cell cell, boolean hover, boolean affordable) {
        int x = cell.x, y = cell.y, s = cell.size;
        // cut is the size of the slanted corner: about a ninth of the tile, but at least 3 px, so
        // a 58 px tile gets 6.
        int cut = Math.max(3, s / 9);
        for (int yy = y; yy < y + s; yy++) {
            // Only the bottom cut rows are shortened, by 1 px on the first of them up to cut px on
            // the last, which forms the diagonal. The max keeps the rows above full width.
            int r = x + s - Math.max(0, cut - (y + s - 1 - yy));
            g.fill(x, yy, r, yy + 1, CELL_BG);
        }
        int frame = hover ? 0xFFFF7882 : CELL_FRAME;
        g.fill(x, y, x + s, y + 1, frame);
        g.fill(x, y + s - 1, x + s - cut, y + s, frame);
        g.fill(x + s - 1, y, x + s, y + s - cut, frame);
        // Steps the frame one pixel per row along the same diagonal, joining the shortened bottom
        // edge to the shortened right edge.
        for (int k = 0; k < cut; k++) {
            g.fill(x + s - cut + k, y + s - 1 - k, x + s - cut + k + 1, y + s - k, frame);
        }
        g.fill(x, y, x + 3, y + s, COMMON); // rarity strip — commonest tier

        // A 58 px tile gives scale 2.5 and a 40 px icon, placed at x + 3 + 27.5 - 20 = x + 10.5.
        float scale = (s - 18) / 16f; // ~9 px margin on each side
        g.pose().pushMatrix();
        // centred in the area right of the strip
        g.pose().translate(x + 3 + (s - 3) / 2f - 8f * scale, y + 3);
        g.pose().scale(scale, scale);
        g.item(new ItemStack(cell.food), 0, 0);
        g.pose().popMatrix();

        String price = CyberwareCommands.formatEddies(cell.food.price());
        // The price is centred, shifted 2 px right, 11 px above the tile bottom. It is yellow when
        // the balance covers one unit.
        g.text(font, price, x + 2 + (s - font.width(price)) / 2, y + s - 11,
                affordable ? YELLOW : RED_TEXT, true);
        // Names are drawn at 0.75 scale, so both fit and the centring use the scaled width.
        String name = fit(cell.food.displayName().getString().toUpperCase(Locale.ROOT), s + 4);
        small(g, name, x + s / 2 - (int) (font.width(name) * 0.75f / 2), y + s + 4, TEXT, 0.75f);
    }

    /** Details card for the selected item. */
    private void drawInfo(GuiGraphicsExtractor g, FoodItem food, int balance, int x, int y) {
        int w = Math.min(210, width - 24 - x);
        int lineH = 10;
        List<FormattedCharSequence> effect = font.split(food.effectLine(), w - 14);
        // Height adds top padding, three fixed lines, the wrapped effect lines, 10 px for the gap
        // and separator, the price line and 4 px of bottom padding. Two effect lines give 6 + 30 +
        // 20 + 10 + 10 + 4 = 80.
        int h = 6 + lineH * 3 + effect.size() * lineH + 10 + lineH + 4;
        g.fill(x, y, x + w, y + h, 0xF50E080E);
        g.outline(x, y, w, h, 0xFF6E2832);
        g.fill(x, y, x + 2, y + h, COMMON);

        int tx = x + 7;
        int ty = y + 5;
        g.text(font, food.displayName().getString().toUpperCase(Locale.ROOT), tx, ty, 0xFFEBEBF0, true);
        ty += lineH;
        g.text(font, tr("cyberware.vendor.kind_common", food.kind().displayName().getString()),
                tx, ty, GREY, false);
        ty += lineH;
        g.text(font, Component.translatable("cyberware.food.hunger", FoodItem.formatCells(food.hungerCells())),
                tx, ty, ORANGE, false);
        ty += lineH;
        int effectColor = food.kind() == FoodItem.Kind.ALCOHOL ? RED_TEXT
                : food.kind() == FoodItem.Kind.DRINK ? CYAN : 0xFFC8BEC3;
        for (FormattedCharSequence line : effect) {
            g.text(font, line, tx, ty, effectColor, false);
            ty += lineH;
        }
        ty += 3;
        g.fill(tx - 1, ty, x + w - 6, ty + 1, 0xFF5A2832);
        ty += 5;
        String buy = tr("cyberware.shop.buy", CyberwareCommands.formatEddies(food.price()));
        // Only the single-unit price is coloured by affordability; the five-unit total on the
        // right stays grey.
        g.text(font, buy, tx, ty, food.price() <= balance ? YELLOW : RED_TEXT, true);
        String five = tr("cyberware.vendor.five", CyberwareCommands.formatEddies(food.price() * 5));
        g.text(font, five, x + w - 6 - font.width(five), ty, GREY, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button buys: the first tile under the cursor wins, and shift asks for five
        // units. Nothing here changes the balance, which is re-read from the player each frame.
        if (event.button() == 0) {
            for (Cell cell : cells) {
                if (cell.contains(event.x(), event.y())) {
                    ClientPlayNetworking.send(new FoodBuyPayload(vendorId, cell.food.foodName(),
                            event.hasShiftDown() ? 5 : 1));
                    // Returning true stops the base screen from also handling the click.
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Scales text about its own top-left corner at (x, y); push and pop keep the scale from
     * affecting later drawing.
     */
    private void small(GuiGraphicsExtractor g, String text, int x, int y, int color, float scale) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        g.text(font, text, 0, 0, color, false);
        g.pose().popMatrix();
    }

    /**
     * When the 0.75-scaled width exceeds width, the string is cut to the unscaled width that
     * scaling maps back to width, minus the ellipsis, which is then appended. A width of 62 allows
     * 82 unscaled px.
     */
    private String fit(String s, int width) {
        if (font.width(s) * 0.75f <= width) return s;
        return font.plainSubstrByWidth(s, (int) (width / 0.75f) - font.width("…")) + "…";
    }

    /**
     * Resolves a translation to a plain String for callers that uppercase or measure it.
     */
    private static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }
}
