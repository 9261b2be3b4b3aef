package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.CpSounds;
import dev.ixleto.cyberware.implant.ArmImplants;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Client-side arm animation state per entity: keyframed poses evaluated per
 * render from the tick at which a move started, plus the swing and landing
 * sounds of other players.
 */
public final class ArmAnims {
    /**
     * Pose component layout: [mode.0, kp.0, kp.1, kp.2]. An arm that pose() leaves untouched stays
     * all zeros, which reads as POSE_NONE.
     */
    private ArmAnims() {}

    // Pose component layout: [mode.0, kp.0, kp.1, kp.2].
    public static final int POSE_NONE = 0;
    public static final int POSE_ABS = 1;
    public static final int POSE_ADD = 2;
    public static final int POSE_AIM = 3;

    // ==== keyframe sets ====
    // Arrays of [t, kp.0..2].

    /** Cuts for moves 0..2; t runs over CUT_TICKS scaled to the last key. */
    private static final float[][][] CUTS = {
        { {0f,0f,0f,0f}, {0.22f,-2.7f,0.5f,0.35f}, {0.36f,-2.2f,0.0f,0.10f}, {0.50f,-0.8f,-0.9f,-0.2f}, {0.68f,-0.6f,-1.0f,-0.25f} },
        { {0f,0f,0f,0f}, {0.22f,-1.5f,1.2f,0.10f}, {0.36f,-1.6f,0.4f,0.00f}, {0.50f,-1.5f,-0.9f,-0.10f}, {0.68f,-1.45f,-1.05f,-0.1f} },
        { {0f,0f,0f,0f}, {0.22f,-0.3f,-0.7f,-0.2f}, {0.36f,-0.9f,-0.4f,0.00f}, {0.50f,-2.6f,0.5f,0.30f}, {0.68f,-2.7f,0.55f,0.35f} },
    };

    /** Swings for moves 3..5; t is the fraction of SWING_TICKS times the swing's speed. */
    private static final float[][][] SWINGS = {
        { {0f,0f,0f,0f}, {0.20f,0.4f,0.15f,0.00f}, {0.38f,-1.65f,-0.15f,0f}, {0.48f,-1.55f,-0.12f,0f}, {1.0f,0f,0f,0f} },
        { {0f,0f,0f,0f}, {0.30f,-3.0f,0.1f,0.1f}, {0.45f,-1.0f,-0.2f,0f}, {0.62f,-0.8f,-0.2f,0f}, {1.0f,0f,0f,0f} },
        { {0f,0f,0f,0f}, {0.18f,-1.1f,1.0f,0.2f}, {0.42f,-1.5f,-0.2f,0f}, {0.55f,-1.4f,-1.0f,-0.1f}, {0.70f,-1.35f,-1.0f,-0.1f}, {1.0f,0f,0f,0f} },
    };
    /**
     * Indexed by move - PUNCH. Index 2 also times the whip in model(). At 1.15 a swing ends after
     * 6 / 1.15, about 5.2 ticks.
     */
    private static final float[] SWING_SPEED = {1.0f, 1.0f, 1.15f};

    /** Airborne leap pose. */
    private static final float[] AIR = {-1.3f, 0.35f, 0.20f};
    /** Landing scissor keys (t in ticks, kp.0..2). */
    private static final float[][] SCISSOR = {
        {0f,-1.3f,0.35f,0.20f}, {2.0f,-1.45f,-0.7f,-0.1f}, {3.0f,-1.45f,-0.75f,-0.1f},
    };

    /**
     * A cut plays its keys over 3 ticks and then recovers over 5, so it lasts 8 ticks. The leap's
     * airborne ease-in and the landing scissor also use this span.
     */
    private static final float CUT_TICKS = 3f;
    private static final float RECOVER_TICKS = 5f;
    private static final float SCISSOR_RECOVER = 6f;
    private static final float SWING_TICKS = 6f;
    private static final float PLS_TICKS = 8f;
    private static final float PLS_FAN_TICKS = 11f;
    private static final float UNFOLD_TICKS = 8f;

    // ==== state ====
    private static final class Anim {
        /** Per-hand start tick of the current move. */
        final float[] start = new float[2];
        /** Per-hand move index, -1 for none. */
        final int[] move = {-1, -1};
        /**
         * NaN means no leap is running. A negative landAt means the leaping entity has not landed
         * yet.
         */
        float leapStart = Float.NaN;
        float landAt = -1f;
        float plsStart = Float.NaN;
        boolean plsFan;
        int plsHand;
        boolean ready;
        /**
         * Far in the past, so the first model() call is already fully eased and shows the current
         * ready state without animating.
         */
        float readyAt = -1000f;
        /**
         * The first model() call only records the ready state, so arms seen for the first time
         * don't play an unfold.
         */
        boolean seen;
    }

    /**
     * Keyed by entity id. Entries go when the level is gone or the entity leaves it (see tick).
     */
    private static final Map<Integer, Anim> ANIMS = new HashMap<>();

    private static Anim anim(Entity entity) {
        return ANIMS.computeIfAbsent(entity.getId(), id -> new Anim());
    }

    // ==== starting an animation ====

    /** Starts a move's clock: 6 leap, 7/8 launcher shot/fan, 0..5 arm moves. */
    public static void start(Entity entity, int move, int hand) {
        Anim a = anim(entity);
        // Clocks run in whole ticks; render code adds the partial tick.
        float now = entity.tickCount;
        if (move == ArmImplants.ANIM_LEAP) {
            a.leapStart = now;
            a.landAt = -1f;
        } else if (move == ArmImplants.ANIM_PLS || move == ArmImplants.ANIM_PLS_FAN) {
            a.plsStart = now;
            a.plsFan = move == ArmImplants.ANIM_PLS_FAN;
            a.plsHand = hand;
        } else if (move >= 0 && move <= ArmImplants.ANIM_CLIENT_MAX) {
            // 0 is the main hand and 1 the off hand, matching pose().
            int h = Mth.clamp(hand, 0, 1);
            // A both-arms move drives both hands.
            if (move == ArmSwing.SLAM) {
                a.move[0] = a.move[1] = move;
                a.start[0] = a.start[1] = now;
            } else {
                a.move[h] = move;
                a.start[h] = now;
            }
        }
    }

    /** Another player started this move: start its clock and play its swing sound. */
    public static void onRemote(int entityId, int move, int hand) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Entity entity = mc.level.getEntity(entityId);
        // Only other entities get their clock and sound here.
        if (entity == null || entity == mc.player) return;
        start(entity, move, hand);
        switch (move) {
            // Pitch rises by 0.05 per move number.
            case ArmSwing.KESA, ArmSwing.YOKO, ArmSwing.KIRI_AGE -> sound(entity, CpSounds.MANTIS_SWING, 0.6f, 0.95f + 0.05f * move);
            case ArmSwing.PUNCH -> sound(entity, CpSounds.GORILLA_PUNCH, 0.7f, 1.0f);
            case ArmSwing.SLAM -> sound(entity, CpSounds.GORILLA_SLAM_SWING, 0.9f, 1.0f);
            case ArmSwing.WHIP -> sound(entity, CpSounds.MONOWIRE_WHIP, 0.7f, 1.0f);
            default -> {}
        }
    }

    private static void sound(Entity entity, SoundEvent event, float volume, float pitch) {
        entity.level().playLocalSound(entity.getX(), entity.getEyeY(), entity.getZ(), event, SoundSource.PLAYERS, volume, pitch, true);
    }

    // ==== per-client-tick bookkeeping ====

    /**
     * Drops state of entities that are gone and finds each leaping entity's
     * landing moment so recovery starts at landing.
     */
    public static void tick(Minecraft mc) {
        if (mc.level == null) {
            ANIMS.clear();
            return;
        }
        // Drops the state of entities no longer in the level.
        ANIMS.entrySet().removeIf(entry -> {
            Entity entity = mc.level.getEntity(entry.getKey());
            if (entity == null) return true;
            Anim a = entry.getValue();
            if (!Float.isNaN(a.leapStart) && a.landAt < 0f) {
                float age = entity.tickCount - a.leapStart;
                // Landing needs more than 2 ticks of age, so the ground contact at take-off
                // doesn't count. After 60 ticks the leap lands anyway, so the airborne pose can't
                // persist.
                if ((entity.onGround() && age > 2f) || age > 60f) {
                    a.landAt = entity.tickCount;
                    // The landing sound plays here only for other players.
                    if (entity != mc.player) {
                        sound(entity, CpSounds.MANTIS_LAND, 0.8f, 1.0f);
                    }
                }
            }
            return false;
        });
    }

    // ==== model shaping ====

    /**
     * One player's per-arm pose override: [mode.0, kp.0, kp.1, kp.2] for the
     * right arm at 0 and the left arm at 4. Null when no arm is animated.
     */
    public static float[] pose(Avatar entity, int data, float partial) {
        int impl = ArmImplants.typeOf(data);
        // Entities without animation state get no override, except gorilla arms, whose tremble
        // needs no started move.
        if (impl <= 0 || (!ANIMS.containsKey(entity.getId()) && impl != ArmImplants.TYPE_GORILLA)) return null;
        Anim a = anim(entity);
        float now = entity.tickCount + partial;
        float[] out = new float[8];
        boolean any = false;
        for (HumanoidArm arm : HumanoidArm.values()) {
            // Per arm, the clocks are found by hand: the main arm is hand 0.
            int hand = arm == entity.getMainArm() ? 0 : 1;
            // Mirrors kp.1 and kp.2 for the left arm.
            float sign = arm == HumanoidArm.RIGHT ? 1f : -1f;
            int o = arm == HumanoidArm.RIGHT ? 0 : 4;
            float[] pose = null;
            int mode = POSE_ABS;

            // Priority is leap, then arm move, then launcher aim, then gorilla tremble.
            if (!Float.isNaN(a.leapStart) && impl == ArmImplants.TYPE_MANTIS) pose = leap(a, now);
            if (pose == null && a.move[hand] >= 0) pose = move(a.move[hand], now - a.start[hand]);
            if (pose == null && !Float.isNaN(a.plsStart) && a.plsHand == hand && impl == ArmImplants.TYPE_LAUNCHER) {
                // Aim pose, not mirrored by arm side.
                pose = pls(a, now - a.plsStart, sign);
                mode = POSE_AIM;
            }
            // Charged gorilla arms: tremble additively, stronger with the charge.
            if (pose == null && impl == ArmImplants.TYPE_GORILLA && ArmImplants.isReady(data)) {
                int charge = ArmImplants.value(data);
                if (charge > 0) {
                    // Charge saturates at 5. k = charge/5 and amp = 0.05·k^1.5: charge 5 gives
                    // 0.05, charge 1 gives about 0.009. The base lift is 0.30·k.
                    float k = Math.min(charge, 5) / 5f;
                    float amp = 0.05f * k * (float) Math.sqrt(k);
                    // The left arm is phase-shifted so both arms don't tremble in step.
                    float p = now / 20f + (sign > 0 ? 0f : 0.4f);
                    pose = new float[]{0.30f * k + Mth.sin(p * 91f) * amp, 0f, 0.10f * k + Mth.sin(p * 57f) * amp};
                    mode = POSE_ADD;
                }
            }
            if (pose != null) {
                any = true;
                out[o] = mode;
                out[o + 1] = pose[0];
                // Aim poses are not mirrored here; pls() already applied the sign to its sweep.
                out[o + 2] = mode == POSE_AIM ? pose[1] : sign * pose[1];
                out[o + 3] = mode == POSE_AIM ? pose[2] : sign * pose[2];
            }
        }
        return any ? out : null;
    }

    private static float[] leap(Anim a, float now) {
        // Airborne pose until ground contact (landAt), then scissor and recovery.
        if (a.landAt < 0f || now < a.landAt) {
            float t = smooth((now - a.leapStart) / CUT_TICKS);
            return new float[]{AIR[0] * t, AIR[1] * t, AIR[2] * t};
        }
        float since = now - a.landAt;
        if (since < CUT_TICKS) return keys(SCISSOR, since);
        if (since < CUT_TICKS + SCISSOR_RECOVER) {
            return recover(SCISSOR[SCISSOR.length - 1], (since - CUT_TICKS) / SCISSOR_RECOVER);
        }
        // Ending the leap clears leapStart during rendering, so later frames skip leap().
        a.leapStart = Float.NaN;
        return null;
    }

    private static float[] move(int move, float elapsed) {
        if (elapsed < 0f) return null; // not started yet
        // Moves up to KIRI_AGE index CUTS directly; later moves index SWINGS counted from PUNCH.
        if (move <= ArmSwing.KIRI_AGE) {
            float[][] set = CUTS[move];
            // Elapsed ticks map onto key time: with a last key at 0.68, elapsed 1.5 gives t =
            // 0.34.
            if (elapsed < CUT_TICKS) return keys(set, elapsed / CUT_TICKS * set[set.length - 1][0]);
            float r = (elapsed - CUT_TICKS) / RECOVER_TICKS;
            return r < 1f ? recover(set[set.length - 1], r) : null;
        }
        int swing = move - ArmSwing.PUNCH;
        // For the third swing, elapsed 3 gives r = 3 / 6 × 1.15 = 0.575.
        float r = elapsed / SWING_TICKS * SWING_SPEED[swing];
        return r < 1f ? keys(SWINGS[swing], r) : null;
    }

    /** Recoil bounce at shots + horizontal sweep + fade-in/out: [pry, kp.0, kp.1]. */
    private static float[] pls(Anim a, float elapsed, float sign) {
        float total = a.plsFan ? PLS_FAN_TICKS : PLS_TICKS;
        if (elapsed < 0f || elapsed >= total) return null;
        float kick = 0f;
        // The fan fires at ticks 2..6. Each shot kicks for 1.5 ticks, decaying linearly;
        // overlapping kicks take the larger one.
        for (float shot : (a.plsFan ? new float[]{2f, 3f, 4f, 5f, 6f} : new float[]{2f})) {
            if (elapsed >= shot && elapsed < shot + 1.5f) {
                kick = Math.max(kick, 1f - (elapsed - shot) / 1.5f);
            }
        }
        // The fan sweeps from +0.5 to -0.5 between ticks 2 and 6.
        float sweep = a.plsFan ? sign * Mth.lerp(smooth((elapsed - 2f) / 4f), 0.5f, -0.5f) : 0f;
        // Fades in over the first 1.5 ticks and out over the last 2.
        float fade = Math.min(smooth(elapsed / 1.5f), smooth((total - elapsed) / 2f));
        return new float[]{-0.4f * kick, sweep, fade};
    }

    /** Quadratic Bezier from the swing-end key back to rest. */
    private static float[] recover(float[] end, float r) {
        float t = smooth(r);
        // The rest point is zero, so the third Bezier term drops out and r = 1 returns all zeros.
        // The control point keeps 30% of the end pose and lifts kp.0 by 0.4.
        float[] ctrl = {end[1] * 0.3f + 0.4f, end[2] * 0.3f, end[3] * 0.3f};
        float[] out = new float[3];
        for (int i = 0; i < 3; i++) {
            out[i] = (1 - t) * (1 - t) * end[i + 1] + 2 * t * (1 - t) * ctrl[i];
        }
        return out;
    }

    /**
     * Keys must ascend in t, and a set needs at least two keys. Times past either end hold the
     * nearest key because smooth() clamps.
     */
    private static float[] keys(float[][] set, float t) {
        float[] out = new float[3];
        for (int i = 1; i < set.length; i++) {
            float[] a = set[i - 1];
            float[] b = set[i];
            if (t <= b[0] || i == set.length - 1) {
                float k = smooth((t - a[0]) / (b[0] - a[0]));
                for (int j = 0; j < 3; j++) out[j] = a[j + 1] + (b[j + 1] - a[j + 1]) * k;
                return out;
            }
        }
        return out;
    }

    private static float smooth(float x) {
        x = Mth.clamp(x, 0f, 1f);
        // Smoothstep: 0 → 0, 0.5 → 0.5, 1 → 1. Input is clamped first.
        return x * x * (3f - 2f * x); // ease in-out
    }

    // ==== the [unfold, arcs, right, left] model uniform ====

    /**
     * The model uniform {unfold, arc pattern, right wire, left wire}. unfold
     * eases over UNFOLD_TICKS whenever the ready state flips.
     */
    public static float[] model(Avatar entity, int data, float partial) {
        Anim a = anim(entity);
        float now = entity.tickCount + partial;
        boolean ready = ArmImplants.isReady(data);
        if (!a.seen) {
            a.seen = true;
            a.ready = ready;
        } else if (a.ready != ready) {
            a.ready = ready;
            // The flip is stamped at a whole tick; now includes the partial tick.
            a.readyAt = entity.tickCount;
        }
        float u = Mth.clamp((now - a.readyAt) / UNFOLD_TICKS, 0f, 1f);
        float unfold = ready ? u : 1f - u;

        int impl = ArmImplants.typeOf(data);
        int value = ArmImplants.value(data);
        // Arcs flicker on fully unfolded gorilla arms at full charge.
        float pattern = impl == ArmImplants.TYPE_GORILLA && unfold >= 1f
            && value >= ArmImplants.GORILLA_MAX_CHARGE ? 1 + entity.tickCount / 2 % 2 : 0f;

        float[] out = {unfold, pattern, 0f, 0f};
        if (impl == ArmImplants.TYPE_MONOWIRE && unfold >= 1f) {
            for (HumanoidArm arm : HumanoidArm.values()) {
                int hand = arm == entity.getMainArm() ? 0 : 1;
                // Whip progress on the swing scale, or -1 when this hand isn't whipping.
                float age = a.move[hand] == ArmSwing.WHIP
                    ? (now - a.start[hand]) / SWING_TICKS * SWING_SPEED[2] : -1f;
                out[arm == HumanoidArm.RIGHT ? 2 : 3] = ArmSwing.wireCode(age, value, now, arm == HumanoidArm.RIGHT);
            }
        }
        return out;
    }
}
