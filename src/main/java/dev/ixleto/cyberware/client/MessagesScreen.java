/*
 * Renders the Fixer correspondence held in a static log that the server replaces through set, so
 * the screen itself keeps only layout and scroll state. Each frame draws the header first. If the
 * newest Fixer message carries a reply kind, it then stacks two reply buttons at the bottom and
 * shrinks the message area above them. Messages are laid out from the newest upward, offset by the
 * scroll. Mouse clicks test the hit boxes recorded while the buttons were drawn, and a chosen
 * option, picked by click or by key 1/2, goes out as a message index plus an option number.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.network.FixerMessagesPayload;
import dev.ixleto.cyberware.network.FixerReplyPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Fixer messenger: a screen-sized chat showing the whole correspondence as bubbles, newest at the
 * bottom; scrolling reaches the older ones. Our messages sit on the right in yellow, the Fixer's on
 * the left in teal, and when the Fixer's latest message expects an answer two reply options are
 * offered, clickable or picked with keys 1/2.
 */
public class MessagesScreen extends Screen {
    private static final int CYAN = 0xFF5CF4FF;
    private static final int TEAL_LINE = 0xFF5EB4B0;
    private static final int TEAL_TEXT = 0xFFAAF6F0;
    private static final int BUBBLE = 0xF00E161A;
    private static final int YELLOW_FILL = 0xFFC89C28;
    private static final int YELLOW_LINE = 0xFFFFD65A;
    private static final int YELLOW_TEXT = 0xFF281A08;
    private static final int RED = 0xFF96283A;
    private static final int RED_TEXT = 0xFFFF6060;
    private static final int GREY = 0xFF968288;

    /**
     * Shared by every instance and kept after the screen closes, so reopening shows the last
     * received log; clear empties it.
     */
    private static List<FixerMessagesPayload.Msg> log = List.of();

    private int x0;
    private int x1;
    private int areaTop;
    private int areaBottom;
    private int scroll;
    /**
     * Hit boxes of the reply buttons drawn in the latest frame, each {left, top, right, bottom,
     * message index, option}; rebuilt on every render so clicks test only what was last shown.
     */
    private final List<int[]> options = new ArrayList<>();

    public MessagesScreen() {
        super(Component.translatable("cyberware.comms.title"));
    }

    /** stores the log pushed by the server; an alert notifies unless the messenger is already open */
    public static void set(FixerMessagesPayload payload) {
        // The whole list is replaced rather than appended, so whatever the payload holds becomes
        // the entire shown history.
        log = payload.log();
        if (payload.alert() && !(Minecraft.getInstance().gui.screen() instanceof MessagesScreen)) {
            FixerCallHud.notifyMessage();
        }
    }

    public static void clear() {
        log = List.of();
    }

    @Override
    protected void init() {
        // Column is at most 420 wide with at least a 20 px margin on each side; e.g. a 300-wide
        // window gives w = 260 and x0 = 20.
        int w = Math.min(420, this.width - 40);
        this.x0 = (this.width - w) / 2;
        this.x1 = this.x0 + w;
        this.areaTop = 50;
        // The 40 px below the message area hold the red rule and the close hint drawn at height -
        // 30.
        this.areaBottom = this.height - 40;
        FixerCallHud.hideToast();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fill(0, 0, this.width, this.height, 0xD80A0408);
        // Scanline overlay: a faint 1 px dark row on every other row.
        for (int y = 0; y < this.height; y += 2) {
            g.fill(0, y, this.width, y + 1, 0x18000000);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);

        header(g);

        int reply = replyIndex();
        int bottom = this.areaBottom;
        // Cleared before replies() refills it, so buttons from an earlier frame or an already
        // answered message cannot be clicked.
        this.options.clear();
        if (reply >= 0) {
            bottom = replies(g, reply, mouseX, mouseY);
        }

        // Bubble text wraps at 65% of the column, e.g. 273 px for a 420-wide column.
        int maxW = (this.x1 - this.x0) * 65 / 100;
        g.enableScissor(this.x0, this.areaTop, this.x1, bottom);
        // Layout starts at the bottom edge and walks upward from the newest message; a positive
        // scroll pushes everything down, so older messages enter from the top.
        int y = bottom - 4 + this.scroll;
        int total = 0;
        for (int i = log.size() - 1; i >= 0; i--) {
            FixerMessagesPayload.Msg msg = log.get(i);
            List<FormattedCharSequence> lines = this.font.split(msg.text(), maxW);
            int w = 0;
            for (FormattedCharSequence l : lines) {
                w = Math.max(w, this.font.width(l));
            }
            int bw = w + 14;
            int bh = lines.size() * 10 + 8;
            // Each bubble takes 10 px per line plus 8 px padding and is followed by a 6 px gap;
            // both count toward total for the scroll limit.
            y -= bh;
            total += bh + 6;
            // Bubbles lying entirely outside the area are skipped; the scissor still clips the
            // ones that straddle an edge.
            if (y + bh >= this.areaTop && y <= bottom) {
                int bx = msg.mine() ? this.x1 - 10 - bw : this.x0 + 10;
                if (msg.mine()) {
                    bubble(g, bx, y, bw, bh, YELLOW_FILL, YELLOW_LINE, false);
                } else {
                    bubble(g, bx, y, bw, bh, BUBBLE, TEAL_LINE, true);
                }
                for (int k = 0; k < lines.size(); k++) {
                    g.text(this.font, lines.get(k), bx + 7, y + 5 + k * 10,
                            msg.mine() ? YELLOW_TEXT : TEAL_TEXT, false);
                }
            }
            y -= 6;
        }
        g.disableScissor();
        // Upper scroll limit is applied here because the content height is only known after
        // layout; e.g. a total of 300 in a 200 px area allows scrolling up to 100.
        this.scroll = Mth.clamp(this.scroll, 0, Math.max(0, total - (bottom - this.areaTop)));

        if (log.isEmpty()) {
            Component empty = Component.translatable("cyberware.comms.empty");
            g.text(this.font, empty, (this.width - this.font.width(empty)) / 2, this.height / 2 - 4,
                    GREY, false);
        }

        int ly = this.height - 30;
        g.fill(this.x0, ly, this.x1, ly + 1, RED);
        String close = Component.translatable("cyberware.comms.close",
                CyberwareClient.messagesKey().getTranslatedKeyMessage()).getString()
                .toUpperCase(Locale.ROOT);
        g.text(this.font, close, this.x1 - this.font.width(close), ly + 7, RED_TEXT, false);
    }

    private void header(GuiGraphicsExtractor g) {
        int y = 24;
        FixerCallHud.envelope(g, this.x0, y + 1, CYAN);
        String title = Component.translatable("cyberware.comms.title").getString()
                .toUpperCase(Locale.ROOT);
        String name = Component.translatable("entity.cyberware.fixer").getString()
                .toUpperCase(Locale.ROOT);

        float s = 1.25f;
        int tx = this.x0 + 15;
        big(g, title, tx, y, s);
        // Offsets multiply the font width by s because big() draws scaled text, whose on-screen
        // width grows by the same factor.
        int sx = tx + (int) (this.font.width(title) * s) + 5;
        big(g, "\u203a", sx, y, s);
        int nx = sx + 10;
        big(g, name, nx, y, s);
        int nEnd = nx + (int) (this.font.width(name) * s);

        int uy = y + 14;
        // Underline segments leave gaps around the separator and after the name, where a red tail
        // runs on to the right edge.
        g.fill(this.x0, uy, sx - 3, uy + 1, CYAN);
        g.fill(nx, uy, nEnd, uy + 1, CYAN);
        g.fill(nEnd + 6, uy, this.x1, uy + 1, RED_TEXT);
    }

    private void big(GuiGraphicsExtractor g, String text, int x, int y, float s) {
        // Translating before scaling makes the text scale around its own top-left corner instead
        // of the screen origin.
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(s, s);
        g.text(this.font, text, 0, 0, CYAN, false);
        g.pose().popMatrix();
    }

    /** index of the newest Fixer message if it offers replies, otherwise -1 */
    private static int replyIndex() {
        for (int i = log.size() - 1; i >= 0; i--) {
            FixerMessagesPayload.Msg m = log.get(i);
            if (!m.mine()) {
                // Only the newest Fixer message decides; if it has no reply kind, older offers
                // stay hidden, while later messages of our own are skipped over.
                return m.replies().isEmpty() ? -1 : i;
            }
        }
        return -1;
    }

    /** answer options stacked at the bottom of the message area; returns the new bottom edge for the messages */
    private int replies(GuiGraphicsExtractor g, int index, int mouseX, int mouseY) {
        String kind = log.get(index).replies();
        int y = this.areaBottom - 2;
        // Built bottom-up, so option 2 sits lowest with option 1 above it; with areaBottom 200 the
        // buttons span 182–198 and 162–178, and the messages end at 154.
        for (int option = 2; option >= 1; option--) {
            // The label is looked up by the message's reply kind and the option number.
            Component text = Component.literal(option + "  ")
                    .append(Component.translatable("cyberware.msg.reply." + kind + "." + option));
            int bw = this.font.width(text) + 16;
            int bh = 16;
            y -= bh;
            int bx = this.x1 - 10 - bw;
            boolean hover = mouseX >= bx && mouseX < bx + bw && mouseY >= y && mouseY < y + bh;
            bubble(g, bx, y, bw, bh, hover ? 0xFF3A2A08 : 0xE01A1206, YELLOW_LINE, false);
            g.text(this.font, text, bx + 8, y + 4, YELLOW_LINE, false);
            // Recorded in the same pass that draws the button, so the click box always matches the
            // drawn one.
            this.options.add(new int[] {bx, y, bx + bw, y + bh, index, option});
            y -= 4;
        }
        return y - 4;
    }

    /** chat bubble with a 1px edge and one 4px-chamfered corner: top-left, or bottom-right when topLeft is false */
    private static void bubble(GuiGraphicsExtractor g, int x, int y, int w, int h, int fill, int line,
                               boolean topLeft) {
        int c = 4;
        for (int i = 0; i < h; i++) {
            int from = x;
            int to = x + w;
            // Top-left chamfer: row i of the first 4 starts 4 - i px in, so row 0 is inset 4 px
            // and row 3 is inset 1 px.
            if (topLeft && i < c) {
                from = x + c - i;
            }
            // Bottom-right chamfer mirrors it: the last 4 rows end 1 to 4 px short of the right
            // edge.
            if (!topLeft && i >= h - c) {
                to = x + w - (i - (h - c) + 1);
            }
            g.fill(from, y + i, to, y + i + 1, fill);
            g.fill(from, y + i, from + 1, y + i + 1, line);
            g.fill(to - 1, y + i, to, y + i + 1, line);
        }
        // Top and bottom edges skip the chamfered span so they meet the diagonal instead of
        // overshooting it.
        g.fill(topLeft ? x + c : x, y, x + w, y + 1, line);
        g.fill(x, y + h - 1, topLeft ? x + w : x + w - c, y + h, line);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only left clicks are tested, against the boxes recorded during the last render.
        if (event.button() == 0) {
            for (int[] o : this.options) {
                if (event.x() >= o[0] && event.x() < o[2] && event.y() >= o[1] && event.y() < o[3]) {
                    send(o[4], o[5]);
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Each wheel notch moves 20 px, and scrolling up adds, revealing older messages; only the
        // lower bound is enforced here, and the upper one is applied on the next render.
        this.scroll += (int) (scrollY * 20.0);
        this.scroll = Math.max(0, this.scroll);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (CyberwareClient.messagesKey().matches(event)) {
            onClose();
            return true;
        }
        int reply = replyIndex();
        if (reply >= 0 && (event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_1
                || event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_2)) {
            // GLFW digit key codes are consecutive, so subtracting GLFW_KEY_0 yields option 1 or
            // 2.
            send(reply, event.key() - org.lwjgl.glfw.GLFW.GLFW_KEY_0);
            return true;
        }
        return super.keyPressed(event);
    }

    private void send(int index, int option) {
        // Nothing is sent when the connection cannot carry this payload type.
        if (ClientPlayNetworking.canSend(FixerReplyPayload.TYPE)) {
            ClientPlayNetworking.send(new FixerReplyPayload(index, option));
        }
        // Scroll resets so the bottom of the conversation is in view.
        this.scroll = 0;
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the messenger in single-player.
        return false;
    }
}
