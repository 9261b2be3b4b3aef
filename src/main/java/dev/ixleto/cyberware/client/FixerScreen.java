/*
 * Shows the fixer's job board from a FixerOpenPayload. The header has the skin face, street cred
 * level and a progress bar, each offered gig gets a card, and the footer names the next unlock.
 * Every render pass clears and refills the buttons list as it draws, and mouseClicked hit-tests
 * that list, so click zones match the last frame. Taking a gig sends its index in a
 * FixerTakePayload. Abandoning the active gig needs a second click within CONFIRM_MS and then
 * sends -1. The screen does not pause the game.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.CyberwareCommands;
import dev.ixleto.cyberware.implant.StreetCred;
import dev.ixleto.cyberware.network.FixerOpenPayload;
import dev.ixleto.cyberware.network.FixerTakePayload;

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

/**
 * Экран фиксера: предложенные заказы, уличная репутация и кнопки
 * взять/отложить заказ или отказаться от текущего.
 */
public class FixerScreen extends Screen {

    // палитра
    private static final int RED = 0xFFFF4D5E, RED_TEXT = 0xFFFF6060, RED_DIM = 0xFF78222C;
    private static final int YELLOW = 0xFFFFD040;
    private static final int CYAN = 0xFF5CF4FF, CYAN_DIM = 0xFF226068;
    private static final int GREY = 0xFF968288, TEXT = 0xFFDED2D4;
    private static final int PANEL = 0xEB100A10, CARD = 0xF5180E16;
    private static final int FRAME = 0xFF46242C;

    /**
     * Badge and stripe colours per gig type; any type not listed falls back to TAG_DELIVERY.
     */
    private static final int TAG_DELIVERY = 0xFF3C8CFF, TAG_FIND = 0xFF3CC88C;
    private static final int TAG_CLEAR = 0xFFFF961E, TAG_BOSS = 0xFFFF3C46;
    private static final int TAG_ESCORT = 0xFFB45AFF;

    /** Окно подтверждения отказа от заказа, мс. */
    private static final long CONFIRM_MS = 3000L;
    /** Скин фиксера для портрета в шапке. */
    private static final Identifier SKIN = Cyberware.id("textures/entity/fixer.png");

    /**
     * All three come from the payload; stage picks the objective string shown while a gig is
     * active.
     */
    private final List<FixerOpenPayload.Offer> gigs;
    private final boolean active;
    private final int stage;

    /** Кнопка = зона клика. action: индекс гиги, -1 «Сдаться», -2 «Закрыть». */
    private record Button(int x, int y, int w, int h, int action) {
        /**
         * Bounds are half-open, so a point on a shared edge hits only one button.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private final List<Button> buttons = new ArrayList<>();
    /**
     * Starting at -CONFIRM_MS leaves the abandon button disarmed when the screen opens, since now
     * + 3000 is never below 3000.
     */
    private long abandonArmedAt = -CONFIRM_MS;

    public FixerScreen(FixerOpenPayload payload) {
        super(Component.translatable("entity.cyberware.fixer"));
        this.gigs = payload.gigs();
        this.active = payload.active();
        this.stage = payload.stage();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Dims the world behind the panel with translucent black.
        g.fill(0, 0, width, height, 0x96000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        // Cleared after super and refilled by button() during this pass.
        buttons.clear();

        int pw = Math.min(380, width - 40);
        int cardH = 92;
        // Height is 64 for the header, 100 per card slot and 18 for the footer, with at least one
        // slot so the no-work text fits. For example, 2 gigs give 282. py never goes above 10,
        // which pins a tall panel near the top.
        int ph = 64 + Math.max(1, gigs.size()) * (cardH + 8) + 18;
        int px = (width - pw) / 2;
        int py = Math.max(10, (height - ph) / 2);

        g.fill(px, py, px + pw, py + ph, PANEL);
        g.outline(px, py, pw, ph, RED_DIM);
        g.fill(px + 10, py, px + 90, py + 2, RED);

        // шапка: портрет, имя, статус и репутация
        int fx = px + 12, fy = py + 12;
        g.fill(fx, fy, fx + 40, fy + 40, 0xFF0A060A);
        g.outline(fx, fy, 40, 40, CYAN_DIM);
        // лицо и слой шапки из скина
        g.blit(RenderPipelines.GUI_TEXTURED, SKIN, fx + 4, fy + 4,
                8, 8, 32, 32, 8, 8, 64, 64);
        g.blit(RenderPipelines.GUI_TEXTURED, SKIN, fx + 4, fy + 4,
                40, 8, 32, 32, 8, 8, 64, 64);

        // The title is drawn at double scale inside a pushed pose; popping the pose restores
        // normal scale for later text.
        g.pose().pushMatrix();
        g.pose().translate(px + 60, py + 14);
        g.pose().scale(2.0f, 2.0f);
        g.text(font, title.getString().toUpperCase(Locale.ROOT), 0, 0, RED_TEXT, true);
        g.pose().popMatrix();

        g.text(font, Component.translatable("cyberware.fixer.subtitle"), px + 60, py + 36, GREY, false);

        String online = tr("cyberware.fixer.online");
        // A 4 px cyan dot sits 4 px left of the right-aligned online label.
        g.fill(px + pw - 22 - font.width(online), py + 16,
                px + pw - 18 - font.width(online), py + 20, CYAN);
        g.text(font, online, px + pw - 14 - font.width(online), py + 15, CYAN, false);
        int xp = minecraft != null && minecraft.player != null ? StreetCred.xp(minecraft.player) : 0;
        int level = StreetCred.level(xp);
        String cred = tr("cyberware.fixer.cred") + " " + level;
        g.text(font, cred, px + pw - 14 - font.width(cred), py + 31, YELLOW, false);
        // полоса прогресса до следующего уровня
        int barW = 90, barX = px + pw - 14 - barW;
        // At max level the bar is full; otherwise it shows progress within the level. For example,
        // start 100, need 200 and xp 150 give 0.25, which is 23 of 90 px after rounding; the min
        // caps overflow above 1.
        float fill = level >= StreetCred.MAX_LEVEL ? 1f
                : (float) (xp - StreetCred.start(level)) / StreetCred.need(level);
        g.fill(barX, py + 43, barX + barW, py + 46, 0xFF3A2A12);
        g.fill(barX, py + 43, barX + Math.round(barW * Math.min(1f, fill)), py + 46, YELLOW);

        Component status = active
                ? Component.translatable("cyberware.fixer.in_progress")
                : Component.translatable("cyberware.fixer.has_work", gigs.size());
        g.text(font, status, px + 60, py + 47, TEXT, false);

        int y = py + 62;
        if (gigs.isEmpty()) {
            List<FormattedCharSequence> lines = font.split(
                    Component.translatable("cyberware.fixer.no_work"), pw - 40);
            for (FormattedCharSequence line : lines) {
                g.text(font, line, px + 20, y + 10, TEXT, false);
                y += 10;
            }
            // This tops y up to a full card slot of cardH + 8, whatever number of rows the message
            // wrapped to.
            y += cardH - 10 * lines.size() + 8;
        }
        for (int i = 0; i < gigs.size(); i++) {
            card(g, px + 12, y, pw - 24, cardH, gigs.get(i), i);
            y += cardH + 8;
        }

        // подвал: следующий порог разблокировки или общая подсказка
        int unlock = StreetCred.nextUnlock(level);
        // A positive nextUnlock shows the cred threshold still locked; otherwise a general hint.
        Component footer = unlock > 0
                ? Component.translatable("cyberware.fixer.locked", unlock)
                : Component.translatable("cyberware.fixer.footer");
        g.text(font, footer, px + 14, y + 1, GREY, false);
        String esc = "ESC " + tr("cyberware.gui.close");
        g.text(font, esc, px + pw - 14 - font.width(esc), y + 1, GREY, false);
    }

    private void card(GuiGraphicsExtractor g, int x, int y, int w, int h,
                      FixerOpenPayload.Offer gig, int index) {
        // The type string chooses the colour here. With the variant it forms the key
        // cyberware.gig.<type>.<variant>, used for the title, message and item.
        int tag = switch (gig.type()) {
            case "find" -> TAG_FIND;
            case "clear" -> TAG_CLEAR;
            case "boss" -> TAG_BOSS;
            case "escort" -> TAG_ESCORT;
            default -> TAG_DELIVERY;
        };
        g.fill(x, y, x + w, y + h, CARD);
        g.outline(x, y, w, h, FRAME);
        g.fill(x, y + 6, x + 3, y + h - 6, tag);

        String kind = tr("cyberware.gig.tag." + gig.type());
        int tw = font.width(kind) + 8;
        // Alpha 0x3C over the tag's RGB gives the badge a faint tint of its own colour.
        g.fill(x + 10, y + 7, x + 10 + tw, y + 18, (0x3C << 24) | (tag & 0xFFFFFF));
        g.outline(x + 10, y + 7, tw, 11, tag);
        g.text(font, kind, x + 14, y + 9, tag, false);
        // заголовок переводится на клиенте по ключу заказа
        String key = "cyberware.gig." + gig.type() + "." + gig.variant();
        g.text(font, tr(key + ".title").toUpperCase(Locale.ROOT), x + 16 + tw, y + 9, CYAN, true);

        // текст сообщения в кавычках
        int ly = y + 25;
        Component msg = Component.literal("«").append(
                Component.translatable(key + ".msg", gig.spot(), gig.count())).append("»");
        for (FormattedCharSequence line : font.split(msg, w - 26)) {
            g.text(font, line, x + 12, ly, TEXT, false);
            ly += 10;
        }

        // низ: текущая цель или награда и риск слева, кнопки справа
        int by = y + h - 22;
        g.fill(x + 8, by - 5, x + w - 8, by - 4, FRAME);
        // When a gig is active, the footer shows the objective for the current stage, with
        // progress from GigHud, in place of reward and risk.
        if (active) {
            // текущая цель заказа, как в HUD
            Component item = Component.translatable(key + ".item");
            Component obj = Component.translatable(
                    "cyberware.gig." + gig.type() + ".stage." + stage,
                    gig.spot(), item, GigHud.progressText());
            g.text(font, obj, x + 12, by + 1, YELLOW, true);
        } else {
            String reward = tr("cyberware.fixer.reward");
            g.text(font, reward, x + 12, by + 1, GREY, false);
            g.text(font, CyberwareCommands.formatEddies(gig.reward()),
                    x + 17 + font.width(reward), by + 1, YELLOW, true);
            // риск делениями
            int rx = x + 118;
            g.text(font, tr("cyberware.fixer.risk"), rx, by + 1, GREY, false);
            // Risk fills that many of three pips; risk 2 lights two red and leaves one dim.
            for (int pip = 0; pip < 3; pip++) {
                g.fill(rx + 26 + pip * 7, by + 1, rx + 31 + pip * 7, by + 8,
                        pip < gig.risk() ? RED : RED_DIM);
            }
            g.text(font, gig.spot(), rx + 53, by + 1, GREY, false);
        }

        int bx = x + w - 112;
        if (active) {
            // Within CONFIRM_MS of the first click the button shows the confirm label, filled, and
            // widens to fit it, at least 104 px, right-aligned.
            boolean armed = Util.getMillis() - abandonArmedAt < CONFIRM_MS;
            String label = tr(armed ? "cyberware.fixer.confirm" : "cyberware.fixer.abandon");
            // ширина по надписи
            int bw = Math.max(104, font.width(label) + 10);
            button(g, x + w - 8 - bw, by - 2, bw, 13, label, armed, -1);
        } else {
            // Take carries the gig's index as its action; Later uses -2, which only closes the
            // screen.
            button(g, bx, by - 2, 50, 13, tr("cyberware.fixer.take"), true, index);
            button(g, bx + 56, by - 2, 48, 13, tr("cyberware.fixer.later"), false, -2);
        }
    }

    /**
     * Draws the button and registers its click zone; filled marks the main action with dark text
     * on red.
     */
    private void button(GuiGraphicsExtractor g, int x, int y, int w, int h, String label,
                        boolean filled, int action) {
        if (filled) g.fill(x, y, x + w, y + h, RED);
        g.outline(x, y, w, h, filled ? RED : RED_DIM);
        g.text(font, label, x + (w - font.width(label)) / 2, y + 3,
                filled ? 0xFF14080C : GREY, false);
        buttons.add(new Button(x, y, w, h, action));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled, and the first button hit consumes the click. For -1, a
        // first click only arms it and the relabelled button shows on the next frame. A second
        // click within CONFIRM_MS sends -1 and closes.
        if (event.button() == 0) {
            for (Button b : buttons) {
                if (!b.contains(event.x(), event.y())) continue;
                if (b.action() == -2) {
                    onClose();
                } else if (b.action() == -1) {
                    if (Util.getMillis() - abandonArmedAt < CONFIRM_MS) {
                        ClientPlayNetworking.send(new FixerTakePayload(-1));
                        onClose();
                    } else {
                        abandonArmedAt = Util.getMillis();
                    }
                } else {
                    ClientPlayNetworking.send(new FixerTakePayload(b.action()));
                    onClose();
                }
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private static String tr(String key, Object... args) {
        // Resolves a translation key with arguments to a plain string for width measuring and
        // drawing.
        return Component.translatable(key, args).getString();
    }
}
