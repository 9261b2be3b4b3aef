package dev.ixleto.cyberware.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.ixleto.cyberware.CpSounds;
import dev.ixleto.cyberware.implant.ArmImplants;
import dev.ixleto.cyberware.network.ArmAnimPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Client-side arm gestures for the cyberware arms: mantis cuts, gorilla punch and slam, monowire
 * whip, the mantis leap and the launcher fire animation.
 *
 * <p>Key-frames are [t, x, y, z, roll°, pitch°, yaw°], interpolated with smoothstep.
 */
public final class ArmSwing {
    private ArmSwing() {}

    /**
     * Move ids index MOVES, SPEED, HIT_PHASE and KICK, so their order must match these constants,
     * and TILT covers only ids 0 to 2. The blade cuts must keep the lowest ids because `move <=
     * KIRI_AGE` is how cuts are told apart.
     */
    public static final int NONE = -1;
    public static final int KESA = 0;   // mantis diagonal cut
    public static final int YOKO = 1;   // mantis side sweep
    public static final int KIRI_AGE = 2; // mantis rising cut
    public static final int PUNCH = 3;  // gorilla punch
    public static final int SLAM = 4;   // gorilla two-arm slam
    public static final int WHIP = 5;   // monowire lash
    private static final float CUT_TICKS = 3f;     // strike, ticks
    private static final float RECOVER_TICKS = 5f; // spring back to neutral, ticks

    // Offsets of the recovery curve's control point from the last key [x, y, z, roll, pitch, yaw].
    private static final float[] DIP = {0.4f, -0.3f, 0.02f, 0.3f, -20f, 0.3f};
    private static final float SWING_TICKS = 6f;   // non-blade swing length at SPEED 1
    private static final float LEAP_IN = 3f;       // ticks to blend into the air pose
    // Air pose during the leap [x, y, z, roll°, pitch°, yaw°].
    private static final float[] AIR = {0.06f, 0.12f, -0.08f, -15f, -25f, -10f};
    // Landing scissor cut from the air pose. [t, x, y, z, roll, pitch, yaw]
    private static final float[][] SCISSOR = {
            {0.0f, 0.06f, 0.12f, -0.08f, -15f, -25f, -10f},
            {2.0f, -0.30f, 0.02f, -0.12f, 40f, -25f, 35f},
            {3.0f, -0.32f, 0.0f, -0.10f, 44f, -26f, 37f},
    };
    private static final float SCISSOR_RECOVER = 6f;     // ticks to return after the scissor cut
    private static final float TRAIL_TICKS = 0.9F;
    // Per move: key-frames [t, x, y, z, roll°, pitch°, yaw°]
    private static final float[][][] MOVES = {
            { {0.0f, 0.00f, 0.00f, 0.00f,   0f,   0f,  0f},
              {0.22f, 0.04f, 0.30f, -0.05f, -25f, 18f, -6f},   // raise overhead, right of ctr
              {0.36f, -0.15f, 0.20f, -0.12f, 20f, 5f, 15f},    // blade in-line, tracking left across the face
              {0.50f, -0.45f, 0.00f, -0.10f, 70f, -12f, 35f},  // STRIKE
              {0.68f, -0.48f, -0.04f, -0.08f, 75f, -14f, 36f}, // overshoot
              {1.00f, 0.00f, 0.00f, 0.00f,  0f,   0f,  0f} },
            { {0.0f, 0.00f, 0.00f, 0.00f,  0f, 0f,  0f},
              {0.22f, 0.15f, 0.18f, -0.04f, -60f, 8f, -15f},    // cock back right, blade trailing
              {0.36f, -0.10f, 0.20f, -0.14f, 10f, 6f, 15f},     // draw through, crossing centerline
              {0.50f, -0.60f, 0.16f, -0.08f, 80f, 2f, 45f},     // STRIKE
              {0.68f, -0.62f, 0.14f, -0.06f, 84f, 0f, 46f},     // bit more
              {1.00f, 0.00f, 0.00f, 0.00f,  0f,   0f,  0f} },
            { {0.0f, 0.00f, 0.00f, 0.00f,  0f, 0f,  0f},
              {0.22f, -0.20f, -0.05f, -0.05f, 55f, -12f, 25f},  // tuck in, blade inverted behind
              {0.36f, -0.05f, 0.12f, -0.12f, 15f, 5f, 10f},     // sweep up to the right
              {0.50f, 0.12f, 0.34f, -0.08f, -35f, 24f, -12f},   // STRIKE straight out right
              {0.68f, 0.13f, 0.36f, -0.06f, -38f, 25f, -13f},   // bit more
              {1.00f, 0.00f, 0.00f, 0.00f,  0f,   0f,  0f} },
            // PUNCH
            { {0.0f, 0.00f, 0.00f, 0.00f, 0f, 0f, 0f},
              {0.20f, 0.05f, -0.08f, 0.14f, -4f, 6f, -6f},       // coil back
              {0.38f, -0.22f, 0.12f, -0.12f, 6f, -35f, 16f},     // HOOK OUT
              {0.48f, -0.20f, 0.10f, -0.08f, 5f, -30f, 15f},
              {1.00f, 0.00f, 0.00f, 0.00f, 0f, 0f, 0f} },
            // SLAM
            { {0.0f, 0.00f, 0.00f, 0.00f, 0f, 0f, 0f},
              {0.30f, -0.10f, 0.16f, -0.22f, 8f, 30f, 12f},      // raise overhead
              {0.45f, -0.22f, 0.05f, -0.05f, 10f, -15f, 18f},    // SLAM DOWN
              {0.62f, -0.22f, 0.00f, -0.04f, 10f, -18f, 18f},
              {1.00f, 0.00f, 0.00f, 0.00f, 0f, 0f, 0f} },
            // WHIP
            { {0.0f, 0.00f, 0.00f, 0.00f, 0f, 0f, 0f},
              {0.18f, 0.06f, 0.06f, -0.02f, -14f, 4f, -14f},     // coil to the weapon side
              {0.42f, -0.25f, 0.12f, -0.10f, 25f, 0f, 30f},      // LASH OUT across centre
              {0.55f, -0.45f, 0.12f, -0.06f, 45f, -4f, 50f},     // full extension
              {0.70f, -0.43f, 0.10f, -0.04f, 42f, -4f, 48f},
              {1.00f, 0.00f, 0.00f, 0.00f, 0f, 0f, 0f} }
    };
    // Playback speed multipliers per move.
    private static final float[] SPEED = {1.35f, 1.35f, 1.35f, 1.0f, 1.0f, 1.15f};
    /** Key-frame fraction at which the camera kick starts, per move. */
    private static final float[] HIT_PHASE = {0f, 0f, 0f, 0.38f, 0.45f, 0.42f};
    private static final float[] KICK = {0f, 0f, 0f, 1.5f, 4.0f, 0.7f}; // camera kick amplitude, degrees

    // Monowire wire codes: 0 = none, WIRE_LAG / WIRE_TAUT during a whip,
    // WIRE_SPIN + radius * SPIN_ANGLES + angle while charged.
    private static final int WIRE_LAG = 1;
    private static final int WIRE_TAUT = 2;
    private static final int WIRE_SPIN = 3;
    private static final int SPIN_ANGLES = 8;
    private static final int[] COMBO = {KESA, YOKO, KIRI_AGE, KESA};
    private static final float[] TILT = {-2.2f, -1.6f, 1.8f}; // camera roll per blade cut, degrees
    // Pivot the arm rotates around.
    private static final float PIVOT_X = 0.479f;
    private static final float PIVOT_Y = -0.843f;
    private static final float PIVOT_Z = -0.528f;
    private static int comboStep;
    private static final int[] MOVE = {NONE, NONE};  // active move per hand
    /**
     * Tick each hand's move began; index 0 is the main hand, 1 the off hand.
     */
    private static final float[] START = new float[2];

    public static boolean trailAt(InteractionHand hand, float now) {
        if (leaping(now)) {
            float t = now - landAt;
            // During a leap the trail shows only after touchdown, from 0.5 to 3.2 ticks into the
            // scissor cut, which ends at tick 3.
            return landAt >= 0 && t > 0.5f && t < 3.2f;
        }
        int move = activeMove(hand, now);
        float time = now - START[index(hand)];
        // Only blade cuts draw a trail, and only inside a fixed window after the cut began; punch,
        // slam and whip never do.
        return move != NONE && move <= KIRI_AGE && time > 1.3235295f && time < 3.5f;
    }

    private static InteractionHand lastHand = InteractionHand.MAIN_HAND;
    /** Tick the leap began, and the tick it touched down; NaN = no leap active. */
    private static float leapStart = Float.NaN;
    private static float landAt = -1f;
    // PLS fire: the animation is stand-alone (not part of the generic MOVE table).
    private static int plsStart = Integer.MIN_VALUE / 2;
    private static boolean plsFan;
    private static final float FLASH_TICKS = 1.5f;

    public static float trailTicks() {
        return TRAIL_TICKS;
    }

    private static final float[][] PLS_FIRE = {
            {0f, 0f, 0f, 0f, 0f, 0f, 0f},
            {1.5f, -0.2f, 0.16f, -0.1f, 4f, -14f, 16f},
            {2.0f, -0.2f, 0.17f, -0.1f, 4f, -14f, 16f},
            {2.8f, -0.16f, 0.26f, 0.06f, 6f, 14f, 12f},
            {5.0f, -0.2f, 0.16f, -0.08f, 4f, -12f, 16f},
            {8.0f, 0f, 0f, 0f, 0f, 0f, 0f}};
    private static final float[][] PLS_FAN = {
            {0f, 0f, 0f, 0f, 0f, 0f, 0f},
            {1.5f, 0.02f, 0.16f, -0.1f, -6f, -14f, -12f},
            {2.0f, 0.02f, 0.16f, -0.1f, -6f, -14f, -12f},
            {6.0f, -0.4f, 0.16f, -0.1f, 14f, -14f, 42f},
            {7.0f, -0.38f, 0.22f, 0f, 16f, 4f, 40f},
            {11.0f, 0f, 0f, 0f, 0f, 0f, 0f}};
    /** Shot times (ticks) for the muzzle flash. */
    private static final float[] PLS_FIRE_SHOTS = {2.0f};
    private static final float[] PLS_FAN_SHOTS = {2.0f, 3.0f, 4.0f, 5.0f, 6.0f};

    public static void reset() {
        comboStep = 0;
    }

    // ---- Mantis blades: cycling combo ----

    public static void onMantisSwing(LocalPlayer player, InteractionHand hand) {
        int cut = COMBO[comboStep];
        // KESA opens and closes each cycle, so it plays twice in four swings. The step is shared
        // by both hands, and reset() rewinds it.
        comboStep = (comboStep + 1) % COMBO.length;
        begin(player, hand, cut);
        sound(player, CpSounds.MANTIS_SWING, 0.6f, 1f + (player.getRandom().nextFloat() - 0.5f) * 0.1f);
    }

    /** A slam plays on both hands, otherwise a punch on the swinging hand. */
    public static void onGorillaSwing(LocalPlayer player, InteractionHand hand, boolean slam) {
        if (slam) {
            // The other hand goes first, so lastHand, which drives the camera kick, ends up as the
            // swinging hand.
            begin(player, hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, SLAM);
            begin(player, hand, SLAM);
            sound(player, CpSounds.GORILLA_SLAM_SWING, 0.9f, 1f);
        } else {
            begin(player, hand, PUNCH);
            sound(player, CpSounds.GORILLA_PUNCH, 0.7f, 0.95f + player.getRandom().nextFloat() * 0.1f);
        }
    }

    public static void onMonowireSwing(LocalPlayer player, InteractionHand hand) {
        begin(player, hand, WHIP);
        sound(player, CpSounds.MONOWIRE_WHIP, 0.7f, 1f);
    }

    public static boolean busy(InteractionHand hand, float now) {
        return leaping(now) || activeMove(hand, now) != NONE;
    }

    // ---- Mantis leap ----

    public static void onMantisLeap(LocalPlayer player) {
        if (ArmOverlay.type() == ArmImplants.TYPE_MANTIS) {
            leapStart = player.tickCount;
            // Clearing landAt restarts touchdown detection in tick().
            landAt = -1f;
            ArmAnims.start(player, ArmImplants.ANIM_LEAP, 0);
        }
    }

    /** PLS fire: one shot, or the fan on shift; needs enough charges and a free hand. */
    public static void onLauncherKey(LocalPlayer player) {
        if (ArmOverlay.type() != ArmImplants.TYPE_LAUNCHER || !ArmOverlay.ready()) {
            return;
        }
        boolean fan = player.isShiftKeyDown();
        // Only the low two bits count as charges (0 to 3). The fan needs 2 and a single shot needs
        // 1.
        int charges = ArmOverlay.value() & 3;
        if (charges < (fan ? 2 : 1)) {
            return;
        }
        // An empty main hand is preferred, then an empty off hand. With both hands full nothing
        // fires.
        InteractionHand hand = player.getMainHandItem().isEmpty() ? InteractionHand.MAIN_HAND
                : player.getOffhandItem().isEmpty() ? InteractionHand.OFF_HAND : null;
        if (hand == null) {
            return;
        }
        plsStart = player.tickCount;
        plsFan = fan;
        plsHand = hand;
        ArmAnims.start(player, fan ? ArmImplants.ANIM_PLS_FAN : ArmImplants.ANIM_PLS, index(hand));
    }

    private static InteractionHand plsHand = InteractionHand.MAIN_HAND;

    public static void tick(Minecraft client) {
        LocalPlayer p = client.player;
        if (p == null) {
            return;
        }
        if (!Float.isNaN(leapStart)) {
            float now = p.tickCount;
            if (landAt < 0) {
                // Reads as (on ground and more than 2 ticks in) or more than 60 ticks in. The
                // 2-tick guard stops take-off from counting as a landing, and the 60-tick cap ends
                // a leap that never touches down.
                if (p.onGround() && now - leapStart > 2f || now - leapStart > 60f) {
                    landAt = now;
                    sound(p, CpSounds.MANTIS_LAND, 0.8f, 1f);
                }
            } else if (now - landAt > SCISSOR[SCISSOR.length - 1][0] + SCISSOR_RECOVER) {
                leapStart = Float.NaN; // leap finished
            }
        }
    }

    /** Move playing on the hand at {@code now}, or NONE. */
    public static int activeMove(InteractionHand hand, float now) {
        int index = index(hand);
        // MOVE is never cleared when a move finishes; it reads as NONE once its duration has
        // passed.
        return MOVE[index] != NONE && now - START[index] < duration(MOVE[index]) ? MOVE[index] : NONE;
    }

    private static float duration(int move) {
        // Cuts always last 8 ticks (3 + 5), whatever their SPEED. Other moves last SWING_TICKS /
        // SPEED, e.g. the whip lasts 6 / 1.15 ≈ 5.2 ticks.
        return move <= KIRI_AGE ? CUT_TICKS + RECOVER_TICKS : SWING_TICKS / SPEED[move];
    }

    private static boolean leaping(float now) {
        // While this is true, the leap pose replaces any per-hand move in applyAt and marks both
        // hands busy.
        return !Float.isNaN(leapStart) && (landAt < 0 || now - landAt < SCISSOR[SCISSOR.length - 1][0] + SCISSOR_RECOVER);
    }

    public static void applyAt(PoseStack poseStack, InteractionHand hand, boolean rightArm, float now) {
        float mirror = rightArm ? 1f : -1f;
        if (leaping(now)) {
            transform(poseStack, leapPose(now), mirror);
            return;
        }
        int i = index(hand);
        if (MOVE[i] == NONE) {
            return;
        }
        // Clamped so a pose is never evaluated before the move's first key.
        float time = Math.max(0f, now - START[i]);
        if (time < duration(MOVE[i])) {
            transform(poseStack, pose(MOVE[i], time), mirror);
        }
    }

    /** Monowire pose code for the hand: whip phase while swinging, otherwise the charge spin. */
    public static int wire(InteractionHand hand, float now, int charge, boolean right) {
        // Whip progress from 0 to 1, or -1 when not whipping, so wireCode falls back to the charge
        // spin.
        float whip = activeMove(hand, now) == WHIP ? (now - START[index(hand)]) / SWING_TICKS * SPEED[WHIP] : -1f;
        return wireCode(whip, charge, now, right);
    }

    public static int wireCode(float whip, int charge, float now, boolean right) {
        if (whip >= 0f && whip < 1f) {
            // With progress 0.15 to 0.42 the wire lags, with 0.42 to 0.62 it is taut. It is hidden
            // for the rest of the whip even if charged.
            if (whip >= 0.15f && whip < 0.62f) {
                return whip < 0.42f ? WIRE_LAG : WIRE_TAUT;
            }
            return 0;
        }
        // Charge is capped at 100, and at 5 or below no wire shows.
        float c = Math.min(charge, 100) / 100f;
        if (c <= 0.05f) {
            return 0;
        }
        int radius = c < 0.4f ? 0 : c < 0.75f ? 1 : 2;
        // now / 20 turns ticks into seconds, so the spin runs at 300 to 900 degrees per second.
        // The left arm is 0.17 s out of phase. For example, c = 1 and now = 20 give 900°, angle 20
        // % 8 = 4 and radius 2, so the code is 3 + 16 + 4 = 23.
        float degrees = (now / 20f + (right ? 0f : 0.17f)) * (300f + 600f * c);
        int angle = (int) (degrees / 45f) % SPIN_ANGLES;
        // Spin codes run from 3 to 26 and must stay above WIRE_TAUT so they never collide with the
        // whip codes.
        return WIRE_SPIN + radius * SPIN_ANGLES + angle;
    }

    /** Jitter pose that grows with the charge. */
    public static void applyCharge(PoseStack poseStack, int charge, float now, boolean rightArm) {
        if (charge <= 0) {
            return;
        }
        // Full jitter is reached at charge 5. tr = 0.012·k^1.5, so at k = 1 the roll jitter is
        // ±2.4°.
        float k = Math.min(charge, 5) / 5f;
        float tr = 0.012f * k * (float) Math.sqrt(k);
        float mirror = rightArm ? 1f : -1f;
        // The left arm's time offset keeps the two arms from jittering in step.
        float t = now + (rightArm ? 0f : 0.4f);
        float[] p = {0.01f * k + Mth.sin(t * 91f) * tr, -0.04f * k + Mth.sin(t * 73f) * tr,
                0.1f * k, -4f * k + Mth.sin(t * 57f) * 200f * tr, 6f * k, -4f * k};
        transform(poseStack, p, mirror);
    }

    // ---- Poses. Mirroring negates x, roll and yaw. ----

    private static void transform(PoseStack poseStack, float[] p, float mirror) {
        // Offsets first, then rotation about the pivot: Z roll, X pitch, Y yaw. Mirroring also
        // flips the pivot's x, so the left arm turns about its own shoulder.
        float px = PIVOT_X, py = PIVOT_Y, pz = PIVOT_Z;
        poseStack.translate(mirror * p[0], p[1], p[2]);
        poseStack.translate(mirror * px, py, pz);
        poseStack.mulPose(Axis.ZP.rotationDegrees(mirror * p[3]));
        poseStack.mulPose(Axis.XP.rotationDegrees(p[4]));
        poseStack.mulPose(Axis.YP.rotationDegrees(mirror * p[5]));
        poseStack.translate(-mirror * px, -py, -pz);
    }

    private static float[] pose(int move, float time) {
        if (move <= KIRI_AGE) {
            float[][] keys = MOVES[move];
            if (time < CUT_TICKS) {
                // Cuts play only up to the 0.68 overshoot key and never reach the neutral key at
                // 1.0. For example, time 1.5 gives t = 0.34.
                return keyframes(keys, time / CUT_TICKS * 0.68f);
            }
            // keys[length - 2] is the 0.68 overshoot key, so recovery starts exactly where the
            // strike stopped.
            return recover(keys[keys.length - 2], (time - CUT_TICKS) / RECOVER_TICKS);
        }
        return keyframes(MOVES[move], Math.min(1f, time / SWING_TICKS * SPEED[move]));
    }

    private static float[] leapPose(float now) {
        if (landAt >= 0 && now >= landAt) {
            float s = now - landAt;
            float end = SCISSOR[SCISSOR.length - 1][0];
            return s < end
                    ? keyframes(SCISSOR, s)
                    : recover(SCISSOR[SCISSOR.length - 1], (s - end) / SCISSOR_RECOVER);
        }
        // While airborne, blend from neutral into AIR over 3 ticks, then hold it. SCISSOR starts
        // on AIR, so touchdown does not jump.
        float u = smooth((now - leapStart) / LEAP_IN);
        float[] p = new float[6];
        for (int i = 0; i < p.length; i++) {
            p[i] = AIR[i] * u;
        }
        return p;
    }

    /** Spring back from a key to neutral through a control point offset by DIP. */
    private static float[] recover(float[] key, float r) {
        // At r ≥ 1 the result is exactly neutral, because the Bézier's end term is zero.
        float u = smooth(r);
        float[] out = new float[6];
        // Control point: x scaled by 0.4, y lowered 0.3, pitch cut to 30% minus 20°. For example,
        // the KESA overshoot x = -0.48 gives -0.192.
        float[] c = {key[1] * DIP[0], key[2] + DIP[1], key[3] + DIP[2], key[4] * DIP[3],
                key[5] * 0.3f + DIP[4], key[6] * DIP[5]};
        for (int i = 0; i < out.length; i++) {
            // Quadratic Bézier key → c → 0.
            out[i] = (1f - u) * (1f - u) * key[i + 1]
                    + 2f * u * (1f - u) * c[i];
        }
        return out;
    }

    private static float smooth(float x) {
        x = Mth.clamp(x, 0f, 1f);
        return x * x * (3f - 2f * x);              // smoothstep
    }

    // PLS firing animation driver. Returns the animation time at this frame for this hand,
    // or -1 while not firing.
    public static float plsTime(LocalPlayer player, InteractionHand hand, float frameInterp) {
        // plsStart's initial MIN_VALUE / 2 makes t huge without int overflow, so nothing plays
        // before the first fire.
        float t = player.tickCount - plsStart + frameInterp;
        float[][] keys = plsFan ? PLS_FAN : PLS_FIRE;
        // Only the hand chosen at fire time animates, until the last key (8 ticks for a single
        // shot, 11 for the fan).
        return hand == plsHand && t >= 0f && t < keys[keys.length - 1][0] ? t : -1f;
    }

    public static void applyPls(PoseStack poseStack, float time, boolean rightArm) {
        transform(poseStack, keyframes(plsFan ? PLS_FAN : PLS_FIRE, time), rightArm ? 1f : -1f);
    }

    /** Muzzle flash intensity at the given animation time. */
    public static float plsFlash(float time) {
        float best = 0f;
        for (float shot : plsFan ? PLS_FAN_SHOTS : PLS_FIRE_SHOTS) {
            // Each flash fades linearly over 1.5 ticks. Fan shots are 1 tick apart, so flashes
            // overlap and the brightest wins.
            if (time >= shot && time < shot + FLASH_TICKS) {
                best = Math.max(best, 1f - (time - shot) / FLASH_TICKS);
            }
        }
        return best;
    }

    // Camera kick {pitch, roll}, or null: launcher recoil, leap landing, blade-cut tilt, or the
    // punch/slam/whip kick after the hit phase.
    public static float[] cameraKick(float frameInterp) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return null;
        }
        float now = player.tickCount + frameInterp;
        int type = ArmOverlay.type();
        // While the launcher is fitted, only recoil can kick; leap and swing kicks are skipped.
        if (type == ArmImplants.TYPE_LAUNCHER) {
            float t = plsTime(player, plsHand, frameInterp);
            float flash = t >= 0f ? plsFlash(t) : 0f;
            return flash > 0f ? new float[]{-1.2f * flash, 0f} : null;
        }
        if (leaping(now)) {
            // The landing kick starts 2 ticks after touchdown, at the scissor strike key, and
            // decays as exp(-1.5 t).
            float t = landAt < 0 ? -1f : now - landAt - 2f;
            return t >= 0f ? new float[]{-1.5f * (float) Math.exp(-t * 1.5f), 0f} : null;
        }
        int move = activeMove(lastHand, now);
        if (move == NONE) {
            return null;
        }
        float time = now - START[index(lastHand)];
        // Right when the main hand is on the right arm or the off hand is on the left; this flips
        // the roll sign.
        boolean right = (lastHand == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.RIGHT);
        if (move <= KIRI_AGE) {
            // The tilt rises and falls over 5 ticks, so it is zero for the last 3 ticks of the
            // 8-tick cut.
            float s = Math.min(1f, time / RECOVER_TICKS);
            return new float[]{0f, (right ? 1f : -1f) * TILT[move] * Mth.sin(s * Mth.PI)};
        }
        float s = Math.min(1f, time / SWING_TICKS * SPEED[move]);
        if (s < HIT_PHASE[move]) {
            return null;
        }
        // For example, a slam at s = 0.55 gives 4 · exp(-1.2) ≈ 1.2°.
        float amp = KICK[move] * (float) Math.exp(-(s - HIT_PHASE[move]) * 12f);
        return new float[]{-amp, amp * 0.5f * Mth.sin(s * 60f)};
    }

    private static int index(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? 0 : 1;
    }

    /** Evaluate a key-frame table at t; past the end the last segment is used. */
    private static float[] keyframes(float[][] keys, float t) {
        float[] out = new float[6];
        for (int k = 1; k < keys.length; k++) {
            float[] a = keys[k - 1], b = keys[k];
            // Uses the first segment whose end is at or after t. Past the end, the last segment is
            // used and smooth clamps it to the last key. Before the start, the first segment
            // clamps to the first key.
            if (!(t <= b[0]) && k != keys.length - 1) {
                continue;
            }
            // Key times must strictly increase; two equal times would divide by zero.
            float u = smooth((t - a[0]) / (b[0] - a[0]));
            for (int i = 0; i < out.length; i++) {
                out[i] = a[i + 1] + (b[i + 1] - a[i + 1]) * u;
            }
            return out;
        }
        // Reached only for a table with fewer than two keys, and gives the neutral pose.
        return out;
    }

    private static void sound(LocalPlayer player, SoundEvent sound, float volume, float pitch) {
        // Played locally at the player's eye position.
        player.level().playLocalSound(player.getX(), player.getEyeY(), player.getZ(), sound,
                SoundSource.PLAYERS, volume, pitch, false);
    }

    private static void begin(LocalPlayer player, InteractionHand hand, int move) {
        MOVE[index(hand)] = move;
        START[index(hand)] = player.tickCount;
        lastHand = hand;
        ArmAnims.start(player, move, index(hand));
        // Sent to the server when the channel is available.
        ArmAnimPayload payload = new ArmAnimPayload((byte) move, (byte) index(hand));
        if (ClientPlayNetworking.canSend(payload.type())) {
            ClientPlayNetworking.send(payload);
        }
    }

}
