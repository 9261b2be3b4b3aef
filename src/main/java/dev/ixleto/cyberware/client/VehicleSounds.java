/*
 * Simulates engine speed and gear for nearby vehicles from their motion and driver input, and
 * turns them into client sounds. tick keeps one State per vehicle entity id: it adds states within
 * 96 blocks of the player, drops them past 110 blocks or on removal, and updates the rest. update
 * runs start and stop, door and handbrake cues, then derives target rpm, gear shifts and throttle
 * load. It then feeds per-band engine loops and a tyre loop. Loop instances live in the sound
 * manager and fade, follow the vehicle and stop themselves, so stopping a state only sets their
 * volume targets to zero. rpm and gear read the same states for display.
 */
package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.CpSounds;
import dev.ixleto.cyberware.entity.vehicle.Vehicle;
import dev.ixleto.cyberware.entity.vehicle.VehicleSpec;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side vehicle audio: additive RPM-banded engine samples (on-throttle and
 * off-throttle layers crossfaded by load), samplerate-shift pitch, shift cuts, tyre
 * squeal from lateral slip, and door / handbrake one-shots. RPM and gear are exposed
 * for display too.
 */
public final class VehicleSounds {
    private static final float IDLE = 1000f, REDLINE = 8600f;
    // Fraction of maxSpeed at which each gear tops out.
    private static final float[] GEARS = {0.22f, 0.38f, 0.54f, 0.7f, 0.86f, 1.02f};
    /**
     * Keyed by entity id; entries persist across ticks and are removed only by tick.
     */
    private static final Map<Integer, State> STATES = new HashMap<>();

    private VehicleSounds() {}

    private static final class State {
        final Vehicle vehicle;
        /**
         * One loop slot per rpm band, indexed in parallel with the spec's rpms array; a null slot
         * means nothing is currently playing for that band.
         */
        final Loop[] on, off;
        Loop tires;
        float rpm = IDLE;
        float load;
        int gear;
        boolean hadDriver;
        boolean handbrakeBefore;
        int passengers;
        /**
         * A value of -1 means idle for both counters; any value of zero or more counts down once
         * per update.
         */
        int startDelay = -1;
        int doorCloseIn = -1;
        int shiftCut;

        State(Vehicle vehicle) {
            this.vehicle = vehicle;
            int layers = vehicle.spec().sound == null ? 0 : vehicle.spec().sound.rpms.length;
            on = new Loop[layers];
            off = new Loop[layers];
        }
    }

    public static float rpm(Vehicle v) {
        State st = STATES.get(v.getId());
        // Reports 0 until a driver is present and cranking has finished, so a display shows no
        // revs during the start sound.
        return st != null && st.hadDriver && st.startDelay < 0 ? st.rpm : 0;
    }

    public static float redline() {
        return REDLINE;
    }

    public static int gear(Vehicle v) {
        State st = STATES.get(v.getId());
        if (st == null) return 0;
        if (v.reversing) return -1;
        // Reported gears are 1-based, with 0 meaning neutral while nearly stopped and off
        // throttle.
        return v.forwardSpeed() < 0.03 && st.load < 0.1f ? 0 : st.gear + 1;
    }

    public static void tick(Minecraft mc) {
        if (mc.level == null || mc.player == null || mc.isPaused()) {
            // While paused, states are kept as they are; with no level loaded, every loop is
            // released and the map is emptied.
            if (mc.level == null) {
                STATES.values().forEach(VehicleSounds::stopAll);
                STATES.clear();
            }
            return;
        }
        for (Entity e : mc.level.entitiesForRendering()) { // engines are loud: 96-block radius
            // 9216 is 96 squared; states are created at 96 blocks but kept until 110 (12100 = 110
            // squared), so a vehicle at the edge is not rebuilt each tick.
            if (e instanceof Vehicle v && v.distanceToSqr(mc.player) < 9216.0) {
                STATES.computeIfAbsent(v.getId(), id -> new State(v));
            }
        }
        Iterator<State> it = STATES.values().iterator();
        while (it.hasNext()) {
            State st = it.next();
            if (st.vehicle.isRemoved() || st.vehicle.level() != mc.level
                    || st.vehicle.distanceToSqr(mc.player) > 12100.0
            ) {
                stopAll(st);
                it.remove();
                continue;
            }
            update(mc, st);
        }
    }

    private static void update(Minecraft mc, State st) {
        Vehicle v = st.vehicle;
        VehicleSpec spec = v.spec();
        boolean driver = v.getControllingPassenger() != null;
        Input in = driver ? v.input() : Input.EMPTY;

        int passengers = v.getPassengers().size();
        // Any change in passenger count, boarding or leaving, plays a door open now and queues the
        // close.
        if (passengers != st.passengers) {
            oneShot(mc, v, CpSounds.CAR_DOOR_OPEN, 0.9f, 1f);
            st.doorCloseIn = 14;
            st.passengers = passengers;
        }
        // The post-decrement fires the close on the 14th update after the open, and then leaves
        // the counter at -1.
        if (st.doorCloseIn >= 0 && st.doorCloseIn-- == 0) {
            oneShot(mc, v, CpSounds.CAR_DOOR_CLOSE, 1f, 1f);
        }

        if (driver && !st.hadDriver) {
            if (spec.sound != null) oneShot(mc, v, spec.sound.start, spec.soundVolume * 1.4f, 1f);
            // Running is computed before the decrement below, so with 34 the engine first runs 35
            // updates after the driver arrives.
            st.startDelay = 34; // cranking before the engine catches
            st.gear = 0;
            st.rpm = IDLE;
        } else if (!driver && st.hadDriver) {
            // The stop sound plays only if the engine had caught; leaving during cranking is
            // silent.
            if (st.startDelay < 0 && spec.sound != null) {
                oneShot(mc, v, spec.sound.stop, spec.soundVolume * 1.4f, 1f);
            }
            st.startDelay = -1;
        }
        st.hadDriver = driver;
        boolean running = driver && st.startDelay < 0;
        if (st.startDelay >= 0) st.startDelay--;

        // Velocity is the change in position since the last tick, split along the yaw heading
        // (-sin, cos) and its perpendicular.
        Vec3 vel = v.position().subtract(v.xo, v.yo, v.zo);
        float hy = v.getYRot() * Mth.DEG_TO_RAD;
        double forward = vel.x * -Mth.sin(hy) + vel.z * Mth.cos(hy);
        double lateral = vel.x * Mth.cos(hy) + vel.z * Mth.sin(hy);
        float speed = (float) Math.abs(forward);

        // Throttle means pressing toward the current travel direction or from nearly stopped;
        // pressing backward while rolling forward counts as braking, not throttle.
        boolean throttle = in.forward() && forward > -0.05 || in.backward() && forward < 0.05;
        float target;
        if (!v.onGround()) {
            // In the air, throttle revs to redline, while lifting eases the target 10% of the way
            // down toward idle each update.
            target = throttle ? REDLINE : IDLE + (st.rpm - IDLE) * 0.9f;
        } else if (forward < -0.02) { // reversing
            // Reverse has no gears; full reverse speed maps to 80% of the idle-to-redline span.
            target = IDLE + speed / spec.maxReverse * (REDLINE - IDLE) * 0.8f;
        } else {
            float top = GEARS[st.gear] * spec.maxSpeed;
            // Speed is scaled against the current gear's top speed, and the ratio is capped at
            // 1.1, so the target can reach 9360 before the limiter.
            target = IDLE + Math.min(1.1f, speed / top) * (REDLINE - IDLE);
            // In first gear with throttle held, the target never drops below 30% of the span, i.e.
            // 3280.
            if (throttle && st.gear == 0) target = Math.max(target, IDLE + (REDLINE - IDLE) * 0.3f);
            if (throttle && Math.abs(lateral) > 0.12) target += 1140f; // revs flare while sliding sideways
            // Upshift once the target passes 7998 and a higher gear exists; an 8000 rpm engine
            // drops to 5440, and load is cut for the next three updates.
            if (throttle && target > REDLINE - 602f && st.gear < GEARS.length - 1) {
                st.gear++;
                st.rpm *= 0.68f; // flat shift
                target = st.rpm;
                st.shiftCut = 3;
            } else if (target < REDLINE * 0.42f && st.gear > 0) {
                st.gear--;
            }
            if (speed < 0.03) st.gear = 0;
        }
        // The limiter cap wobbles by 2% around redline (8428 to 8772) with tick count, which makes
        // the engine bounce at the limiter.
        target = Math.min(target, REDLINE * (1f + 0.02f * Mth.sin(v.tickCount * 2.4f)));
        // Revs rise faster (30% of the gap per update) than they fall (18%).
        st.rpm += (target - st.rpm) * (target > st.rpm ? 0.3f : 0.18f);
        st.load += ((throttle && st.shiftCut == 0 ? 1f : 0f) - st.load) * 0.35f;
        if (st.shiftCut > 0) st.shiftCut--;

        // The handbrake one-shot fires only on the update jump is first pressed and only above
        // 0.15 blocks per tick.
        if (driver && in.jump() && !st.handbrakeBefore && speed > 0.15) {
            oneShot(mc, v, CpSounds.CAR_HANDBRAKE, 1f, 1f);
        }
        st.handbrakeBefore = driver && in.jump();

        // Engine bands.
        int[] rpms = spec.sound == null ? new int[0] : spec.sound.rpms;
        float pos;
        if (rpms.length == 0) {
            pos = 0f;
        } else if (st.rpm <= rpms[0]) {
            pos = 0f;
        } else if (st.rpm >= rpms[rpms.length - 1]) {
            pos = rpms.length - 1;
        } else {
            int i = 0;
            while (st.rpm >= rpms[i + 1]) i++;
            // pos is a fractional band index on a log scale: for bands 1000, 2000 and 4000, 2828
            // rpm gives i = 1 plus log(1.414) / log(2) = 0.5, so pos is 1.5.
            pos = i + (float) (Math.log(st.rpm / rpms[i]) / Math.log((double) rpms[i + 1] / rpms[i]));
        }
        // When the engine is not running, master is 0, so every band loop fades out and stops.
        float master = running ? spec.soundVolume * (0.8f + 0.3f * st.load) : 0f;
        for (int i = 0; i < rpms.length; i++) {
            // Each band's weight is a sine over its distance from pos, giving an equal-power
            // crossfade: at pos 1.5, bands 1 and 2 each get about 0.707.
            float w = Mth.sin(Mth.clamp(1f - Math.abs(pos - i), 0f, 1f) * (float) (Math.PI / 2)) * master;
            // Pitch is the ratio of current rpm to the band's recorded rpm, kept within 0.5 to
            // 2.0.
            float pitch = Mth.clamp(st.rpm / rpms[i], 0.5f, 2.0f);
            st.on[i] = drive(mc, st.on[i], v, spec.sound.on[i], w * st.load, pitch);
            st.off[i] = drive(mc, st.off[i], v, spec.sound.off[i], w * (1f - st.load) * 0.75f, pitch);
        }

        // Tyres: lateral slip while rolling fast.
        float slip = Mth.clamp(((float) Math.abs(lateral) - 0.07f) * 5f, 0f, 1f) * Mth.clamp(speed * 3f, 0f, 1f);
        if (!v.onGround()) slip = 0f;
        st.tires = drive(mc, st.tires, v, CpSounds.CAR_TIRES, slip * 0.9f, 0.9f + slip * 0.15f);
    }

    /** Starts/feeds a looping instance; returns null while it is stopped and too quiet to restart. */
    private static Loop drive(Minecraft mc, Loop loop, Vehicle v, SoundEvent sound, float volume, float pitch) {
        // A loop no longer held by the sound manager is dropped only after 5 ticks of age, giving
        // a new instance time to be picked up.
        if (loop != null && (loop.isStopped() || !mc.getSoundManager().isActive(loop) && loop.age > 5)) {
            loop = null; // engine layers that played out are replaced the next time they're heard
        }
        if (loop == null) {
            // No new instance is started below 0.02 volume, so silent bands hold no loop.
            if (volume < 0.02f) return null;
            loop = new Loop(sound, v);
            mc.getSoundManager().play(loop);
        }
        loop.targetVolume = volume;
        loop.targetPitch = pitch;
        return loop;
    }

    private static void oneShot(Minecraft mc, Vehicle v, SoundEvent sound, float volume, float pitch) {
        mc.getSoundManager().play(new EntityBoundSoundInstance(
                sound, SoundSource.NEUTRAL, volume, pitch, v, v.getRandom().nextLong()));
    }

    private static void stopAll(State st) {
        // Release only sets targets; each loop fades and stops itself on its own ticks.
        for (Loop l : st.on) if (l != null) l.release();
        for (Loop l : st.off) if (l != null) l.release();
        if (st.tires != null) st.tires.release();
    }

    /** A loop that repositions itself, crossfades toward its targets, and self-removes. */
    private static final class Loop extends AbstractTickableSoundInstance {
        private final Vehicle vehicle;
        float targetVolume;
        float targetPitch = 1f;
        int quietTicks;
        int age;
        boolean released;

        Loop(SoundEvent sound, Vehicle vehicle) {
            // Volume starts at 0, and the tick below fades it up toward the value that drive sets.
            super(sound, SoundSource.NEUTRAL, RandomSource.create());
            this.vehicle = vehicle;
            this.looping = true;
            this.delay = 0;
            this.volume = 0f;
            this.x = vehicle.getX();
            this.y = vehicle.getY() + 0.6;
            this.z = vehicle.getZ();
        }

        @Override
        public boolean canStartSilent() {
            return true; // starts at volume 0 and fades in
        }

        void release() {
            released = true;
            targetVolume = 0f;
        }

        @Override
        public void tick() {
            age++;
            if (vehicle.isRemoved()) {
                released = true;
                targetVolume = 0f;
            }
            this.x = vehicle.getX();
            this.y = vehicle.getY() + 0.6;
            this.z = vehicle.getZ();
            // Each tick closes 35% of the volume gap and 50% of the pitch gap.
            this.volume += (targetVolume - volume) * 0.35f;
            this.pitch += (targetPitch - pitch) * 0.5f;
            if (volume < 0.01f) {
                // A quiet loop stops after more than 20 ticks, or after more than 2 once released.
                if (++quietTicks > 20 || released && quietTicks > 2) stop();
            } else {
                quietTicks = 0;
            }
        }
    }
}
