/*
 * Runs a fixer call on the client as a state machine held in static fields, so only one call can
 * be live at a time. incoming() starts the RING phase with the payload's subtitle lines, and
 * accept() and decline() answer it. tick() advances the counters and moves through NONE, RING,
 * TALK, END and back to NONE. render() draws what the current phase needs. A ring that is declined
 * or times out, and a talk that plays to its end, both close through finish(), which tells the
 * server whether the call was taken. A separate toast countdown runs whatever the phase.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.CpSounds;
import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.entity.Fixer;
import dev.ixleto.cyberware.entity.ModEntities;
import dev.ixleto.cyberware.network.FixerCallEndPayload;
import dev.ixleto.cyberware.network.FixerCallPayload;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Звонок фиксера: окно входящего вызова с клавишами на приём/сброс,
 * анимированный голо-портрет, субтитры и тост о новом сообщении.
 */
public final class FixerCallHud {
    /**
     * Colours are ARGB; PANEL's alpha byte below FF makes the panels translucent.
     */
    private static final int CYAN = 0xFF5CF4FF;
    private static final int CYAN_DIM = 0xFF226068;
    private static final int RED = 0xFFFF4D5E;
    private static final int RED_TEXT = 0xFFFF6060;
    private static final int WHITE = 0xFFECE8E4;
    private static final int GREY = 0xFF968288;
    private static final int PANEL = 0xD80E080E;

    /**
     * At 20 ticks per second an unanswered ring lasts 15 s, and the ended frame stays for 1.5 s.
     */
    private static final int RING_TICKS = 300;
    private static final int END_TICKS = 30;
    /** Длительность тоста «Новое сообщение» в тиках. */
    private static final int TOAST_TICKS = 140;

    /**
     * NONE draws nothing, RING shows the incoming panel, TALK shows portrait and subtitles, END
     * shows the ended frame until finish().
     */
    private enum Phase { NONE, RING, TALK, END }

    private static Phase phase = Phase.NONE;
    /**
     * Subtitle lines from the last incoming payload; they are kept after the call ends.
     */
    private static List<Component> lines = List.of();
    /**
     * Index into lines during TALK; tick() and render() both call lines.get(line), and it only
     * reaches lines.size() at the moment the phase switches to END.
     */
    private static int line;
    /**
     * Ticks spent in the current phase, or in the current subtitle line during TALK.
     */
    private static int ticks;
    /** Время разговора в тиках. */
    private static int talkTicks;
    /**
     * The playing ring sound, kept so stopRing() can cut it off on accept, decline, timeout or
     * reset.
     */
    private static SimpleSoundInstance ring;

    /** Остаток времени показа тоста «Новое сообщение». */
    private static int toast;

    // сущность для голо-портрета, создаётся лениво
    private static Fixer portrait;
    /**
     * Fixed id set on the portrait entity after it is created.
     */
    private static final int PORTRAIT_ID = -77_000;
    /**
     * Set once model() throws; nothing in this class clears it, so the portrait stays off until
     * the class is reloaded.
     */
    private static boolean portraitBroken;

    private FixerCallHud() {}

    /**
     * Resetting ticks to 0 makes tick() start the ring sound on its next pass, when ticks becomes
     * 1.
     */
    public static void incoming(FixerCallPayload payload) {
        lines = payload.lines();
        phase = Phase.RING;
        ticks = 0;
    }

    /** Пришло сообщение (не звонок) — всплывает тост с подсказкой. */
    public static void notifyMessage() {
        // Setting the countdown back to full also restarts the slide-in, because toast() measures
        // elapsed time as TOAST_TICKS minus toast.
        toast = TOAST_TICKS;
        play(CpSounds.PHONE_SMS, 0.8f);
    }

    public static void hideToast() {
        toast = 0;
    }

    /**
     * Clearing line, ticks and talkTicks gives the first subtitle its full time and starts the
     * call clock at 00:00.
     */
    public static void accept() {
        if (phase != Phase.RING) return; // нет входящего звонка
        phase = Phase.TALK;
        line = 0;
        ticks = 0;
        talkTicks = 0;
        stopRing();
        play(CpSounds.PHONE_ACCEPT, 0.8f);
    }

    /**
     * Does nothing outside RING; finish(false) reports the call as declined.
     */
    public static void decline() {
        if (phase == Phase.RING) {
            finish(false);
            play(CpSounds.PHONE_DECLINE, 0.8f);
        }
    }

    /**
     * Drops the call without telling the server, and forgets the portrait so model() builds a new
     * one; lines and portraitBroken stay as they are.
     */
    public static void reset() {
        phase = Phase.NONE;
        stopRing();
        toast = 0;
        portrait = null;
    }

    /**
     * The end payload is sent only when the server accepts that channel, so the local state still
     * resets on a server that lacks it.
     */
    private static void finish(boolean accepted) {
        phase = Phase.NONE;
        stopRing();
        if (ClientPlayNetworking.canSend(FixerCallEndPayload.TYPE)) {
            ClientPlayNetworking.send(new FixerCallEndPayload(accepted));
        }
    }

    /**
     * Each subtitle lasts 40 ticks plus 2 per character, clamped to 70..160. For example, 20
     * characters gives 80 ticks, 5 gives 50 which is raised to 70, and 80 gives 200 which is
     * capped at 160.
     */
    private static int lineTicks(Component text) {
        return Mth.clamp(40 + text.getString().length() * 2, 70, 160);
    }

    // --- тики/звук ---

    public static void tick(Minecraft mc) {
        // The toast counts down before the phase check, so it expires even when no call is
        // running.
        if (toast > 0) toast--;
        // With no player, the call timers pause.
        if (phase == Phase.NONE || mc.player == null) return;
        ticks++;
        switch (phase) {
            case RING -> {
                if (ticks == 1) {
                    ring = SimpleSoundInstance.forUI(CpSounds.PHONE_RING, 1f, 0.8f);
                    mc.getSoundManager().play(ring);
                }
                // After RING_TICKS the call ends as not accepted, just as a decline does.
                if (ticks >= RING_TICKS) finish(false); // не ответил — звонок сброшен
            }
            case TALK -> {
                // talkTicks keeps running across lines and drives the clock and the portrait
                // animation, while ticks restarts for each line.
                talkTicks++;
                if (ticks >= lineTicks(lines.get(line))) {
                    ticks = 0;
                    // After the last line, line equals lines.size(). This is harmless because END
                    // never reads lines.
                    if (++line >= lines.size()) {
                        phase = Phase.END;
                        play(CpSounds.PHONE_END, 0.8f);
                    }
                }
            }
            case END -> {
                // The frame stays for END_TICKS, then the call is reported as accepted.
                if (ticks >= END_TICKS) finish(true);
            }
            default -> {}
        }
    }

    /**
     * forUI takes pitch then volume, so every one-shot here plays at normal pitch with the given
     * volume.
     */
    private static void play(SoundEvent sound, float volume) {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(sound, 1f, volume));
    }

    private static void stopRing() {
        if (ring != null) {
            Minecraft.getInstance().getSoundManager().stop(ring);
            ring = null;
        }
    }

    // --- рендер ---

    public static void render(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        Font font = mc.font;
        // pt smooths the toast slide and the portrait animation between ticks.
        float pt = deltaTracker.getGameTimeDeltaPartialTick(true);
        switch (phase) {
            case RING -> ring(g, font);
            case TALK -> {
                frame(g, font, mc, pt);
                subtitle(g, font, lines.get(line));
            }
            case END -> frame(g, font, mc, pt);
            default -> {}
        }
        // The toast is drawn after the call UI, so it lies on top in any phase.
        if (toast > 0) toast(g, font, pt);
    }

    private static void ring(GuiGraphicsExtractor g, Font font) {
        Component name = Component.translatable("entity.cyberware.fixer");
        Component keys =
                Component
                        .translatable("cyberware.comms.accept",
                                CyberwareClient.callAcceptKey().getTranslatedKeyMessage())
                        .append("   ")
                        .append(Component
                                .translatable("cyberware.comms.decline",
                                        CyberwareClient.callDeclineKey().getTranslatedKeyMessage()));
        int x = 10, y = 12;
        // The panel widens to fit the key hint, 16 px of padding on each side, but is never
        // narrower than 150.
        int w = Math.max(150, font.width(keys) + 32), h = 38;
        g.fill(x, y, x + w, y + h, PANEL);
        g.fill(x, y, x + 2, y + h, CYAN);
        // ticks / 10 % 2 switches the icon colour every 10 ticks, so it blinks twice a second.
        phoneIcon(g, x + 9, y + 9, ticks / 10 % 2 == 0 ? CYAN : CYAN_DIM);
        g.text(font, Component.translatable("cyberware.comms.incoming"),
                x + 26, y + 5, CYAN, false);
        g.text(font, name, x + 26, y + 15, RED_TEXT, false);
        g.text(font, keys, x + 26, y + 26, GREY, false);
    }

    private static void phoneIcon(GuiGraphicsExtractor g, int x, int y, int col) {
        g.outline(x, y, 8, 14, col);
        g.fill(x + 2, y + 2, x + 6, y + 8, col);
        g.fill(x + 3, y + 10, x + 5, y + 12, col);
    }

    /**
     * Draws an 84 px square scene under the fixer's name. Depending on the phase it holds the live
     * portrait with tint and scanlines, or a centred ended caption. A red bracket frame and the
     * elapsed call time below finish the view.
     */
    private static void frame(GuiGraphicsExtractor g, Font font, Minecraft mc, float pt) {
        int x = 12, y = 22, sz = 84;
        phoneIcon(g, x, y - 16, CYAN);
        g.text(font,
                Component.translatable("entity.cyberware.fixer")
                        .getString().toUpperCase(Locale.ROOT),
                x + 12, y - 12, RED_TEXT, true);

        // тёмная «холо-сцена»
        g.fill(x, y, x + sz, y + sz, 0xE0081016);
        boolean ended = phase == Phase.END;
        if (!ended) {
            // A failure disables the portrait and is logged once; the tint and scanlines below
            // still draw over the empty scene.
            if (!portraitBroken) {
                try {
                    model(g, mc, x + 2, y + 2, x + sz - 2, y + sz - 2, pt);
                } catch (RuntimeException e) {
                    portraitBroken = true;
                    Cyberware.LOGGER.error("Портрет Регины в звонке не рисуется", e);
                }
            }
            g.fill(x + 2, y + 2, x + sz - 2, y + sz - 2, 0x1A40C0D0); // тонировка холо-проекции
            // A dark 1 px line on every second row gives the scanline look.
            for (int sy = y + 2; sy < y + sz - 2; sy += 2) g.fill(x + 2, sy, x + sz - 2, sy + 1, 0x30000000);
            // редкий синхро-сбой
            int glitch = (talkTicks * 7) % 97;
            if (glitch < 3) {
                int gy = y + 10 + ((talkTicks * 13) % (sz - 20));
                g.fill(x + 2, gy, x + sz - 2, gy + 2, 0x6040E0F0);
            }
        } else {
            Component t = Component.translatable("cyberware.comms.ended");
            g.text(font, t, x + (sz - font.width(t)) / 2, y + sz / 2 - 4, CYAN_DIM, false);
        }
        // рамка и уголки
        g.outline(x, y, sz, sz, CYAN_DIM);
        // Eight 1 px strips, 8 px long, form a red bracket at each corner over the dim outline.
        int c = 8;
        g.fill(x, y, x + c, y + 1, RED);
        g.fill(x, y, x + 1, y + c, RED);
        g.fill(x + sz - c, y, x + sz, y + 1, RED);
        g.fill(x + sz - 1, y, x + sz, y + c, RED);
        g.fill(x, y + sz - 1, x + c, y + sz, RED);
        g.fill(x, y + sz - c, x + 1, y + sz, RED);
        g.fill(x + sz - c, y + sz - 1, x + sz, y + sz, RED);
        g.fill(x + sz - 1, y + sz - c, x + sz, y + sz, RED);

        // 20 ticks per second, so talkTicks 1500 is 75 s and shows as 01:15. talkTicks stops
        // rising in END, so the clock freezes there.
        int secs = talkTicks / 20;
        g.text(font, Component.translatable(
                "cyberware.comms.holocall", String.format("%02d:%02d", secs / 60, secs % 60)),
                x, y + sz + 3, CYAN_DIM, false);
    }

    /**
     * Creates the fixer entity lazily and again when the level changes; a null from create() just
     * skips the frame. Its render state is built at partial tick 1, then stripped of shadow,
     * outline and name tag. Age and rotations are replaced with values from talkTicks, so the pose
     * is set here and not by the entity.
     */
    private static void model(GuiGraphicsExtractor g, Minecraft mc, int x0, int y0, int x1, int y1, float pt) {
        ClientLevel level = mc.level;
        if (level == null) return;
        if (portrait == null || portrait.level() != level) {
            portrait = ModEntities.FIXER
                    .create(level, EntitySpawnReason.LOAD);
            if (portrait == null) return;
            portrait.setId(PORTRAIT_ID);
        }
        EntityRenderDispatcher dispatcher =
                mc.getEntityRenderDispatcher();
        EntityRenderer<? super LivingEntity, ?> renderer =
                dispatcher.getRenderer(portrait);
        EntityRenderState state =
                renderer.createRenderState(portrait, 1f);
        state.shadowPieces.clear();
        // голограмма: без контура и без таблички
        state.outlineColor = 0;
        state.nameTag = null;
        // лёгкое покачивание во время разговора
        float time = talkTicks + pt;
        state.ageInTicks = time;
        if (state instanceof LivingEntityRenderState livingState) {
            // The head swings about ±8 degrees over about 126 ticks and the body follows at 0.4 of
            // that around 180. Pitch moves between -6 and 2.
            float sway = Mth.sin(time * 0.05f) * 8f;
            livingState.bodyRot = 180f + sway * 0.4f;
            livingState.yRot = sway;
            livingState.xRot = Mth.sin(time * 0.037f) * 4f - 2f;
            livingState.scale = 1f;
        }
        // The box height, 80 px for the 84 px scene, is used as the scale. The Z turn by π
        // combines with the camera tilt of about 5 degrees, and the same camera is passed
        // separately to g.entity.
        float size = (y1 - y0) / 1.0f;
        Quaternionf rotation = new Quaternionf().rotateZ(Mth.PI);
        Quaternionf camera = new Quaternionf().rotateX(-0.08726646f); // ~5 градусов сверху
        rotation.mul(camera);
        g.entity(state, size, new Vector3f(0.0f, 1.45f, 0.0f), rotation, camera, x0, y0, x1, y1);
    }

    /**
     * The speaker name and line wrap at 320 px and are centred on the widest row. The box bottom
     * stays 52 px above the screen bottom and it grows upward by 10 px for each wrapped row.
     */
    private static void subtitle(GuiGraphicsExtractor g, Font font, Component text) {
        Component full = Component
                .translatable("entity.cyberware.fixer").withColor(0xFF6060)
                .append(Component.literal(": ").withColor(0xFF6060))
                .append(text.copy().withColor(0xECE8E4));
        List<FormattedCharSequence> split = font.split(full, 320);
        int w = 0;
        for (FormattedCharSequence s : split) w = Math.max(w, font.width(s));
        int lineH = 10;
        int bottom = g.guiHeight() - 52;
        int top = bottom - split.size() * lineH;
        int cx = g.guiWidth() / 2;
        g.fill(cx - w / 2 - 6, top - 4, cx + w / 2 + 6, bottom + 2, 0xB80E0A10);
        for (int i = 0; i < split.size(); i++) {
            g.text(font, split.get(i), cx - w / 2, top + i * lineH, WHITE, true);
        }
    }

    /**
     * The toast slides in over its first 6 ticks and out over its last 6, with slide = min(1,
     * min(shown, remaining) / 6). With w = 150, slide 0 gives x = -150, fully off screen, 0.5
     * gives x = -71, and 1 gives x = 8.
     */
    private static void toast(GuiGraphicsExtractor g, Font font, float pt) {
        Component read = Component
                .translatable("cyberware.comms.read", CyberwareClient.messagesKey().getTranslatedKeyMessage());
        int w = Math.max(150, font.width(read) + 34), h = 34;
        float shown = (TOAST_TICKS - toast) + pt;
        float slide = Math.min(1f, Math.min(shown, toast + pt) / 6f);
        int x = (int) (8 - (w + 8) * (1f - slide));
        int y = g.guiHeight() * 42 / 100;
        g.fill(x, y, x + w, y + h, PANEL);
        g.fill(x, y, x + 2, y + h, CYAN);
        envelope(g, x + 8, y + 7, CYAN);
        g.text(font, Component.translatable("cyberware.comms.new_message"),
                x + 24, y + 5, CYAN, false);
        g.text(font, Component.translatable("entity.cyberware.fixer"),
                x + 24, y + 15, WHITE, false);
        g.text(font, read, x + 24, y + 24, GREY, false);
    }

    /** Конверт 11×8 — иконка мессенджера и тоста. */
    public static void envelope(GuiGraphicsExtractor g, int x, int y, int col) {
        g.outline(x, y, 11, 8, col);
        // Two diagonals of four 1 px dots run from the top corners toward the middle and form the
        // flap.
        for (int i = 0; i < 4; i++) { // клапан
            g.fill(x + 1 + i, y + 1 + i, x + 2 + i, y + 2 + i, col);
            g.fill(x + 9 - i, y + 1 + i, x + 10 - i, y + 2 + i, col);
        }
    }
}
