package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.CpSounds;
import dev.ixleto.cyberware.Cyberware;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * CYBERWARE death screen — three acts:
 *
 * <p>1. GLITCH — a tiled mesh overlay, random noise bands and flying shards,
 *    fading to black at the end;
 * 2. SYSTEM — a dark gradient backdrop with an attention triangle, a critical
 *    label, error log lines and a filling vitals bar;
 * 3. DEAD — a red skull, the title, the death cause, small flavour readouts
 *    and the menu buttons fading in.
 *
 * <p>{@code DeathScreen} is an {@code AbstractContainerEventHandler}, so buttons
 * built with {@code addRenderableWidget} receive input automatically — only
 * rendering is replaced; the button state is refreshed from {@link #tick()}
 * and every frame.
 */
public class CyberDeathScreen extends DeathScreen {
    private static final Identifier SKULL = Cyberware.id("textures/gui/death/skull.png");
    private static final Identifier ATTENTION = Cyberware.id("textures/gui/death/attention.png");
    private static final Identifier MESH = Cyberware.id("textures/gui/death/mesh.png");
    private static final Identifier VIGNETTE = Cyberware.id("textures/gui/death/vignette.png");
    /**
     * Sizes of the skull and attention textures in pixels. The blits pass them as both the source
     * region and the full texture size, so each draws the whole image scaled to the target
     * rectangle.
     */
    private static final int SKULL_W = 87;
    private static final int SKULL_H = 99;
    private static final int ATT_W = 48;
    private static final int ATT_H = 50;

    // --- act 1: glitch ---
    private static final long GLITCH_END = 2400;
    // --- act 2: system error ---
    private static final long WARN_END = 3600;
    // --- act 3: dead ---
    private static final long TITLE_IN = 600;
    /**
     * Measured from the moment of death, like the act boundaries. The menu starts fading 400 ms
     * into act 3 (4000 - 3600) and is fully opaque at 4500 ms.
     */
    private static final long MENU_AT = 4000;
    private static final long MENU_IN = 500;

    /**
     * Wherever this goes through ARGB.color(alpha, RED), the alpha byte is replaced by the
     * computed alpha.
     */
    private static final int RED = 0xFFFF5D56;
    private static final int CYAN = 0xFF5EF6FF;

    private final @Nullable Component cause;
    private final boolean hardcore;
    private final LocalPlayer player;
    private final long diedAt;
    private final List<CyberMenuButton> buttons = new ArrayList<>();
    private final String[] numbers = new String[160];
    /**
     * Low 16 bits hold a position from 0 to 9999 in ten-thousandths of the width. The bits from 16
     * up hold an alpha from 4 to 12.
     */
    private final int[] streaks = new int[40]; // packed: alpha << 16 | x
    private boolean pressed;
    private @Nullable SimpleSoundInstance deathSound;
    private @Nullable SimpleSoundInstance jingle;

    public CyberDeathScreen(@Nullable Component cause, boolean hardcore, LocalPlayer player) {
        super(cause, hardcore, player);
        // All act timing is wall-clock time since construction, so it does not depend on frame
        // rate or tick rate. Re-running init on resize does not restart the sequence.
        this.diedAt = Util.getMillis();
        this.cause = cause;
        this.hardcore = hardcore;
        this.player = player;
        Random r = new Random();
        // Rolled once per screen so the digit columns stay the same on every frame. Filled entries
        // look like "0.0042".
        for (int i = 0; i < numbers.length; i++) {
            // sparse digits: some entries stay empty
            numbers[i] = r.nextFloat() < 0.15f ? "" : String.format("0.%04d", r.nextInt(10000));
        }
        for (int i = 0; i < streaks.length; i++) {
            // Example: 5000 | (7 << 16) gives a line at mid-width with alpha 7.
            streaks[i] = r.nextInt(10000) | ((4 + r.nextInt(9)) << 16);
        }
    }

    @Override
    protected void init() {
        // init can run again (for example on resize), so the list is rebuilt to hold only the
        // widgets added below.
        buttons.clear();
        int x = 60;
        int y = this.height / 2 + 6;
        var respawn = Component.translatable(this.hardcore ? "deathScreen.spectate" : "deathScreen.respawn");
        // pressed is set first so updateButtons disables both buttons. Sounds are stopped before
        // the respawn request.
        buttons.add(addRenderableWidget(new CyberMenuButton(this.font, x, y, 1.5f, respawn, () -> {
            this.pressed = true;
            stopSounds();
            this.player.respawn();
        })));
        buttons.add(addRenderableWidget(new CyberMenuButton(this.font, x, y + 20, 1.5f,
                Component.translatable("deathScreen.titleScreen"),
                () -> this.minecraft.getReportingContext().draftReportHandled(this.minecraft, this, this::exitToTitle, true))));
        // Apply the fade state now, so the buttons are neither visible nor clickable before the
        // first tick.
        updateButtons();
    }

    private void updateButtons() {
        // Negative until MENU_AT, which clamps k to 0. Example: 4250 ms after death gives k = 0.5.
        long elapsed = Util.getMillis() - this.diedAt - MENU_AT;
        float k = Mth.clamp(elapsed / (float) MENU_IN, 0f, 1f);
        for (CyberMenuButton b : this.buttons) {
            b.setAlpha(k);
            // clickable only once fully faded in and before a respawn was pressed
            b.active = k >= 1f && !this.pressed;
            b.visible = k > 0f;
        }
    }

    private void exitToTitle() {
        // Hardcore skips the confirmation and quits straight away.
        if (this.hardcore) {
            quit();
            return;
        }
        ConfirmScreen confirm = new DeathScreen.TitleConfirmScreen(result -> {
            if (result) {
                quit();
            } else {
                stopSounds();
                this.player.respawn();
                this.minecraft.gui.setScreen(null);
            }
        }, Component.translatable("deathScreen.quit.confirm"), CommonComponents.EMPTY,
                Component.translatable("deathScreen.titleScreen"), Component.translatable("deathScreen.respawn"));
        this.minecraft.gui.setScreen(confirm);
        // Keeps the dialog buttons inactive for 20 ticks, so a click that is still held does not
        // confirm at once.
        confirm.setDelay(20);
    }

    private void quit() {
        stopSounds();
        // The level can already be null here, so disconnect only when one exists.
        if (this.minecraft.level != null) {
            this.minecraft.level.disconnect(ClientLevel.DEFAULT_QUIT_MESSAGE);
        }
        this.minecraft.disconnectWithSavingScreen();
        this.minecraft.gui.setScreen(new TitleScreen());
    }

    @Override
    public void tick() {
        updateButtons();
        long t = Util.getMillis() - this.diedAt;
        // The death sound starts on the first tick and only once. The jingle starts on the first
        // tick at or after GLITCH_END, so it can lag the visual handoff by up to one tick.
        if (this.deathSound == null) {
            this.deathSound = SimpleSoundInstance.forUI(CpSounds.DEATH, 1.0F, 0.9F);
            this.minecraft.getSoundManager().play(this.deathSound);
        }
        if (this.jingle == null && t >= GLITCH_END) {
            this.jingle = SimpleSoundInstance.forUI(CpSounds.DEATH_FLATLINED, 1.0F, 0.9F);
            this.minecraft.getSoundManager().play(this.jingle);
        }
    }

    /**
     * Either sound may not exist yet, for example when leaving before the jingle has started.
     */
    private void stopSounds() {
        if (this.deathSound != null) {
            this.minecraft.getSoundManager().stop(this.deathSound);
        }
        if (this.jingle != null) {
            this.minecraft.getSoundManager().stop(this.jingle);
        }
    }

    /**
     * Left empty so the vanilla background is not drawn under the custom acts.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Timeline: 0–2400 ms glitch, 2400–3600 ms warning, then dead.
        long t = Util.getMillis() - this.diedAt;
        // Also refreshed per frame so the fade is smoother than the 20 Hz tick.
        updateButtons();
        if (t < GLITCH_END) {
            drawGlitch(g, t);
            // drawGlitch draws its own scanlines, so returning here avoids stacking a second
            // layer.
            return;
        }
        // --- system takes over ---
        drawSystemBackground(g);
        if (t < WARN_END) {
            drawWarning(g, t - GLITCH_END);
        } else {
            drawDead(g, t - WARN_END);
            // menu buttons fade in (alpha is driven by updateButtons())
            for (CyberMenuButton child : this.buttons) {
                // super is not called, so the widgets are drawn only here, and therefore only
                // during act 3.
                child.extractRenderState(g, mouseX, mouseY, partialTick);
            }
        }
        scanlines(g, 0x1A000000);
    }

    // ------------------------------------------------------------------
    // act 1: the GUI shatters (mesh + noise bands + shards)
    // ------------------------------------------------------------------
    private void drawGlitch(GuiGraphicsExtractor g, long t) {
        // Goes from 0 to 1 across act 1.
        float k = t / (float) GLITCH_END;

        // backdrop fades in to a translucent dark teal tint
        g.fill(0, 0, this.width, this.height, ARGB.color(Math.round(150 * Math.min(1f, k * 1.6f)), 0x145050));

        // tiled 128px mesh overlay, growing stronger over time
        int meshAlpha = Math.round(160 * k);
        // 128 px tiles starting at the origin. The last row and column may overhang the edge.
        for (int y = 0; y < this.height; y += 128) {
            for (int x = 0; x < this.width; x += 128) {
                g.blit(RenderPipelines.GUI_TEXTURED, MESH, x, y, 0f, 0f, 128, 128, 128, 128, ARGB.color(meshAlpha, 0xFFFFFF));
            }
        }

        // random coloured noise bands, reseeded every 83 ms
        Random r = new Random(t / 83);
        // Between 3 and 13 bands, growing as the act progresses.
        int bands = 3 + Math.round(10 * k);
        for (int i = 0; i < bands; i++) {
            int y = r.nextInt(this.height);
            int h = 1 + r.nextInt(5);
            // Left edge ranges from -40 to width/2 - 1, so some bands start off-screen.
            int x0 = r.nextInt(this.width / 2 + 40) - 40;
            int color = switch (r.nextInt(3)) {
                case 0 -> 0xAA000000;
                case 1 -> 0x463CDCD2;
                default -> 0x32FF3C46;
            };
            // Each band is 80 to 80 + width - 1 px wide.
            g.fill(x0, y, x0 + 80 + r.nextInt(this.width), y + h, color);
        }

        // debris shards flying from the centre: the GUI shatters like glass
        drawShards(g, t / 1000f);

        // corners darkening on top of everything (256x144 vignette stretched to GUI res)
        g.blit(RenderPipelines.GUI_TEXTURED, VIGNETTE, 0, 0, 0f, 0f, this.width, this.height, 256, 144, 256, 144,
                ARGB.color(Math.round(255 * Math.min(1f, 0.4f + k)), 0xFFFFFF));

        // near the end the image turns fully black to hand off to the system act
        float black = Mth.clamp(((t - 1700) / 700f), 0f, 1f);
        // The ramp runs from 1700 to 2400 ms. Example: at 2050 ms black is 0.5, which gives alpha
        // 128.
        g.fill(0, 0, this.width, this.height, ARGB.color(Math.round(255 * black), 0));
        scanlines(g, 0x1A000000);
    }

    /**
     * Shard effect: thin slivers spawning at the centre at staggered times and
     * flying outward.
     */
    private void drawShards(GuiGraphicsExtractor g, float sec) {
        Random r = new Random(99); // fixed seed: the same shards every frame
        float cx = this.width / 2f;
        float cy = this.height / 2f;
        int count = 70;
        // Positions depend only on sec, so the same time always gives the same picture.
        for (int i = 0; i < count; i++) {
            float angle = r.nextFloat() * (float) (Math.PI * 2);
            float speed = 0.4f + r.nextFloat() * 0.6f;   // speed factor
            float born = 0.6f + r.nextFloat() * 1.4f;    // spawn time in seconds
            // Skip only after all three random values are drawn. Otherwise every later shard would
            // pick up different parameters.
            if (sec < born) continue;
            // Speed factor 0.4–1.0 gives 104–260 px per second.
            float dist = (sec - born) * speed * 260f;    // px from centre
            // Shards stretch as they travel. Example: 100 px out gives a length of 18 px.
            int len = Math.round(6 + dist * 0.12f);
            g.pose().pushMatrix();
            // Vertical travel is squashed to 0.7, so shards spread in an ellipse.
            g.pose().translate(cx + Mth.cos(angle) * dist, cy + Mth.sin(angle) * dist * 0.7f);
            g.pose().rotate(angle);
            g.fill(-len, 0, 0, 1, 0xC896FFF5); // 1px thick, trailing toward the centre
            g.pose().popMatrix();
        }
    }

    // ------------------------------------------------------------------
    // acts 2+3: system background and panels
    // ------------------------------------------------------------------
    private void drawSystemBackground(GuiGraphicsExtractor g) {
        // dark backdrop: deep red at the top fading to a near-black blue
        g.fillGradient(0, 0, this.width, this.height, 0xFF2A0A14, 0xFF0A121E);

        // static columns: faint 1px vertical lines at the packed positions
        for (int s : this.streaks) {
            // Scaled from 0–9999 onto the width. Example: 2500 at width 480 gives x = 120. The
            // multiply happens before the divide so small positions are not lost.
            int x = (s & 0xFFFF) * this.width / 10000;
            // The high bits are the alpha, from 4 to 12.
            g.fill(x, 0, x + 1, this.height, ARGB.color(s >> 16, 0xFF505A));
        }
    }

    /**
     * Warning layer: a red ATTENTION triangle, a critical label, error-log
     * lines at small scale, and a framed vitals bar whose fill grows until the
     * handoff to the final screen.
     */
    private void drawWarning(GuiGraphicsExtractor g, long t) {
        // The window lasts 1200 ms.
        float k = t / (float) (WARN_END - GLITCH_END); // 0..1 across the window
        int cx = this.width / 2;
        int cy = this.height / 2;
        // attention triangle, scaled down to 32x32
        int aw = 32, ah = 32;
        // The 48x50 texture is squeezed into 32x32 and tinted RED at alpha 200.
        g.blit(RenderPipelines.GUI_TEXTURED, ATTENTION, cx - aw / 2, cy - 62, 0f, 0f, aw, ah, ATT_W, ATT_H, ATT_W, ATT_H,
                0xC8FF5D56);

        // label under the triangle: red band + critical text
        if (k > 0.15f) {
            // Appears 180 ms into the act (0.15 × 1200).
            g.fill(cx - 65, cy - 32, cx + 65, cy - 23, 0xC8C83232);
            smallText(g, Component.translatable("cyberware.death.critical"), cx, cy - 30, 0xFF3C0A0E, 0.7f, true);
        }

        // error log lines appear (small scale)
        if (k > 0.3f) {
            String[] lines = {
                    "ERR 0x0000FF2A  BIOMON: SIGNAL LOST",
                    "VITALS 0 / 0   CORTEX DUMP ...",
                    "REBOOT: N/A"};
            for (int i = 0; i < lines.length; i++) {
                smallText(g, Component.literal(lines[i]), cx - 72, cy - 18 + i * 5, 0xA0FF5050, 0.5f, false);
            }
        }

        // vitals bar: framed box whose red fill grows over time
        int bx = cx - 75, by = cy + 2, bw = 150, bh = 12;
        // Four 1 px edges frame a 150 × 14 box.
        g.fill(bx, by, bx + bw, by + 1, 0x96FF5050);
        g.fill(bx, by + bh + 1, bx + bw, by + bh + 2, 0x96FF5050);
        g.fill(bx, by, bx + 1, by + bh + 2, 0x96FF5050);
        g.fill(bx + bw - 1, by, bx + bw, by + bh + 2, 0x96FF5050);
        // Fills between k = 0.25 and 0.95, that is 300 to 1140 ms, so it is full 60 ms before the
        // handoff.
        float vitals = Mth.clamp((k - 0.25f) / 0.7f, 0f, 1f);
        // At most 96 px, starting 27 px inside the frame.
        int fill = Math.round(96 * vitals);
        g.fill(bx + 27, by + 4, bx + 27 + fill, by + bh - 2, 0xD2D23C3C);
    }

    private void drawDead(GuiGraphicsExtractor g, long t) {
        // Elements fade in over the first 600 ms of act 3.
        float k = Mth.clamp(t / (float) TITLE_IN, 0f, 1f); // element fade-in

        // faint vertical stripes on the left, fading in and out across the band
        for (int x = 40; x < 200; x += 2) {
            // Ramps up over the first 10 px and down over the last 50 px. Example: x = 180 gives 1
            // × 20/50 = 0.4.
            float a = Math.min(1f, (x - 40) / 10f) * Math.min(1f, (200 - x) / 50f);
            g.fill(x, 0, x + 2, this.height, ARGB.color(Math.round(70 * a), 0x781E28));
        }

        // columns of faint digits
        drawNumbers(g);

        int alpha = Math.round(255 * k);
        // The stripes and digits are already drawn. Everything after this is skipped while it is
        // nearly transparent, the same threshold smallText uses.
        if (alpha < 4) return;
        int cy = this.height / 2;

        // --- red skull with a faint, slightly larger glow copy behind it ---
        int sx = 30, sy = cy - 60, sw = 29, sh = (int) (SKULL_H * (float) sw / SKULL_W);
        // sh = 99 × 29 / 87 = 33. The glow copy is 4 px larger and offset by 2 px, so it stays
        // centred on the skull.
        g.blit(RenderPipelines.GUI_TEXTURED, SKULL, sx - 2, sy - 2, 0f, 0f, sw + 4, sh + 4, SKULL_W, SKULL_H, SKULL_W, SKULL_H,
                ARGB.color(alpha / 4, RED));
        g.blit(RenderPipelines.GUI_TEXTURED, SKULL, sx, sy, 0f, 0f, sw, sh, SKULL_W, SKULL_H, SKULL_W, SKULL_H,
                ARGB.color(alpha, RED));

        // small caption under the skull
        smallText(g, Component.literal("\u30b3\u30fc\u30c7\u30c3\u30af 0.00052"), sx - 4 + 30, sy + sh + 2,
                ARGB.color(alpha * 4 / 5, RED), 0.5f, true);

        // --- title with a faint outline around it ---
        Component title = Component.translatable("cyberware.death.title");
        int tx = 66, ty = cy - 53;
        float ts = 2.0f;
        // Eight offset copies at one sixth of the alpha form the outline behind the main title.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx != 0 || dy != 0) {
                    scaledText(g, title, tx + dx, ty + dy, ts, ARGB.color(alpha / 6, RED), false);
                }
            }
        }
        scaledText(g, title, tx, ty, ts, ARGB.color(alpha, RED), false);

        // cause of death below the title
        if (this.cause != null) {
            // Drawn only when a death message exists.
            g.text(this.font, this.cause, tx + 1, cy - 32, ARGB.color(alpha * 7 / 8, 0xDC8C8C), false);
        }

        // top right: red bar and Russian flavour readout
        int rx = this.width - 18;
        // An 83 px bar ending 18 px from the right edge.
        g.fill(rx - 83, 15, rx, 20, ARGB.color(alpha * 3 / 4, 0xC83232));
        smallText(g, Component.literal("\u041a\u0420\u0418\u0422\u0418\u0427\u0415\u0421\u041a\u0410\u042f \u041e\u0428\u0418\u0411\u041a\u0410 0.0 0002 9 83 XX.00"), rx - 70, 22,
                ARGB.color(alpha * 2 / 3, 0xFF5050), 0.35f, false);
        for (int i = 0; i < 3; i++) {
            smallText(g, Component.literal("00   000 X 0000   0 X000000"), rx - 47, 31 + i * 4,
                    ARGB.color(alpha / 2, 0xFF5050), 0.35f, false);
        }

        // bottom left: Russian subtitle + BIOMON box; at the very bottom right the vanilla score
        int bx = 15;
        int by = this.height - 42;
        smallText(g, Component.literal("\u041a\u0420\u0418\u0422\u0418\u0427\u0415\u0421\u041a\u0410\u042f \u041e\u0428\u0418\u0411\u041a\u0410 \u0421\u0418\u0421\u0422\u0415\u041c\u042b X00302 X 030"),
                bx, by, ARGB.color(alpha * 2 / 3, 0xFF5050), 0.4f, false);
        int boxColor = ARGB.color(alpha * 3 / 5, 0xFF5050);
        g.fill(bx + 5, by + 6, bx + 73, by + 7, boxColor);
        g.fill(bx + 5, by + 12, bx + 73, by + 13, boxColor);
        g.fill(bx + 5, by + 6, bx + 6, by + 13, boxColor);
        g.fill(bx + 72, by + 6, bx + 73, by + 13, boxColor);
        smallText(g, Component.literal("BIOMON: 0493/000291"), bx + 7, by + 8,
                ARGB.color(alpha * 2 / 3, 0xFF5050), 0.4f, false);

        Component score = Component.translatable("cyberware.death.score", this.player.getScore());
        g.text(this.font, score, this.width - 12 - this.font.width(score), this.height - 16,
                ARGB.color(alpha * 7 / 8, RED), true);
    }

    /** Columns of translucent digits placed relative to a 640x360 layout. */
    private void drawNumbers(GuiGraphicsExtractor g) {
        // { x, startY, count } in background (640x360) coordinates
        int[][] cols = {{230, 158, 24}, {265, 158, 22}, {480, 58, 30}, {515, 58, 28}, {548, 180, 8}};
        // Maps the 640x360 layout onto the current GUI size. Example: width 480 gives 0.75, so
        // column x 480 lands at 360.
        float sx = this.width / 640f;
        float sy = this.height / 360f;
        int n = 0;
        for (int[] c : cols) {
            // n carries across columns, so each column takes the next entries in order. The array
            // length caps the total number of rows.
            for (int row = 0; row < c[2] && n < this.numbers.length; row++, n++) {
                int y = Math.round(c[1] * sy) + row * 5; // 5px line spacing
                // Rows that would fall within 4 px of the bottom are skipped.
                if (y < this.height - 4) {
                    smallText(g, Component.literal(this.numbers[n]), Math.round(c[0] * sx), y, 0x28FF4646, 0.5f, false);
                }
            }
        }
    }

    private void smallText(GuiGraphicsExtractor g, Component text, int x, int y, int color, float scale, boolean centered) {
        // Skips nearly invisible text.
        if (ARGB.alpha(color) < 4) return;
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        // The centring offset is applied after the scale, so it is in unscaled font units and
        // centres correctly at any scale.
        g.text(this.font, text, centered ? -this.font.width(text) / 2 : 0, 0, color, false);
        g.pose().popMatrix();
    }

    private void scaledText(GuiGraphicsExtractor g, Component text, int x, int y, float scale, int color, boolean shadow) {
        if (ARGB.alpha(color) < 4) return;
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        g.text(this.font, text, 0, 0, color, shadow);
        g.pose().popMatrix();
    }

    private void scanlines(GuiGraphicsExtractor g, int color) {
        // One dark line every 3 px.
        for (int y = 0; y < this.height; y += 3) {
            g.fill(0, y, this.width, y + 1, color);
        }
    }
}
