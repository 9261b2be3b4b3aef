/*
 * Mirrors a server-run Breach Protocol puzzle on the client by drawing the code matrix, pick
 * buffer, countdown and daemon sequences inside a 640x360 virtual viewport letterboxed into the
 * window. The opening payload fixes the board, buffer size, daemons, rewards and total time, and
 * init() derives the scale and matrix geometry from it. Each state payload given to apply()
 * replaces the picks and daemon states, starts the local countdown and, once finished, freezes the
 * time and plays a result sound. A click is checked locally with allowed() and only then sent as a
 * pick; the client never edits picks itself and waits for the next state instead. Every draw call
 * works in virtual units under one pushed and scaled pose.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.CpSounds;
import dev.ixleto.cyberware.CyberwareCommands;
import dev.ixleto.cyberware.implant.Breach;
import dev.ixleto.cyberware.network.BreachClosePayload;
import dev.ixleto.cyberware.network.BreachOpenPayload;
import dev.ixleto.cyberware.network.BreachPickPayload;
import dev.ixleto.cyberware.network.BreachStatePayload;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/** Breach Protocol hacking screen. */
public class BreachScreen extends Screen {

    /**
     * Virtual viewport size; every drawing coordinate below is in these units, and init() maps
     * them to GUI pixels.
     */
    private static final int VW = 640;
    private static final int VH = 360;

    // Breach Protocol colors (0xAARRGGBB)
    private static final int BG = 0xFF100D16;
    private static final int LIME = 0xFFD0ED57;
    private static final int LIME_DIM = 0xFF606C2C;   // dimmed frames
    private static final int LIME_DARK = 0xFF2C3218;
    private static final int ON_LIME = 0xFF3C4614;    // text on lime
    private static final int BAND = 0xFF22241A;       // header band
    private static final int ROW_HL = 0xFF282C3C;     // selectable highlight
    private static final int CODE_USED = 0xFF464A3C;  // [ ] marks
    private static final int SEQ_TXT = 0xFFC8CCD6;    // next sequence code
    private static final int CYAN = 0xFF5CF4FF;       // highlight / uploaded
    private static final int DONE_BG = 0xFF162E32;    // uploaded daemon row
    private static final int FAIL = 0xFFFF5A5A;       // failed daemon
    private static final int FAIL_BG = 0xFF2E1418;    // failed daemon row
    private static final int GREY = 0xFF787482;       // future sequence codes

    private static final int STEP = 21; // world units per matrix cell

    private final BreachOpenPayload data;
    /**
     * Side length of the square matrix; a cell is addressed as row * n + col and stored in a byte,
     * so picks are always read back with & 0xFF.
     */
    private final int n;

    /**
     * Cell indices in pick order, replaced wholesale by each state payload; empty until the first
     * one arrives.
     */
    private byte[] picks = new byte[0];
    /**
     * One entry per daemon, where 0 is still running, 1 is uploaded and 2 is failed; all zero
     * until the server reports otherwise.
     */
    private byte[] daemonState;
    private long endAt;          // 0 until the server reports a running timer
    private boolean finished;
    /**
     * Positive only on a successful breach; the footer and the closing sound both branch on reward
     * > 0.
     */
    private int reward;
    private float frozen = -1f;  // seconds left frozen on screen; -1 while running

    private float scale;     // gui px per world px (letterboxed virtual viewport)
    private float ox, oy;    // viewport origin in scaled-gui coordinates

    // derived world-space geometry
    private int mx0, my0, mx1, my1;
    /**
     * Top-left corner of the cell grid, shared by hovered() for hit-testing and by drawMatrix()
     * for drawing, so the two always agree.
     */
    private float cx0, cy0;

    public BreachScreen(BreachOpenPayload data) {
        super(Component.translatable("cyberware.breach.title"));
        this.data = data;
        this.n = data.size();
        this.daemonState = new byte[data.daemons().size()];
    }

    @Override
    protected void init() {
        // Uniform scale keeps the aspect ratio: a 1000x360 window gives min(1.5625, 1) = 1, and ox
        // = (1000 - 640) / 2 = 180 pads the sides.
        scale = Math.min(width / (float) VW, height / (float) VH);
        ox = (width - VW * scale) / 2f;
        oy = (height - VH * scale) / 2f;

        int gw = n * STEP;
        mx0 = 68; my0 = 97;
        // The panel is at least 191 units wide; for n = 5, gw = 105, so mx1 = max(259, 203) = 259
        // and my1 = 97 + 16 + 105 + 6 = 224.
        mx1 = Math.max(259, mx0 + gw + 30);
        my1 = my0 + 16 + n * STEP + 6;
        // Centres the grid horizontally in the panel and starts it 3 units below the 16-unit
        // header; for n = 5, cx0 = 163.5 - 52.5 = 111 and cy0 = 116.
        cx0 = (mx0 + mx1) / 2f - gw / 2f;
        cy0 = my0 + 16 + 3;
    }

    public void apply(BreachStatePayload state) {
        this.picks = state.picks();
        this.daemonState = state.daemons();
        // timeLeft arrives in ticks at 50 ms each; a negative value leaves endAt at 0, so the
        // display keeps showing the full time.
        if (state.timeLeft() >= 0 && !state.finished()) this.endAt = Util.getMillis() + state.timeLeft() * 50L;
        if (state.finished()) {
            // Captured before finished is set, so the countdown stops at the value shown when the
            // result arrived.
            this.frozen = timeLeft();
            this.finished = true;
            this.reward = state.reward();
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                    state.reward() > 0 ? CpSounds.BREACH_SUCCESS : CpSounds.BREACH_FAIL, 1.0F, 0.8F));
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void removed() {
        // closed before the end: make sure the server tears Breach down
        if (!finished) ClientPlayNetworking.send(BreachClosePayload.INSTANCE);
        super.removed();
    }

    // ---- game state mirror ----

    private boolean used(int cell) {
        for (byte p : picks) if ((p & 0xFF) == cell) return true;
        return false;
    }

    /**
     * Move rule: the first pick must come from row 0, and after that picks alternate between the
     * last pick's column (after an odd count) and its row (after an even count). For n = 5 with
     * last cell 7 (row 1, column 2), one pick so far requires column 2 and two picks require row
     * 1. Used cells, a full buffer and a finished game are all refused.
     */
    private boolean allowed(int row, int col) {
        if (finished || used(row * n + col) || picks.length >= data.buffer()) return false;
        if (picks.length == 0) return row == 0;
        int last = picks[picks.length - 1] & 0xFF;
        return picks.length % 2 == 1 ? col == last % n : row == last / n;
    }

    /**
     * Board entries are indices into Breach.CODES, which is how the matrix, the buffer and the
     * match check all turn a cell into a code.
     */
    private byte code(int cell) {
        return data.board()[cell];
    }

    // ---- input ----

    private int[] hovered(double mouseX, double mouseY) {
        // floor() rather than a cast keeps positions just left of or above the grid from rounding
        // into cell 0. With scale 2, ox 0 and mouse x 250, vx = 125, giving column floor(14 / 21)
        // = 0.
        double vx = (mouseX - ox) / scale;
        double vy = (mouseY - oy) / scale;
        int c = (int) Math.floor((vx - cx0) / STEP);
        int r = (int) Math.floor((vy - cy0) / STEP);
        if (vx < cx0 || vy < cy0 || r < 0 || c < 0 || r >= n || c >= n) return null;
        return new int[]{r, c};
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int[] h = hovered(event.x(), event.y());
        // Only a left click on a legal cell is consumed; the pick appears only once the server
        // answers through apply().
        if (event.button() == 0 && h != null && allowed(h[0], h[1])) {
            ClientPlayNetworking.send(new BreachPickPayload(h[0], h[1]));
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(CpSounds.BREACH_PRESS, 1.0F, 0.6F));
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    // ---- rendering ----

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fill(0, 0, width, height, BG);
    }

    private void text(GuiGraphicsExtractor g, String s, float x, int y, int color) {
        g.text(this.font, s, Math.round(x), y, color, false);
    }

    private void centered(GuiGraphicsExtractor g, String s, float x, int y, int color) {
        g.text(this.font, s, Math.round(x - this.font.width(s) / 2f), y, color, false);
    }

    private static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // The superclass draws first, so the panels land on top of the background fill.
        super.extractRenderState(g, mouseX, mouseY, delta);
        int[] hover = hovered(mouseX, mouseY);

        g.pose().pushMatrix();
        g.pose().translate(ox, oy);
        g.pose().scale(scale, scale);

        drawFrame(g);
        drawTimer(g);
        drawBuffer(g);
        drawMatrix(g, hover);
        drawDaemons(g);

        // Must pair with pushMatrix, or the scale and translation would leak into later GUI
        // drawing.
        g.pose().popMatrix();
    }

    private void drawFrame(GuiGraphicsExtractor g) {
        // header band + logo
        g.fill(0, 56, VW, 84, BAND);
        text(g, "NET", 13, 17, LIME);
        g.fill(32, 18, 44, 19, LIME);
        g.fill(32, 20, 44, 21, LIME);
        g.fill(32, 22, 44, 23, LIME);
        text(g, "TECH", 46, 17, LIME);
        g.outline(16, 35, 12, 12, LIME_DIM);
        g.fill(16, 40, 28, 41, LIME_DIM);
        g.fill(21, 35, 22, 47, LIME_DIM);

        // frame lines
        g.fill(41, 37, 42, 340, LIME_DIM);
        g.fill(44, 37, 45, 340, LIME_DARK);
        g.fill(41, 37, 600, 38, LIME_DIM);
        g.fill(598, 37, 599, 340, LIME_DIM);

        // header dot grid
        for (int i = 0; i < 9; i++) for (int j = 0; j < 3; j++)
            g.fill(170 + i * 10, 12 + j * 7, 171 + i * 10, 13 + j * 7, LIME_DARK);
        g.fill(277, 13, 543, 23, LIME);
        // 410 is the midpoint of the lime band spanning 277 to 543.
        centered(g, tr("cyberware.breach.title").toUpperCase(), 410, 14, ON_LIME);

        String hints = tr("cyberware.breach.hints");
        // Right-aligned against the right frame line at x 598.
        text(g, hints, 598 - this.font.width(hints), 344, LIME_DIM);
    }

    private void drawTimer(GuiGraphicsExtractor g) {
        text(g, tr("cyberware.breach.time").toUpperCase(), 68, 66, LIME);
        float total = data.timeTicks() / 20f;
        float left = timeLeft();
        g.outline(214, 62, 45, 17, LIME);
        // Turns red under five seconds, but only once the server has started the timer.
        centered(g, String.format(Locale.ROOT, "%.2f", left), 236.5f, 66,
                left < 5 && endAt != 0L ? FAIL : LIME);
        // For 30 s total with 15 s left, the bar is round(191 * 0.5) = 96 units; min() caps it at
        // full width.
        g.fill(68, 81, 68 + Math.round(191 * Math.min(1f, left / total)), 83, LIME);
    }

    private float timeLeft() {
        if (frozen >= 0) return frozen;
        // Shows the full duration until a timer is reported, and clamps at zero once it runs out.
        return endAt == 0L ? data.timeTicks() / 20f : Math.max(0f, (endAt - Util.getMillis()) / 1000f);
    }

    private void drawBuffer(GuiGraphicsExtractor g) {
        text(g, tr("cyberware.breach.buffer").toUpperCase(), 274, 46, LIME);
        int buf = data.buffer();
        // Each buffer slot is 17 units wide, plus 8 units of padding inside the box.
        g.outline(273, 59, 8 + buf * 17, 23, LIME);
        for (int i = 0; i < buf; i++) {
            int x = 279 + i * 17;
            if (i < picks.length) {
                g.outline(x - 1, 63, 16, 15, LIME_DIM);
                centered(g, Breach.CODES[code(picks[i] & 0xFF)], x + 7, 67, LIME);
            } else {
                // Empty slots get a dashed square of 2-unit dashes every 3 units along each edge.
                for (int k = 0; k < 12; k += 3) {
                    g.fill(x + k, 64, x + k + 2, 65, LIME_DIM);
                    g.fill(x + k, 76, x + k + 2, 77, LIME_DIM);
                    g.fill(x, 64 + k, x + 1, 66 + k, LIME_DIM);
                    g.fill(x + 12, 64 + k, x + 13, 66 + k, LIME_DIM);
                }
            }
        }
    }

    private void drawMatrix(GuiGraphicsExtractor g, int[] hover) {
        g.outline(mx0, my0, mx1 - mx0, my1 - my0, LIME_DIM);
        g.fill(mx0, my0, mx1, my0 + 16, LIME);
        g.fill(mx0 + 4, my0 + 3, mx0 + 14, my0 + 13, ON_LIME); // chip icon
        text(g, tr("cyberware.breach.matrix").toUpperCase(), mx0 + 20, my0 + 4, ON_LIME);

        // highlight band for the next required move
        if (!finished && picks.length < data.buffer()) {
            // Uses the same parity as allowed(): an even pick count highlights a row, starting
            // with row 0, and an odd count highlights the last pick's column.
            if (picks.length % 2 == 0) {
                int row = picks.length == 0 ? 0 : (picks[picks.length - 1] & 0xFF) / n;
                g.fill(mx0 + 1, Math.round(cy0 + row * STEP), mx1 - 1,
                        Math.round(cy0 + (row + 1) * STEP), ROW_HL);
            } else {
                int col = (picks[picks.length - 1] & 0xFF) % n;
                g.fill(Math.round(cx0 + col * STEP), my0 + 17, Math.round(cx0 + (col + 1) * STEP),
                        my1 - 1, ROW_HL);
            }
        }

        for (int r = 0; r < n; r++) for (int c = 0; c < n; c++) {
            float x = cx0 + c * STEP + STEP * 0.5f;
            int y = Math.round(cy0 + r * STEP + 6.0f);
            int cell = r * n + c;
            if (used(cell)) {
                centered(g, "[ ]", x, y, CODE_USED);
            } else {
                // Hover feedback only appears on cells that would accept a click, so illegal cells
                // stay plain.
                boolean hot = hover != null && hover[0] == r && hover[1] == c && allowed(r, c);
                if (hot) g.outline(Math.round(x - 9.0f), y - 5, 19, 17, CYAN);
                centered(g, Breach.CODES[code(cell)], x, y, hot ? CYAN : LIME);
            }
        }
    }

    private void drawDaemons(GuiGraphicsExtractor g) {
        List<byte[]> daemons = data.daemons();
        int sx0 = 274, sy0 = 97, sx1 = 581;
        int sy1 = sy0 + 16 + daemons.size() * 27 + 6;
        g.outline(sx0, sy0, sx1 - sx0, sy1 - sy0, LIME_DIM);
        g.fill(sx0, sy0 + 15, sx1, sy0 + 16, LIME_DIM);
        g.fill(sx0 + 4, sy0 + 4, sx0 + 14, sy0 + 12, LIME); // icon
        text(g, tr("cyberware.breach.sequences").toUpperCase(), sx0 + 20, sy0 + 4, LIME);

        int len = picks.length;
        for (int i = 0; i < daemons.size(); i++) {
            byte[] seq = daemons.get(i);
            int st = daemonState[i];
            int y = sy0 + 22 + i * 27;

            // longest suffix of the picks that matches this sequence's prefix
            int match = 0;
            // Only for running daemons, finds the longest m such that the last m picked codes
            // equal the sequence's first m codes. m is capped at seq.length - 1 because a full
            // match would already be reported as uploaded. With sequence A B C and picked codes X
            // A B, m = 2.
            if (st == 0) for (int m = Math.min(seq.length - 1, len); m > 0; m--) {
                boolean ok = true;
                for (int k = 0; k < m && ok; k++)
                    ok = code(picks[len - m + k] & 0xFF) == seq[k];
                if (ok) { match = m; break; }
            }

            if (st == 1) g.fill(sx0 + 1, y - 4, sx1 - 1, y + 19, DONE_BG);
            else if (st == 2) g.fill(sx0 + 1, y - 4, sx1 - 1, y + 19, FAIL_BG);

            // Shifts a running sequence right by len - match positions so its matched prefix lines
            // up under the most recent picks; in the example above, shift is 3 - 2 = 1.
            int shift = st == 0 ? len - match : 0;
            for (int k = 0; k < seq.length; k++) {
                int x = sx0 + 10 + (shift + k) * 15;
                int col;
                if (st == 1) col = CYAN;
                else if (st == 2) col = FAIL;
                else if (k < match) col = LIME;
                else if (k == match) {
                    col = SEQ_TXT;
                    g.fill(x - 3, y - 3, x + 14, y + 11, ROW_HL); // next-needed highlight
                } else col = GREY;
                centered(g, Breach.CODES[seq[k]], x + 5.5f, y, col);
            }

            // right panel: program icon + status line
            int color = st == 1 ? CYAN : st == 2 ? FAIL : LIME;
            // The icon's bar count grows with the daemon's position, so the first daemon shows one
            // bar.
            drawIcon(g, 430, y - 1, i + 1, color);
            text(g, "DATAMINE_V" + (i + 1), 450, y - 1, color);
            // Rewards are indexed in parallel with the daemons list.
            String money = CyberwareCommands.formatEddies(data.rewards().get(i));
            String line = st == 1 ? tr("cyberware.breach.uploaded", money)
                    : st == 2 ? tr("cyberware.breach.failed")
                    : tr("cyberware.breach.reward_line", money);
            text(g, line, 450, y + 9, st == 0 ? LIME_DIM : color);
        }

        // footer: square indicator (cyan while the breach is live or won, red on failure)
        g.outline(sx0, sy1 + 10, 14, 14, finished ? (reward > 0 ? CYAN : FAIL) : CYAN);
        String status;
        int color;
        if (finished) {
            status = reward > 0 ? tr("cyberware.breach.done", CyberwareCommands.formatEddies(reward))
                    : tr("cyberware.breach.fail");
            color = reward > 0 ? CYAN : FAIL;
        } else {
            status = tr("cyberware.breach.rules");
            color = GREY;
        }
        text(g, status, sx0 + 20, sy1 + 13, color);
    }

    /** 13x13 program icon: chip outline + one bar per level. */
    private static void drawIcon(GuiGraphicsExtractor g, int x, int y, int level, int c) {
        g.fill(x + 3, y, x + 10, y + 1, c);
        g.fill(x + 3, y, x + 4, y + 6, c);
        g.fill(x + 9, y, x + 10, y + 6, c);
        g.fill(x, y + 6, x + 4, y + 7, c);
        g.fill(x + 9, y + 6, x + 13, y + 7, c);
        for (int k = 0; k < 6; k++) {
            g.fill(x + k, y + 7 + k, x + k + 1, y + 8 + k, c);
            g.fill(x + 12 - k, y + 7 + k, x + 13 - k, y + 8 + k, c);
        }
        for (int k = 0; k < level; k++) {
            // Centres the bars around x + 6 at 2-unit spacing; level 3 gives offsets -2, 0 and 2.
            int cx = x + 6 + (k * 2 - (level - 1));
            g.fill(cx, y + 2, cx + 1, y + 8, c);
        }
    }
}
