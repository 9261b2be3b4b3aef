/*
 * Leaves a fading trail of player snapshots behind every nearby player whose attached mode is the
 * sandevistan mode. Each client tick, tick() drops expired ghosts, then on even game ticks
 * captures a stripped copy of the player's render state whenever the player has moved far enough
 * since their last ghost. Each frame, render() submits every live ghost at its stored world
 * position, with a per-ghost alpha that drops with age and with horizontal closeness to the
 * camera. The public rendering flag and color are set only for the duration of those submits.
 * GHOSTS, LAST and level are shared static state, and all of it is wiped whenever the client level
 * object changes.
 */
package dev.ixleto.cyberware.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ixleto.cyberware.implant.TimeSlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.Vec3;

/**
 * След «сандевистана»: у игрока с активным режимом раз в два тика
 * запоминается снимок состояния рендера модели в его позиции.
 * Призраки затухают за 14 тиков. Поле {@link #rendering} выставлено,
 * пока рисуются призраки, {@link #color} — их ARGB-множитель.
 */
public final class SandevistanGhosts {
    /** Нанизать след раз в сколько тиков. */
    private static final int GHOST_EVERY = 2;
    /** Тиков жизни призрака. */
    private static final int GHOST_LIFE = 14;
    /**
     * Peak opacity of a brand-new ghost seen from far enough away; age and camera distance only
     * scale it down from here.
     */
    private static final float GHOST_ALPHA = 0.7f;
    /** След не стачивается от переминки: минимальный шаг для нового призрака. */
    private static final double MIN_STEP = 0.15;
    /** Ближе этого расстояния (по горизонтали) до камеры след не рисуется... */
    private static final double CAMERA_HIDE = 0.6;
    /** ...и проявляется полностью на этом отрезке дальше. */
    private static final double CAMERA_FADE = 0.8;
    /**
     * Players farther than this many blocks from the local player get no trail; the check compares
     * squared distances, so against 4096.
     */
    private static final double RANGE = 64.0;
    /** Спектр следов (RGB). */
    private static final int[] COLORS = {0xFFD23C, 0xFF8A2E, 0xFF3D4E, 0xFF7FB8};
    /** След в основном белый с оттенком: доля оттенка в смеси. */
    private static final float WHITE_MIX = 0.35f;

    /**
     * One trail frame: the frozen render state, the world position it was captured at, the RGB
     * tint picked from COLORS, and the game tick it was captured on, which drives expiry and
     * fading.
     */
    private record Ghost(AvatarRenderState state, Vec3 pos, int color, long born) {}

    /**
     * Live ghosts, in capture order; tick() appends and prunes, render() only reads.
     */
    private static final List<Ghost> GHOSTS = new ArrayList<>();
    /**
     * Position of each player's most recent ghost, used for the MIN_STEP check; an entry is
     * removed as soon as that player stops qualifying, so the next qualifying tick always starts a
     * ghost.
     */
    private static final Map<UUID, Vec3> LAST = new HashMap<>();
    /**
     * Level the stored ghosts belong to; render() reads its game time, which works because GHOSTS
     * is cleared whenever this field changes, so ghosts only exist while it is non-null.
     */
    private static ClientLevel level;

    /** true, пока рисуются призраки. */
    public static boolean rendering;
    /** ARGB-множитель текущего призрака. */
    public static int color;

    private SandevistanGhosts() {
    }

    /**
     * Builds the trail. It must run once per client tick, because spacing and expiry are counted
     * in game ticks.
     */
    public static void tick(Minecraft client) {
        // Snapshots and positions from a previous world are meaningless in a new one, so leaving
        // or switching worlds empties both collections.
        if (client.level != level) {
            level = client.level;
            GHOSTS.clear();
            LAST.clear();
        }
        if (level == null || client.player == null) {
            return;
        }
        long now = level.getGameTime();
        // Drops ghosts that are 14 or more ticks old; render() also skips those with no remaining
        // life between ticks.
        GHOSTS.removeIf(g -> now - g.born() >= GHOST_LIFE);
        EntityRenderDispatcher dispatcher = client.getEntityRenderDispatcher();
        for (AbstractClientPlayer player : level.players()) {
            UUID id = player.getUUID();
            // Режим 2 — сандевистан.
            boolean sand = player.getAttachedOrElse(TimeSlow.MODE, 0) == TimeSlow.MODE_SANDEVISTAN
                    && !player.isInvisible() && !player.isSpectator()
                    && !(player.distanceToSqr(client.player) > RANGE * RANGE);
            // Forgetting the last position here means a player who re-enters the mode gets a ghost
            // on the very next even tick, whatever their position.
            if (!sand) {
                LAST.remove(id);
                continue;
            }
            Vec3 pos = player.position();
            Vec3 last = LAST.get(id);
            // A ghost is added only on even game ticks, and only if the player is at least 0.15
            // blocks (squared 0.0225) from their previous ghost, so standing still leaves no stack
            // of overlapping copies.
            if (now % GHOST_EVERY != 0
                    || (last != null && last.distanceToSqr(pos) < MIN_STEP * MIN_STEP)) {
                continue;
            }
            // Снимок состояния рендера игрока на текущий момент.
            var raw = dispatcher.extractEntity(player, 1.0f);
            if (!(raw instanceof AvatarRenderState state)) {
                continue;
            }
            // Strips the name tag, score, leash, shadow, fire, outline and red hurt tint, so the
            // ghost draws only the body model.
            state.nameTag = null;
            state.scoreText = null;
            state.leashStates = null;
            state.shadowPieces.clear();
            state.displayFireAnimation = false;
            state.outlineColor = 0;
            state.hasRedOverlay = false;
            // LAST is updated only when a ghost is actually added, so MIN_STEP is measured from
            // the previous ghost and not from the previous tick.
            LAST.put(id, pos);
            // The tint cycles through COLORS every 4 game ticks; for example, at tick 10 the index
            // is 10 / 4 % 4 = 2.
            GHOSTS.add(new Ghost(state, pos, COLORS[(int) (now / 4 % COLORS.length)], now));
        }
    }

    /**
     * Called each frame with the level render context, and submits one entity draw per visible
     * ghost.
     */
    public static void render(LevelRenderContext context) {
        if (GHOSTS.isEmpty()) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        EntityRenderDispatcher dispatcher = client.getEntityRenderDispatcher();
        CameraRenderState camera = context.levelState().cameraRenderState;
        Vec3 cam = camera.pos;
        PoseStack poseStack = context.poseStack();
        float partialTick = client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        long now = level.getGameTime();
        rendering = true;
        try {
            for (Ghost g : GHOSTS) {
                // Remaining life from 1 down to 0, smoothed by partial tick; a ghost born at tick
                // 100 drawn at tick 107 with partial 0.5 gets 1 - 7.5 / 14 ≈ 0.46.
                float t = 1f - (now - g.born() + partialTick) / (float) GHOST_LIFE;
                if (t <= 0f) {
                    continue;
                }
                double dx = g.pos().x - cam.x;
                double dz = g.pos().z - cam.z;
                // Horizontal distance ramp: at 0.6 blocks or less the ghost is hidden, and it
                // reaches full strength at 1.4 blocks; at 1.0 blocks, (1.0 - 0.6) / 0.8 = 0.5, so
                // alpha is 0.7 × life × 0.5.
                double near = (Math.sqrt(dx * dx + dz * dz) - CAMERA_HIDE) / CAMERA_FADE;
                float a = GHOST_ALPHA * t * (float) Math.max(0, Math.min(1, near));
                // Nearly invisible ghosts are skipped instead of being submitted.
                if (a <= 0.01f) {
                    continue;
                }
                // Alpha goes into the top byte; the RGB part blends the ghost's tint with white by
                // WHITE_MIX.
                color = ARGB.color(Math.round(a * 255),
                        ARGB.srgbLerp(WHITE_MIX, g.color(), 0xFFFFFF));
                // Offsets are camera-relative, since the pose stack is already positioned at the
                // camera.
                dispatcher.submit(g.state(), camera,
                        g.pos().x - cam.x, g.pos().y - cam.y, g.pos().z - cam.z,
                        poseStack, context.submitNodeCollector());
            }
        } finally {
            // Reset in finally so an exception during a submit cannot leave the flag stuck on for
            // later rendering.
            rendering = false;
        }
    }
}
