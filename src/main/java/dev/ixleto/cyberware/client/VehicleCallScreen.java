/*
 * Shows a vehicle picker that does not pause the game, drawn in a fixed 400x200 logical panel that
 * is scaled down when needed and centred on screen. The car list is rebuilt from the player's
 * owned ids on every render, key press and click, so the list itself is never stored. Only
 * selected and scroll persist: init seeds them from the favourite, and select and clampScroll keep
 * the selected row inside the seven visible rows. Drawing and clicking share the ox, oy and scale
 * transform, and mouse positions are mapped back into panel units before hit-testing.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.entity.vehicle.VehicleCatalog;
import dev.ixleto.cyberware.network.VehicleCallPayload;
import dev.ixleto.cyberware.network.VehicleFavoritePayload;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;

/**
 * Vehicle picker: a single panel listing the local player's owned cars. F confirms over
 * {@link VehicleCallPayload}, R tags a favourite.
 */
public class VehicleCallScreen extends Screen {
    // Panel geometry in GUI-logical pixels (the scaled hull works in these units).
    private static final int PW = 400;
    private static final int PH = 200;
    private static final int LIST_X = 140;
    private static final int LIST_Y = 42;
    private static final int ROW = 16;
    private static final int ROWS = 7;
    private static final int LIST_W = 252;

    // Palette.
    private static final int TINT = 0x66300A0C;
    private static final int RED = 0xFFE2574C;
    private static final int RED_DIM = 0xFF6A2424;
    private static final int TITLE_BG = 0xF0141C26;
    private static final int CYAN = 0xFF6FE7F0;
    private static final int GOLD = 0xFFF2C14E;
    private static final int PURPLE = 0xFFA98BFF;
    private static final int PURPLE_BG = 0x60482A6A;
    private static final int PURPLE_TEXT = 0xFFE7DAFF;
    private static final int CORAL = 0xFFFF6A5A;
    private static final int PANEL = 0xC00C0A0E;

    private static final int BUTTONS_X = 168;
    private static final int BUTTON_GAP = 7;

    private static final int KEY_F = GLFW.GLFW_KEY_F;
    private static final int KEY_R = GLFW.GLFW_KEY_R;
    private static final int KEY_C = GLFW.GLFW_KEY_C;
    private static final int KEY_ENTER = GLFW.GLFW_KEY_ENTER;
    private static final int KEY_UP = GLFW.GLFW_KEY_UP;
    private static final int KEY_DOWN = GLFW.GLFW_KEY_DOWN;
    private static final int KEY_W = GLFW.GLFW_KEY_W;
    private static final int KEY_S = GLFW.GLFW_KEY_S;

    private int selected;
    private int scroll;
    private float scale = 1.0f;
    private int ox;
    private int oy;

    public VehicleCallScreen() {
        super(Component.translatable("cyberware.vehicle_call.title"));
    }

    @Override
    protected void init() {
        // Caps the panel at 45% of the screen width and at the height minus 16, and never enlarges
        // it past 1. For example, a 640x360 GUI gives min(0.72, 1.72) = 0.72.
        scale = Math.min(1.0f, Math.min(width * 0.45f / PW, (height - 16) / (float) PH));
        // Centres the scaled panel. With 640 wide and scale 0.72 the panel is 288 wide, so ox =
        // round(352 / 2) = 176.
        ox = Math.round((width - PW * scale) / 2.0f);
        oy = Math.round((height - PH * scale) / 2.0f);
        var cars = cars();
        // indexOf yields -1 when the favourite is not among the listed cars, and Math.max below
        // turns that into row 0.
        int fav = minecraft.player == null ? -1 : cars.indexOf(VehicleCatalog.favorite(minecraft.player));
        selected = Math.max(0, fav); // no favourite in the list: start at the top
        // Needed so that a favourite past the seventh row is scrolled into view when the screen
        // opens.
        clampScroll();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Keep the world visible through a thin tint — the call stays ambient, not modal.
    }

    /**
     * Returns an empty list without a player. Ids the catalog cannot resolve are dropped, so the
     * renderer and the payloads only ever get resolvable ids.
     */
    private List<String> cars() {
        Player player = minecraft.player;
        return player == null ? List.of()
                : VehicleCatalog.owned(player).stream().filter(id -> VehicleCatalog.byId(id) != null).toList();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        Player player = minecraft.player;
        if (player == null) return;
        g.fill(0, 0, width, height, TINT);
        // Inverts the translate and scale applied just below, so inside() can compare against the
        // same panel constants used for drawing.
        double mx = (mouseX - ox) / scale;
        double my = (mouseY - oy) / scale;
        g.pose().pushMatrix();
        g.pose().translate(ox, oy);
        g.pose().scale(scale, scale);
        var cars = cars();

        small(g, "TRN_TCLAS_800095", 0, 2, RED);
        var db = Component.translatable("cyberware.vehicle_call.db").getString();
        // small() draws at half scale, so half the font width right-aligns the label to the panel
        // edge.
        small(g, db, PW - font.width(db) / 2, 2, RED);
        g.fill(0, 10, PW, 30, TITLE_BG);
        frame(g, 0, 10, PW, 30, RED_DIM);
        g.fill(0, 10, 2, 30, RED);
        text(g, title.getString(), 8, 15, 1.4f, CYAN);

        // Left panel: the selected car's "picture" card.
        frame(g, 0, 38, 130, 150, RED_DIM);
        g.fill(0, 38, 2, 150, RED);
        // Clamps selected because the list is rebuilt each frame and can be shorter than when the
        // selection was made.
        var car = cars.isEmpty() ? null : cars.get(Math.min(selected, cars.size() - 1));
        if (car != null) {
            // Squeezes the whole 600x252 texture into a 119x50 area of the card.
            g.blit(RenderPipelines.GUI_TEXTURED, Cyberware.id("textures/gui/autofixer/car_" + car + ".png"),
                    6, 60, 0.0f, 0.0f, 119, 50, 600, 252, 600, 252);
            small(g, "IMAGE NAME: " + car.toUpperCase() + "_V77.BIN", 6, 128, RED);
            small(g, "IMAGE TYPE: NCPD FLEET SCAN", 6, 133, RED);
            // Uses the low 24 bits of the id's hash, so each id always shows the same hex value.
            small(g, "LINK ADDRESS: 0x" + Integer.toHexString(car.hashCode() & 0xFFFFFF).toUpperCase(),
                    6, 138, RED);
        }
        if (cars.isEmpty()) {
            var empty = Component.translatable("cyberware.vehicle_call.empty").getString();
            wrap(g, empty, LIST_X + 6, 48, LIST_W - 12, GOLD, 1.0f);
        }

        // Vehicle list.
        var fav = VehicleCatalog.favorite(player);
        // Draws at most seven rows, covering indices scroll to scroll + 6, and stops early at the
        // end of the list.
        for (int row = 0; row < ROWS && scroll + row < cars.size(); row++) {
            int i = scroll + row;
            int y = LIST_Y + row * ROW;
            boolean sel = i == selected;
            if (sel) {
                // The row's right edge sits 8 units short of the list width so the scrollbar at
                // LIST_W - 3 stays clear. mouseClicked uses the same bounds.
                g.fill(LIST_X, y, LIST_X + LIST_W - 8, y + ROW - 2, PURPLE_BG);
                frame(g, LIST_X, y, LIST_X + LIST_W - 8, y + ROW - 2, PURPLE);
            } else if (inside(mx, my, LIST_X, y, LIST_X + LIST_W - 8, y + ROW - 2)) {
                g.fill(LIST_X, y, LIST_X + LIST_W - 8, y + ROW - 2, 0x30482A6A);
            }
            g.blit(RenderPipelines.GUI_TEXTURED, Cyberware.id("textures/gui/vehicle_call/car.png"),
                    LIST_X + 4, y + 3, 0.0f, 0.0f, 16, 8, 32, 16, 32, 16);
            String name = Component.translatable("cyberware.autofixer.card." + cars.get(i)).getString();
            g.text(font, name, LIST_X + 24, y + 4, sel ? PURPLE_TEXT : GOLD, true);
            if (cars.get(i).equals(fav)) {
                g.text(font, "\u2764", LIST_X + LIST_W - 22, y + 4, GOLD, false); // ❤
            }
        }
        // Scrollbar.
        int sx = LIST_X + LIST_W - 3;
        g.fill(sx, LIST_Y, sx + 1, LIST_Y + ROWS * ROW, RED_DIM);
        if (!cars.isEmpty()) {
            // Thumb height is the visible fraction of the 112-unit track, with a minimum of 10.
            // With 14 cars it is 112 * 7 / 14 = 56. With seven or fewer it fills the whole track.
            int h = Math.max(10, ROWS * ROW * Math.min(ROWS, cars.size()) / cars.size());
            // The floor of 1 avoids division by zero when the list fits, and scroll is 0 in that
            // case, so the thumb sits at the top. With 14 cars and scroll 7: ty = 42 + 56 * 7 / 7
            // = 98.
            int max = Math.max(1, cars.size() - ROWS);
            int ty = LIST_Y + (ROWS * ROW - h) * Math.min(scroll, max) / max;
            g.fill(sx - 1, ty, sx + 2, ty + h, RED);
        }

        // Footer: warning + buttons.
        g.fill(0, 156, PW, 157, RED_DIM);
        g.text(font, "\u26A0", 0, 163, RED, false); // ⚠
        wrap(g, Component.translatable("cyberware.vehicle_call.warning").getString(),
                10, 162, 150, RED, 0.5f);
        // Each call returns the x of the next button, so the buttons are laid out one after
        // another from BUTTONS_X.
        int bx = BUTTONS_X;
        bx = button(g, "F", "cyberware.vehicle_call.confirm", bx, mx, my);
        bx = button(g, "R", "cyberware.vehicle_call.favorite", bx, mx, my);
        button(g, "C", "cyberware.vehicle_call.close", bx, mx, my);
        g.pose().popMatrix();
    }

    /**
     * The hover area spans the full width w, including the label, while the outline frames only
     * the 12-unit key box. Returns the next x: x + w + BUTTON_GAP.
     */
    private int button(GuiGraphicsExtractor g, String key, String label, int x, double mx, double my) {
        String text = Component.translatable(label).getString();
        int w = 16 + font.width(text);
        boolean hover = inside(mx, my, x, 164, x + w, 178);
        frame(g, x, 164, x + 12, 178, hover ? 0xFFB8F6FA : CYAN);
        g.text(font, key, x + 4, 167, CYAN, false);
        g.text(font, text, x + 15, 167, hover ? 0xFFFFA89E : CORAL, false);
        return x + w + BUTTON_GAP;
    }

    /**
     * Rebuilds the x positions of the render-time button chain for hit-testing. The label order
     * and the 16 + width formula must match button(), or clicks will miss what is drawn. Index 0
     * gives BUTTONS_X itself.
     */
    private int buttonX(int index) {
        int x = BUTTONS_X;
        String[] labels = {"cyberware.vehicle_call.confirm", "cyberware.vehicle_call.favorite",
                "cyberware.vehicle_call.close"};
        for (int i = 0; i < index; i++) {
            x += 16 + font.width(Component.translatable(labels[i]).getString()) + BUTTON_GAP;
        }
        return x;
    }

    private int buttonW(int index) {
        String[] labels = {"cyberware.vehicle_call.confirm", "cyberware.vehicle_call.favorite",
                "cyberware.vehicle_call.close"};
        return 16 + font.width(Component.translatable(labels[index]).getString());
    }

    private void text(GuiGraphicsExtractor g, String text, int x, int y, float s, int color) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(s, s);
        g.text(font, text, 0, 0, color, true);
        g.pose().popMatrix();
    }

    private void small(GuiGraphicsExtractor g, String text, int x, int y, int color) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(0.5f, 0.5f);
        g.text(font, text, 0, 0, color, false);
        g.pose().popMatrix();
    }

    /**
     * The wrap width is divided by the scale so lines break at the on-screen width. For example,
     * 150 at scale 0.5 splits at 300 font units. Lines step 10 units before scaling.
     */
    private void wrap(GuiGraphicsExtractor g, String text, int x, int y, int width, int color, float s) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(s, s);
        int ly = 0;
        for (FormattedCharSequence line : font.split(Component.literal(text), (int) (width / s))) {
            g.text(font, line, 0, ly, color, false);
            ly += 10;
        }
        g.pose().popMatrix();
    }

    /**
     * Draws four one-pixel edges inside the rectangle, treating x1 and y1 as exclusive.
     */
    private static void frame(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
        g.fill(x0, y0, x1, y0 + 1, color);
        g.fill(x0, y1 - 1, x1, y1, color);
        g.fill(x0, y0, x0 + 1, y1, color);
        g.fill(x1 - 1, y0, x1, y1, color);
    }

    /**
     * The test is half-open, so the right and bottom edges fall outside, matching how fill treats
     * them.
     */
    private static boolean inside(double mx, double my, int x0, int y0, int x1, int y1) {
        return mx >= x0 && mx < x1 && my >= y0 && my < y1;
    }

    private void select(int index) {
        int n = cars().size();
        if (n == 0) return;
        // Wrap around like a phone list (up past the first lands on the last).
        selected = Math.floorMod(index, n);
        clampScroll();
    }

    private void clampScroll() {
        int n = cars().size();
        // Moves scroll by the least amount that brings the selected row into view. For example,
        // selected 9 with scroll 0 gives scroll 3, showing rows 3 to 9. The next line then bounds
        // scroll to the range 0 to n - 7.
        if (selected < scroll) scroll = selected;
        else if (selected >= scroll + ROWS) scroll = selected - ROWS + 1;
        scroll = Math.max(0, Math.min(scroll, Math.max(0, n - ROWS)));
    }

    private void confirm() {
        var cars = cars();
        // Nothing is sent when the list is empty or the server cannot receive the payload type,
        // but the screen still closes.
        if (!cars.isEmpty() && ClientPlayNetworking.canSend(VehicleCallPayload.TYPE)) {
            ClientPlayNetworking.send(new VehicleCallPayload(cars.get(Math.min(selected, cars.size() - 1))));
        }
        onClose();
    }

    /**
     * Unlike confirm, this leaves the screen open.
     */
    private void favorite() {
        var cars = cars();
        if (!cars.isEmpty() && ClientPlayNetworking.canSend(VehicleFavoritePayload.TYPE)) {
            ClientPlayNetworking.send(new VehicleFavoritePayload(cars.get(Math.min(selected, cars.size() - 1))));
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        if (key == KEY_F || key == KEY_ENTER) { confirm(); return true; }
        if (key == KEY_R) { favorite(); return true; }
        // The call-vehicle keybind closes the screen.
        if (key == KEY_C || CyberwareClient.callVehicleKey().matches(event)) { onClose(); return true; }
        if (key == KEY_UP || key == KEY_W) { select(selected - 1); return true; }
        if (key == KEY_DOWN || key == KEY_S) { select(selected + 1); return true; }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // One row per notch.
        select(selected - (int) Math.signum(scrollY));
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled here. Other buttons go to Screen.
        if (event.button() != 0) return super.mouseClicked(event, doubleClick);
        double mx = (event.x() - ox) / scale;
        double my = (event.y() - oy) / scale;
        int n = cars().size();
        for (int row = 0; row < ROWS && scroll + row < n; row++) {
            int y = LIST_Y + row * ROW;
            if (inside(mx, my, LIST_X, y, LIST_X + LIST_W - 8, y + ROW - 2)) {
                // A first click selects a row, and a double click on the row that is already
                // selected confirms it. Visible rows need no clampScroll.
                if (scroll + row == selected && doubleClick) confirm();
                else selected = scroll + row;
                return true;
            }
        }
        // Button indices follow buttonX's label order: 0 confirms, 1 favourites and 2 closes.
        for (int b = 0; b < 3; b++) {
            int x = buttonX(b);
            if (inside(mx, my, x, 164, x + buttonW(b), 178)) {
                if (b == 0) confirm();
                else if (b == 1) favorite();
                else onClose();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the world ticking while the picker is open.
        return false;
    }
}
