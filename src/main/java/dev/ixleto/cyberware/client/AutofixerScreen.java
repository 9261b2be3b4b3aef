/*
 * Renders the autofixer terminal as a fixed 560×262 canvas scaled into the window, and turns left
 * clicks on that canvas into navigation or a purchase request. Three fields work as a small state
 * machine. With no brand the welcome panel shows. With a brand but no car, that brand's card grid
 * shows. With a car, its passport shows with back and buy buttons. Rendering and click handling
 * both convert screen coordinates to canvas coordinates with the ox, oy and scale set in init, and
 * both repeat the same rectangles, so a layout change in one must be mirrored in the other.
 * Confirming the dialog sends an AutofixerBuyPayload with the car id; the ownership and balance
 * checks here only gate the buttons.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.entity.vehicle.VehicleCatalog;
import dev.ixleto.cyberware.implant.PlayerImplants;
import dev.ixleto.cyberware.network.AutofixerBuyPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;

/**
 * Терминал автофиксера: слева список брендов, сверху шапка со счётом игрока,
 * справа — приветствие, сетка машин бренда или карточка выбранной машины с покупкой.
 * Всё рисуется на холсте 560×262, масштабированном под окно.
 */
public class AutofixerScreen extends Screen {
    /** Холст в пикселях; уменьшается, если окно меньше. */
    private static final int PW = 560, PH = 262;
    /**
     * Header band height; the thin strip under the header is filled one pixel below this line.
     */
    private static final int HEADER = 24;     // высота шапки
    /**
     * Brand list box; seven rows of ITEM_H starting 4 px below LIST_Y0 end at 66 + 7 × 26 = 248,
     * inside LIST_Y1 = 252.
     */
    private static final int LIST_X0 = 12, LIST_Y0 = 62, LIST_X1 = 122, LIST_Y1 = 252;
    /**
     * Row pitch: each row's highlight and hit box is 22 px tall, leaving a 4 px gap before the
     * next row.
     */
    private static final int ITEM_H = 26;
    private static final int CONTENT_X = 146; // правая колонка: заголовок, кадр, мета

    // --- Палитра ---
    private static final int BG = 0xF50C1214;        // тёмный графит
    private static final int FRAME = 0xFF2FA7B0;
    private static final int HEADER_BG = 0xFF0E2226;
    private static final int TEXT = 0xFFE0E2E2;
    private static final int DIM = 0xFF969C9E;
    private static final int GOLD = 0xFFF2CD78;
    private static final int BLUE = 0xFF3C70D0;
    private static final int BTN = 0xFF0F1B33;
    private static final int BTN_EDGE = 0xFF5078C0;
    private static final int LIST_EDGE = 0xFF3A4A4E;
    private static final int SELECTED = 0xFF1A3A40;  // фон выбранного бренда
    private static final int RED = 0xFFFF5F55;

    /** Порядок бренд-кнопок; id бренда совпадает с {@link VehicleCatalog}. */
    private static final String[] BRANDS = {
            "archer", "chevillon", "quadra", "mizutani", "makigai", "rayfield", "thorton"
    };

    /** Сколько строк лора на «домашней» панели (ключи cyberware.autofixer.welcome.N). */
    private static final int WELCOME_LINES = 13;

    private String brand;                    // выбранный бренд (null = домашняя панель)
    private VehicleCatalog.Entry car;        // выбранная машина (паспорт); null = лента
    /**
     * While true, every left click is handled by the dialog; only the car page sets it, and either
     * dialog button clears it.
     */
    private boolean confirm;                 // диалог покупки поверх паспорта
    /**
     * Canvas-to-screen factor, at most 1; set in init together with ox and oy.
     */
    private float scale = 1f;
    private int ox, oy;                      // левый-верхний угол холста в px экрана

    public AutofixerScreen() {
        super(Component.translatable("block.cyberware.autofixer_terminal"));
    }

    @Override
    protected void init() {
        // Холст вписывается в окно с отступом 8px и не увеличивается больше 1:1.
        scale = Math.min(1f, Math.min((width - 16) / (float) PW, (height - 16) / (float) PH));
        // Centering example: for a 400×300 window, scale = min(1, 384/560, 284/262) ≈ 0.686, so
        // the canvas is about 384×180 with ox = 8 and oy = round(60.2) = 60.
        ox = Math.round((width - PW * scale) / 2f);
        oy = Math.round((height - PH * scale) / 2f);
    }

    /** Текстура из {@code assets/cyberware/textures/gui/autofixer/<файл>.png}. */
    private static Identifier tex(String file) {
        return Cyberware.id("textures/gui/autofixer/" + file + ".png");
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float dt) {
        super.extractRenderState(g, mouseX, mouseY, dt);
        Player player = minecraft.player;
        // Nothing is drawn without a client player, since the header and the car page read the
        // player's balance and ownership.
        if (player == null) return;
        // Координаты мыши переводим на холст.
        double mx = (mouseX - ox) / scale, my = (mouseY - oy) / scale;

        // Everything below is in canvas units; translate then scale maps a canvas point (px, py)
        // to (ox + px × scale, oy + py × scale), the inverse of the mouse conversion above.
        g.pose().pushMatrix();
        g.pose().translate(ox, oy);
        g.pose().scale(scale, scale);
        // Chrome is drawn first on every page, so the page content lands on top of its background
        // fill.
        chrome(g, player, mx, my);
        // The panel choice follows brand and car in the same way mouseClicked reads them.
        if (brand == null) {
            home(g);
        } else if (car == null) {
            brandPage(g, mx, my);
        } else {
            carPage(g, player, mx, my);
        }
        g.pose().popMatrix();
    }

    /** Шапка со счётом, кадр, список брендов с отметками о наличии моделей. */
    private void chrome(GuiGraphicsExtractor g, Player player, double mx, double my) {
        g.fill(0, 0, PW, PH, BG);
        frame(g, 0, 0, PW, PH, FRAME);

        // --- Шапка с тонкой полосой снизу ---
        g.fill(1, 1, PW - 1, HEADER, HEADER_BG);
        g.fill(1, HEADER, PW - 1, HEADER + 1, FRAME);
        // Texture art is larger than its slot; blit scales the whole image down, e.g. 288×67 into
        // 96×23.
        blit(g, "keystone", 1, 1, 96, 23, 288, 67);
        g.text(font, "NETDIR://REYESCARS.WEB/VEHICLES/1", 140, 8, 0xFFA8FFF4, false);
        blit(g, "netwatch", PW - 78, 9, 63, 7, 190, 22);
        blit(g, "logo", 8, 32, 124, 25, 207, 42);

        // --- Заголовок зоны + крупный счёт ---
        if (brand == null) {
            String t = Component.translatable("cyberware.autofixer.title").getString();
            // Stars bracket the title: the text starts 14 px in and the second star sits 6 px past
            // the title's end.
            g.text(font, "★", CONTENT_X, 41, 0xFFF0F4F4, true);
            g.text(font, t, CONTENT_X + 14, 41, 0xFFF0F4F4, true);
            g.text(font, "★", CONTENT_X + 20 + font.width(t), 41, 0xFFF0F4F4, true);
        } else {
            big(g, Component.translatable("cyberware.autofixer.brand." + brand).getString(),
                    CONTENT_X, 37, 0xFFF0F4F4);
            // The balance is read from the player every frame, so it updates while the screen is
            // open.
            String eddies = "\u20ac$ " + PlayerImplants.eddies(player);
            // Right-aligned with doubled width because big draws at scale 2: a 40 px string starts
            // at 560 − 12 − 80 = 468 and ends at 548.
            big(g, eddies, PW - 12 - font.width(eddies) * 2, 37, GOLD);
        }

        // --- Левый стек брендов: выбранный подсвечен, у остальных с моделями — золотая точка ---
        frame(g, LIST_X0, LIST_Y0, LIST_X1, LIST_Y1, LIST_EDGE);
        // Decorative track on the list's right side, with a fixed 67 px thumb whose color depends
        // only on whether a brand is selected.
        g.fill(LIST_X1 - 6, LIST_Y0 + 3, LIST_X1 - 4, LIST_Y1 - 3, 0xFF2A3236);
        g.fill(LIST_X1 - 6, LIST_Y0 + 3, LIST_X1 - 4, LIST_Y0 + 70, brand == null ? BLUE : 0xFFE2785A);
        for (int i = 0; i < BRANDS.length; i++) {
            // Same row geometry as the click loop in mouseClicked.
            int y = LIST_Y0 + 4 + i * ITEM_H;
            boolean selected = BRANDS[i].equals(brand);
            boolean hover = inside(mx, my, LIST_X0 + 3, y, LIST_X1 - 9, y + ITEM_H - 4);
            if (selected || hover) {
                g.fill(LIST_X0 + 3, y, LIST_X1 - 9, y + ITEM_H - 4,
                        selected ? SELECTED : 0xFF142A2E);
            }
            blit(g, "brand_" + BRANDS[i], LIST_X0 + 6, y + 5, 18, 16, 52, 48);
            String name = Component.translatable("cyberware.autofixer.brand." + BRANDS[i]).getString();
            g.text(font, name, LIST_X0 + 30, y + 9, selected ? 0xFF78E6F0 : TEXT, true);
            // hasCars filters the whole catalog for each brand on every frame.
            if (!selected && hasCars(BRANDS[i])) {
                g.fill(LIST_X1 - 17, y + 11, LIST_X1 - 14, y + 14, GOLD);
            }
        }
    }

    // ==================== Домашняя панель ====================

    private void home(GuiGraphicsExtractor g) {
        frame(g, CONTENT_X, LIST_Y0 + 4, CONTENT_X + 102, LIST_Y0 + 130, BLUE);
        blit(g, "el_capitan", CONTENT_X + 1, LIST_Y0 + 5, 100, 124, 267, 329);

        int y = LIST_Y0 + 8;
        int width = CONTENT_X + 140;  // ширина переноса текста
        for (int i = 1; i <= WELCOME_LINES; i++) {
            String line = Component.translatable("cyberware.autofixer.welcome." + i).getString();
            // Only a translation that resolves to an empty string produces this gap; each text
            // line otherwise advances y by 10.
            if (line.isEmpty()) {
                y += 4; // пустая строка — небольшой отступ
            } else {
                // Text starts at CONTENT_X + 116 = 262 and wraps at 286 px, so lines end by 548,
                // 12 px short of the canvas edge.
                y = wrap(g, line, CONTENT_X + 116, y, width, TEXT);
            }
        }
    }

    // ==================== Лента бренда: сетка машин ====================

    private void brandPage(GuiGraphicsExtractor g, double mx, double my) {
        // Car order is the catalog order filtered by brand, so grid positions match the indices
        // mouseClicked recomputes.
        List<VehicleCatalog.Entry> cars = cars(brand);
        if (cars.isEmpty()) {
            wrap(g, Component.translatable("cyberware.autofixer.empty").getString(),
                    CONTENT_X, LIST_Y0 + 8, PW - CONTENT_X - 12, DIM);
            return;
        }
        for (int i = 0; i < cars.size(); i++) {
            VehicleCatalog.Entry e = cars.get(i);
            // Two columns 206 px apart and rows 104 px apart: index 3 lands at x = 352, y = 170.
            int x = CONTENT_X + (i % 2) * 206;
            int y = LIST_Y0 + 4 + (i / 2) * 104;
            // The hover box is 96 px tall so it covers the name and price row under the 82 px
            // image, the same box mouseClicked tests.
            boolean hover = inside(mx, my, x, y, x + 196, y + 96);
            blit(g, "car_" + e.id(), x, y, 196, 82, 600, 252);
            frame(g, x - 1, y - 1, x + 197, y + 83, hover ? GOLD : 0xFF6A6A6A);
            // Маленький бейдж поверх арта.
            blit(g, "badge", x + 4, y + 4, 12, 12, 38, 38);
            int c = hover ? GOLD : TEXT;
            g.text(font, Component.translatable("cyberware.autofixer.card." + e.id()).getString(),
                    x, y + 87, c, true);
            String price = "\u20ac$ " + e.price();
            g.text(font, price, x + 196 - font.width(price), y + 87, c, true);
        }
    }

    // ==================== Паспорт машины ====================

    private void carPage(GuiGraphicsExtractor g, Player player, double mx, double my) {
        VehicleCatalog.Entry e = car;
        // Back and buy buttons sit at canvas y 220, and mouseClicked repeats these coordinates.
        int x = CONTENT_X, y = LIST_Y0 + 4, w = 200, h = 84;

        // Изображение машины и цена под ним.
        blit(g, "car_" + e.id(), x, y, w, h, 600, 252);
        frame(g, x - 1, y - 1, x + w + 1, y + h + 1, 0xFF6A6A6A);
        blit(g, "badge", x + 4, y + 4, 12, 12, 38, 38);
        String price = e.price() + "\u20ac$";
        // Price is right-aligned under the picture; its width is doubled because big renders at
        // scale 2.
        big(g, price, x + w - font.width(price) * 2, y + h + 10, GOLD);

        // Правая колонка паспорта: заголовок и описание.
        int rx = x + w + 12;
        big(g, Component.translatable("cyberware.autofixer.card." + e.id()).getString(), rx, y, 0xFFF0F4F4);
        // rx = 358, so the description wraps at 190 px and stops 12 px from the canvas edge.
        wrap(g, Component.translatable("cyberware.autofixer.desc." + e.id()).getString(),
                rx, y + 24, PW - rx - 12, TEXT);

        // Ownership and balance are re-read each frame; they decide which button shows and whether
        // buy is enabled.
        boolean owned = VehicleCatalog.owns(player, e);
        boolean poor = PlayerImplants.eddies(player) < e.price();
        // Hover is suppressed while the dialog is open, so buttons under the overlay do not light
        // up.
        button(g, x, 220, "cyberware.autofixer.back", true,
                !confirm && inside(mx, my, x, 220, x + 70, 238));
        // The buy or owned button is right-aligned with the picture: bx = 146 + 200 − 70 = 276.
        int bx = x + w - 70;
        if (owned) {
            button(g, bx, 220, "cyberware.autofixer.owned", false, false);
            // Подсказка с клавишей вызова машины из текущего бинда.
            String key = CyberwareClient.callVehicleKey().getTranslatedKeyMessage().getString();
            g.text(font, Component.translatable("cyberware.autofixer.owned_hint", key).getString(),
                    x, 244, DIM, true);
        } else {
            // When the balance is below the price, the buy button is disabled and never
            // highlighted; mouseClicked applies the same check.
            button(g, bx, 220, "cyberware.autofixer.buy", !poor,
                    !poor && !confirm && inside(mx, my, bx, 220, bx + 70, 238));
            if (poor) {
                String t = Component.translatable("cyberware.autofixer.poor").getString();
                g.text(font, t, x + w - font.width(t), 244, RED, true);
            }
        }

        // Диалог подтверждения поверх паспорта.
        if (confirm) {
            // The overlay covers the whole canvas, chrome included, before the dialog box is
            // drawn.
            g.fill(0, 0, PW, PH, 0x96000000);
            // The dialog box is 280×80, centred at x 280 with its top at 91; the yes and no
            // rectangles below are repeated in mouseClicked.
            int cx = PW / 2, cy = LIST_Y0 + 29;
            g.fill(cx - 140, cy, cx + 140, cy + 80, BG);
            frame(g, cx - 140, cy, cx + 140, cy + 80, FRAME);
            // The confirmation names the car through the vehicle key, not the card key used
            // elsewhere on the page.
            String t1 = Component.translatable("cyberware.autofixer.confirm",
                    Component.translatable("cyberware.vehicle." + e.id())).getString();
            String t2 = Component.translatable("cyberware.autofixer.confirm_price",
                    String.valueOf(e.price())).getString();
            g.text(font, t1, cx - font.width(t1) / 2, cy + 14, TEXT, true);
            g.text(font, t2, cx - font.width(t2) / 2, cy + 26, GOLD, true);
            button(g, cx - 80, cy + 50, "gui.yes", true, inside(mx, my, cx - 80, cy + 50, cx - 10, cy + 68));
            button(g, cx + 10, cy + 50, "gui.no", true, inside(mx, my, cx + 10, cy + 50, cx + 80, cy + 68));
        }
    }

    // ==================== Рисовалка ====================

    /** Терминальная кнопка с контурной рамкой; неактивная — с тусклой рамкой и текстом. */
    private void button(GuiGraphicsExtractor g, int x, int y, String key,
                        boolean enabled, boolean hover) {
        // Buttons are a fixed 70×18; the label is uppercased and centred on x + 35.
        g.fill(x, y, x + 70, y + 18, hover ? 0xFF1A2E55 : BTN);
        frame(g, x, y, x + 70, y + 18, enabled ? (hover ? 0xFF8FB4F0 : BTN_EDGE) : 0xFF464A50);
        String label = Component.translatable(key).getString().toUpperCase();
        g.text(font, label, x + 35 - font.width(label) / 2, y + 5,
                enabled ? TEXT : DIM, false);
    }

    /** Крупный текст в масштабе ×2. */
    private void big(GuiGraphicsExtractor g, String text, int x, int y, int color) {
        // Its own push and pop keep the doubled scale from leaking into later drawing; x and y are
        // in the caller's units, and the text then occupies font.width × 2 on the canvas.
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(2, 2);
        g.text(font, text, 0, 0, color, true);
        g.pose().popMatrix();
    }

    /** Многострочный вывод с переносом; возвращает y ниже последней строки. */
    private int wrap(GuiGraphicsExtractor g, String text, int x, int y, int width, int color) {
        // Each line from split fits within width in font units and advances y by 10.
        for (FormattedCharSequence line : font.split(Component.literal(text), width)) {
            g.text(font, line, x, y, color, true);
            y += 10;
        }
        // home chains this return value to stack paragraphs; the other callers ignore it.
        return y;
    }

    /** Вся текстура размером {@code sw×sh}, вписанная в рамку {@code w×h} в (x, y). */
    private static void blit(GuiGraphicsExtractor g, String file,
                             int x, int y, int w, int h, int sw, int sh) {
        // UV origin 0,0 with region and texture size both sw×sh selects the entire image and
        // stretches it to w×h, e.g. car art 600×252 drawn into 196×82.
        g.blit(RenderPipelines.GUI_TEXTURED, tex(file), x, y, 0, 0, w, h, sw, sh, sw, sh);
    }

    /**
     * One-pixel outline inside the half-open rectangle x0..x1, y0..y1, so the right and bottom
     * lines sit at x1 − 1 and y1 − 1.
     */
    private static void frame(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
        g.fill(x0, y0, x1, y0 + 1, color);
        g.fill(x0, y1 - 1, x1, y1, color);
        g.fill(x0, y0, x0 + 1, y1, color);
        g.fill(x1 - 1, y0, x1, y1, color);
    }

    /**
     * Half-open test: a point exactly on x1 or y1 is outside, so boxes that touch never both
     * match.
     */
    private static boolean inside(double mx, double my, int x0, int y0, int x1, int y1) {
        return mx >= x0 && mx < x1 && my >= y0 && my < y1;
    }

    private static List<VehicleCatalog.Entry> cars(String brand) {
        // Keeps catalog order; both rendering and click handling index into this list.
        return VehicleCatalog.ENTRIES.stream().filter(e -> e.brand().equals(brand)).toList();
    }

    private static boolean hasCars(String brand) {
        return !cars(brand).isEmpty();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled here; any other button, or a missing player, goes to the
        // base screen.
        if (event.button() != 0 || minecraft.player == null) {
            return super.mouseClicked(event, doubleClick);
        }
        // Same screen-to-canvas conversion as rendering, so every hit box below is in canvas
        // coordinates.
        double mx = (event.x() - ox) / scale, my = (event.y() - oy) / scale;

        // The dialog is modal: every click is consumed here, even one outside both buttons, so the
        // list and passport stay unusable until it closes.
        if (confirm) {
            int cx = PW / 2, cy = LIST_Y0 + 29;
            if (inside(mx, my, cx - 80, cy + 50, cx - 10, cy + 68)) {
                // The request carries only the car id; the dialog closes but car stays set, so the
                // passport remains shown.
                ClientPlayNetworking.send(new AutofixerBuyPayload(car.id()));
                confirm = false;
            } else if (inside(mx, my, cx + 10, cy + 50, cx + 80, cy + 68)) {
                confirm = false;
            }
            return true;
        }
        for (int i = 0; i < BRANDS.length; i++) {
            int y = LIST_Y0 + 4 + i * ITEM_H;
            // Choosing a brand, including the current one, always returns to that brand's grid.
            if (inside(mx, my, LIST_X0 + 3, y, LIST_X1 - 9, y + ITEM_H - 4)) {
                brand = BRANDS[i];
                car = null;
                return true;
            }
        }
        // Cards are tested only on the grid page, using the same geometry as brandPage.
        if (brand != null && car == null) {
            List<VehicleCatalog.Entry> cars = cars(brand);
            for (int i = 0; i < cars.size(); i++) {
                int x = CONTENT_X + (i % 2) * 206;
                int y = LIST_Y0 + 4 + (i / 2) * 104;
                if (inside(mx, my, x, y, x + 196, y + 96)) {
                    car = cars.get(i);
                    return true;
                }
            }
        } else if (car != null) {
            // The back button box matches carPage: x 146..216, y 220..238.
            int x = CONTENT_X, y = 220, w = 200;
            if (inside(mx, my, x, y, x + 70, y + 18)) {
                car = null;
                return true;
            }
            int bx = x + w - 70;
            // Opens the dialog only under the conditions that enable the buy button on screen, so
            // a disabled button ignores clicks.
            if (inside(mx, my, bx, y, bx + 70, y + 18)
                    && !VehicleCatalog.owns(minecraft.player, car)
                    && PlayerImplants.eddies(minecraft.player) >= car.price()) {
                confirm = true;
                return true;
            }
        }
        // Clicks that hit nothing fall through to the base screen.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the terminal is open.
        return false;
    }
}
