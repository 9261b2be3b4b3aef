package dev.ixleto.cyberware.entity.vehicle;

import dev.ixleto.cyberware.CpSounds;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Drivable vehicle: arcade physics along the yaw with variable grip (drifting),
 * a three-box collision hull along the body and auto-stepping over low obstacles.
 * The driver's keys are synced from {@code ServerPlayer#getLastClientInput},
 * so other players see the vehicle react.
 */
public abstract class Vehicle extends Entity {
    /**
     * Bit layout: 1 forward, 2 backward, 4 left, 8 right, 16 jump. The encoding in tick() and the
     * decoding in input() must stay in step.
     */
    private static final EntityDataAccessor<Byte> DATA_INPUT = SynchedEntityData.defineId(Vehicle.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> DATA_LOCKED = SynchedEntityData.defineId(Vehicle.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_LIGHTS = SynchedEntityData.defineId(Vehicle.class, EntityDataSerializers.BOOLEAN);

    /**
     * These ids must not clash with entity event ids handled by the base class.
     */
    private static final byte EVENT_FLASH_LOCK = 70;
    private static final byte EVENT_FLASH_UNLOCK = 71;

    private static final double GRAVITY = 0.08;

    private final InterpolationHandler interpolation = new InterpolationHandler(this, 3);

    /** Keys of the local driver; other instances use the synced input from {@link #input()}. */
    private Input localInput = Input.EMPTY;
    private float yawRate;
    private float steer;
    /**
     * A negative value marks grip as unset; physics() replaces it with spec().grip on its first
     * run.
     */
    private float currentGrip = -1f;
    private @Nullable UUID owner;

    // === Visual state (client-side wheels/effects) === //
    public int flashTicks;
    public boolean braking;
    public boolean reversing;
    public float wheelTravel, wheelTravelO;
    /** Visual front wheel angle in degrees, smoothed. */
    public float visualSteer, visualSteerO;
    /** Roll of the body in a turn — deg. */
    public float roll, rollO;
    /** Pitch from acceleration/braking — deg. */
    public float pitch, pitchO;
    /** Body offset after stepping up, easing back to zero. */
    public float stepOffset, stepOffsetO;
    private double lastForwardSpeed;
    private double lastForwardMoved;
    private long lastHorn;

    protected Vehicle(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Physical profile of this vehicle type. */
    public abstract VehicleSpec spec();

    /** Stores the local driver's keys. */
    public void setLocalInput(Input input) {
        this.localInput = input;
    }

    /** Driver keys: local on the authoritative client, synced otherwise. */
    public Input input() {
        // The authoritative client reads its own keys because the synced byte only comes back from
        // the server.
        if (isLocalInstanceAuthoritative() && level().isClientSide()) return localInput;
        int bits = entityData.get(DATA_INPUT);
        // The last two flags are not carried in the byte and always read false.
        return new Input(
                (bits & 1) != 0, (bits & 2) != 0, (bits & 4) != 0, (bits & 8) != 0, (bits & 16) != 0,
                false, false
        );
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_INPUT, (byte) 0);
        builder.define(DATA_LOCKED, false);
        builder.define(DATA_LIGHTS, false);
    }

    @Override
    public void tick() {
        super.tick();
        interpolation.interpolate();

        // Every 20 ticks an owned vehicle whose owner is not on the server is removed. Unowned
        // vehicles are never removed here.
        if (level() instanceof ServerLevel level && owner != null && tickCount % 20 == 0
                && level.getServer().getPlayerList().getPlayer(owner) == null) {
            ejectPassengers();
            discard();
            return;
        }

        if (!level().isClientSide()) {
            // Sync the driver's last client input so other clients can animate the vehicle.
            Input in = getControllingPassenger() instanceof ServerPlayer driver
                    ? driver.getLastClientInput() : Input.EMPTY;
            byte bits = (byte) ((in.forward() ? 1 : 0) | (in.backward() ? 2 : 0)
                    | (in.left() ? 4 : 0) | (in.right() ? 8 : 0) | (in.jump() ? 16 : 0));
            entityData.set(DATA_INPUT, bits);
        }

        if (isLocalInstanceAuthoritative()) {
            // Without a driver the vehicle counts as parked and brakes to a stop.
            physics(getControllingPassenger() != null ? input() : Input.EMPTY, getControllingPassenger() == null);
        } else {
            setDeltaMovement(Vec3.ZERO); // movement arrives from the authoritative instance
        }

        if (level().isClientSide()) visualTick();
    }

    // === Physics === //

    private Vec3 forward() {
        // Yaw 0 gives forward (0, 0, 1) and left (1, 0, 0). Lowering yaw turns left, matching
        // rotate().
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
    }

    private Vec3 left() {
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(Mth.cos(yaw), 0, Mth.sin(yaw));
    }

    private void physics(Input in, boolean parked) {
        VehicleSpec s = spec();
        Vec3 v = getDeltaMovement();

        if (currentGrip < 0) currentGrip = s.grip;

        float throttle = in.forward() ? 1f : 0f;
        float brakeKey = in.backward() ? 1f : 0f;
        float steerKey = (in.left() ? 1f : 0f) - (in.right() ? 1f : 0f);
        boolean handbrake = in.jump() || parked;

        double vf = v.dot(forward());

        // Steering is smoothed: the wheels turn over time, not in a single jump.
        float targetSteer = steerKey * s.maxSteer / (1f + (float) Math.abs(vf) * s.steerFalloff);
        steer += Mth.clamp(targetSteer - steer, -s.steerSpeed, s.steerSpeed);

        // --- Turning: yaw rate from steering angle and speed --- //
        if (onGround()) {
            // Bicycle model: yaw per tick is speed times tan(steer) over wheelbase, reduced by
            // understeer at speed. Example: vf 0.5, steer 10°, wheelbase 2.5 gives about 2.0° per
            // tick before understeer. Negative vf flips the turn direction when reversing.
            double desired = Math.toDegrees(vf * Math.tan(Math.toRadians(steer)) / s.wheelbase)
                    / (1.0 + s.understeer * vf * vf);
            if (in.jump() && Math.abs(vf) > 0.2) desired *= s.handbrakeYawBoost;
            // Lower grip makes the yaw respond more slowly.
            float response = s.yawResponse * (0.35f + 0.65f * currentGrip / s.grip);
            yawRate += (float) (desired - yawRate) * response;
        } else {
            yawRate *= 0.98f;
        }
        // Turning happens before the velocity is split, so the old velocity is projected onto the
        // new heading; the leftover sideways part is the slide that grip then removes.
        rotate(yawRate);

        // --- Split velocity into forward/side after turning, so it follows the body --- //
        Vec3 f = forward();
        Vec3 l = left();
        vf = v.dot(f);
        double vs = v.dot(l);

        if (onGround()) {
            double slip = Math.toDegrees(Math.atan2(Math.abs(vs), Math.abs(vf) + 1e-4));

            // Throttle and brakes first, then rolling resistance.
            if (throttle > 0 && vf < -0.02) vf = Math.min(0.0, vf + s.brake);
            else if (throttle > 0) {
                // Push falls off with the square of speed: at half maxSpeed it is 0.75 of
                // acceleration, at maxSpeed zero, and it never turns negative above it.
                double ratio = vf / s.maxSpeed;
                // Rear-wheel drive loses traction while grip is reduced.
                double traction = s.rearWheelDrive ? 0.6 + 0.4 * currentGrip / s.grip : 1.0;
                vf += s.acceleration * Math.max(0.0, 1.0 - ratio * ratio) * traction;
            }
            // The back key brakes while moving forward and only reverses when throttle is
            // released; the squared ratio ignores the sign of vf.
            if (brakeKey > 0 && vf > 0.02) {
                vf = Math.max(0.0, vf - s.brake);
            } else if (brakeKey > 0 && throttle == 0) {
                double ratio = vf / s.maxReverse;
                vf -= s.reverseAcceleration * Math.max(0.0, 1.0 - ratio * ratio);
            }
            // A parked vehicle uses the normal brake strength. The min keeps the speed from
            // flipping sign.
            if (handbrake) vf -= Math.signum(vf) * Math.min(Math.abs(vf), parked ? s.brake : s.handbrakeBrake);

            // Rolling resistance and drag apply only while coasting.
            double rolling = s.rollingResistance + s.airDrag * vf * vf;
            if (throttle == 0 && brakeKey == 0) {
                vf -= Math.signum(vf) * Math.min(Math.abs(vf), rolling);
            }

            // Grip: the handbrake or power oversteer lowers it, otherwise it recovers.
            float target = s.grip;
            // Power oversteer only keeps an existing slide going: it needs grip already below 90%
            // of the spec value, so full grip never drops from throttle alone.
            if (in.jump()) target = s.handbrakeGrip;
            else if (s.rearWheelDrive && throttle > 0 && slip > 8.0
                    && Math.abs(vf) > 0.4 && currentGrip < s.grip * 0.9f)
                target = s.driftGrip;
            // Grip falls by at most 0.25 per tick and rises by gripRecovery per tick.
            currentGrip = target < currentGrip
                    ? Math.max(target, currentGrip - 0.25f) // grip drops quickly
                    : Math.min(target, currentGrip + s.gripRecovery);
            // currentGrip is the share of sideways speed removed each tick, and a fifth of it is
            // taken off forward speed as scrub. Example: vs 0.3 and grip 0.8 remove 0.24 sideways
            // and 0.048 forward.
            double lost = vs * currentGrip;
            vs -= lost;
            vf -= Math.signum(vf) * Math.min(Math.abs(vf), Math.abs(lost) * 0.20);
        } else {
            vf *= 0.995;
            vs *= 0.995;
        }

        // Gravity with vertical drag; collision handles landing.
        double vy = (v.y - GRAVITY) * 0.98;

        lastForwardSpeed = vf;
        Vec3 desired = f.scale(vf).add(l.scale(vs)).add(0, vy, 0);

        drive(desired);
    }

    /** Rotates by the given degrees; reverts if the hull would collide. */
    private void rotate(float leftDegrees) {
        if (Math.abs(leftDegrees) < 1e-4f) return;
        float old = getYRot();
        setYRot(old - leftDegrees);

        // On a hull collision the yaw is restored and the yaw rate is cleared, so the turn does
        // not keep pushing into the wall. The 0.01 deflate ignores touching surfaces.
        for (AABB box : hull(position())) {
            if (!level().noCollision(this, box.deflate(0.01))) {
                setYRot(old);
                yawRate = 0;
                return;
            }
        }
    }

    /**
     * Collision hull: three boxes along the body (rear, center, front).
     */
    private AABB[] hull(Vec3 at) {
        VehicleSpec s = spec();
        Vec3 f = forward();
        double half = s.width / 2.0;
        // Distance from the center to the end boxes. Example: length 4 and width 2 give reach 1,
        // so three 2-wide boxes centered at -1, 0 and +1 cover the full length. If length is at
        // most width, all three boxes coincide.
        double reach = Math.max(0, s.length / 2.0 - half);
        AABB[] boxes = new AABB[3];
        for (int i = 0; i < 3; i++) {
            Vec3 c = at.add(f.scale(reach * (i - 1)));
            boxes[i] = new AABB(c.x - half, c.y, c.z - half, c.x + half, c.y + s.height, c.z + half);
        }
        return boxes;
    }

    /** Smallest allowed movement over all hull boxes. */
    private Vec3 collide(Vec3 delta, Vec3 from) {
        Vec3 allowed = delta;
        for (AABB box : hull(from)) {
            // Expanded along the move so entities in the path are included.
            List<VoxelShape> entities = level().getEntityCollisions(this, box.expandTowards(delta));
            Vec3 a = Entity.collideBoundingBox(this, delta, box, level(), entities);
            // Per axis, the smallest movement any box allows wins, so no part of the body passes
            // into a block; minAbs keeps that box's sign.
            allowed = new Vec3(minAbs(allowed.x, a.x), minAbs(allowed.y, a.y), minAbs(allowed.z, a.z));
        }
        return allowed;
    }

    private static double minAbs(double a, double b) {
        return Math.abs(a) < Math.abs(b) ? a : b;
    }

    /** Whether the hull fits at the current position. */
    public boolean fitsHere() {
        return fits(position());
    }

    private boolean fits(Vec3 at) {
        for (AABB box : hull(at)) {
            // The small deflate lets a hull resting exactly on a surface still fit.
            if (!level().noCollision(this, box.deflate(1e-4))) return false;
        }
        return true;
    }

    private void drive(Vec3 delta) {
        Vec3 from = position();
        Vec3 moved = collide(delta, from);
        // Counts as landed only when falling and the collision cut the vertical move; rising into
        // a ceiling does not ground the vehicle.
        boolean grounded = delta.y < 0 && moved.y != delta.y;
        boolean blocked = Math.abs(moved.x - delta.x) > 1e-6 || Math.abs(moved.z - delta.z) > 1e-6;

        // Auto-step: retry the horizontal move raised by stepHeight, then drop back down.
        // Taller obstacles block as usual.
        if (blocked && (grounded || onGround())) {
            // The step starts from the height where the vehicle just landed, so a landing and a
            // step can happen in the same tick.
            Vec3 base = grounded ? from.add(0, moved.y, 0) : from;
            double up = collide(new Vec3(0, spec().stepHeight, 0), base).y;
            Vec3 lifted = base.add(0, up, 0);
            Vec3 horizontal = collide(new Vec3(delta.x, 0, delta.z), lifted);
            Vec3 over = lifted.add(horizontal.x, 0, horizontal.z);
            // Drops by the full lift plus 0.01 so the vehicle reaches the ground again instead of
            // hovering at the raised height.
            double down = collide(new Vec3(0, -up - 0.01, 0), over).y;
            Vec3 stepped = over.add(0, down, 0).subtract(from);

            // The step is kept only if it gains horizontal distance, so a blocked lift cannot
            // replace a partial slide along a wall.
            if (stepped.horizontalDistanceSqr() > moved.horizontalDistanceSqr() + 1e-6) {
                moved = stepped;
                grounded = true;
                blocked = Math.abs(horizontal.x - delta.x) > 1e-6 || Math.abs(horizontal.z - delta.z) > 1e-6;
            }
        }

        Vec3 target = from.add(moved);

        // If the hull would end up inside blocks, keep only upward movement and drop the horizontal part.
        if (!fits(target)) {
            target = from.add(0, Math.max(0, moved.y), 0);
            moved = target.subtract(from);
            blocked = true;
        }

        setPos(target);

        // Blocked axes keep only what actually moved; landing clears vertical speed
        // so gravity does not accumulate while resting on the ground.
        Vec3 velocity = new Vec3(blocked ? moved.x : delta.x, grounded ? 0.0 : moved.y, blocked ? moved.z : delta.z);
        setDeltaMovement(velocity);
        setOnGroundWithMovement(grounded, blocked, moved);

        // Hitting something halves the spin.
        if (blocked) yawRate *= 0.5f;
    }

    // === Visual === //

    private void visualTick() {
        VehicleSpec s = spec();
        // Measured from the actual position change, because non-authoritative instances keep zero
        // delta movement.
        Vec3 moved = position().subtract(xo, yo, zo);
        double forwardMoved = moved.dot(forward());

        Input keys = getControllingPassenger() != null ? input() : Input.EMPTY;
        braking = (keys.backward() && forwardMoved > 0.02)
                || (keys.forward() && forwardMoved < -0.02) || keys.jump();
        // This also holds when standing still with the back key held.
        reversing = keys.backward() && forwardMoved < 0.005;

        if (flashTicks > 0) flashTicks--;

        wheelTravelO = wheelTravel;
        wheelTravel += (float) forwardMoved;

        // Wheel animation: steers toward the key target, less at higher speed.
        visualSteerO = visualSteer;
        float steerKey = (keys.left() ? 1f : 0f) - (keys.right() ? 1f : 0f);
        float target = steerKey * s.maxSteer / (1f + (float) Math.abs(forwardMoved) * s.steerFalloff);
        visualSteer += Mth.clamp(target - visualSteer, -s.steerSpeed, s.steerSpeed);

        // Wrapping keeps a crossing of ±180° from reading as a full turn.
        float turn = Mth.wrapDegrees(getYRot() - yRotO);
        rollO = roll;
        roll += (Mth.clamp(turn * (float) forwardMoved * 2.2f, -4f, 4f) - roll) * 0.25f;

        // Pitch from forward acceleration: speeding up lifts the nose, braking dips it.
        double accel = forwardMoved - lastForwardMoved;
        lastForwardMoved = forwardMoved;
        pitchO = pitch;
        pitch += (Mth.clamp((float) accel * 60f, -3f, 3f) - pitch) * 0.2f;

        // After a step-up, offset the body down and let it ease back; small rises are ignored.
        stepOffsetO = stepOffset;
        // A rise between 0.3 and stepHeight + 0.05 counts as a step. Setting stepOffsetO as well
        // starts the render already lowered. Example: a 0.5 step gives -0.5, then -0.275, then
        // -0.151.
        if (moved.y > 0.3 && moved.y <= s.stepHeight + 0.05) {
            stepOffset -= (float) moved.y;
            stepOffsetO = stepOffset;
        }
        stepOffset *= 0.55f;
    }

    public double forwardSpeed() {
        // On the client this is blocks moved last tick. On the server it is the physics speed.
        return level().isClientSide() ? lastForwardMoved : lastForwardSpeed;
    }

    /** Horn for the driver, with a short cooldown. */
    public static void honk(ServerPlayer player) {
        if (!(player.getVehicle() instanceof Vehicle vehicle) || vehicle.getControllingPassenger() != player) {
            return;
        }
        long now = player.level().getGameTime();
        // 12-tick cooldown. lastHorn is not saved.
        if (now - vehicle.lastHorn < 12) return;
        vehicle.lastHorn = now;
        vehicle.level().playSound(null, vehicle.getX(), vehicle.getY() + 0.8, vehicle.getZ(),
                CpSounds.CAR_HORN, SoundSource.NEUTRAL, 3.0F, 1.0F);
    }

    // === Interaction === //

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        if (player.isSecondaryUseActive()) {
            if (!isOwner(player)) return InteractionResult.PASS;
            if (!level().isClientSide()) {
                setLocked(!isLocked());
                level().broadcastEntityEvent(this, isLocked() ? EVENT_FLASH_LOCK : EVENT_FLASH_UNLOCK);
                level().playSound(null, getX(), getY() + 0.8, getZ(),
                        SoundEvents.NOTE_BLOCK_BIT.value(), SoundSource.NEUTRAL, 1f, isLocked() ? 1.7f : 1.3f);
                player.sendOverlayMessage(Component.translatable(isLocked()
                        ? "cyberware.vehicle.locked_now" : "cyberware.vehicle.unlocked_now"));
            }
            return InteractionResult.SUCCESS;
        }

        // A full vehicle passes before the lock message is shown.
        if (!canAddPassenger(player)) return InteractionResult.PASS;
        if (isLocked() && !isOwner(player)) {
            if (!level().isClientSide()) {
                player.sendOverlayMessage(Component.translatable("cyberware.vehicle.locked"));
            }
            return InteractionResult.SUCCESS;
        }
        if (!level().isClientSide()) {
            // The client answers SUCCESS right away; only the server decides whether riding
            // starts.
            return player.startRiding(this) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        return InteractionResult.SUCCESS;
    }

    /** Vehicles without an owner are open to everyone. */
    public boolean isOwner(Player player) {
        // Because an unowned vehicle treats everyone as owner, anyone can also lock it.
        return owner == null || owner.equals(player.getUUID());
    }

    public @Nullable UUID owner() {
        return owner;
    }

    public void setOwner(@Nullable UUID id) {
        this.owner = id;
    }

    /** Spawns a locked vehicle near the player; their previous vehicle is removed. */
    public static <T extends Vehicle> @Nullable T spawnFor(ServerPlayer player, EntityType<T> type,
                                                           double ahead, double aside) {
        ServerLevel level = player.level();
        // The previous vehicle is removed only once a free spot is found, so a failed spawn keeps
        // it. At most 12 positions are tried.
        T car = type.create(level, EntitySpawnReason.COMMAND);
        if (car == null) return null;

        float yaw = player.getYRot();
        Vec3 forward = Vec3.directionFromRotation(0, yaw);
        // Forward turned 90° in the horizontal plane.
        Vec3 side = new Vec3(-forward.z, 0, forward.x);

        // Try ahead, behind, then both sides; each at the same height, one block up and one down.
        for (Vec3 offset : new Vec3[]{
                forward.scale(ahead), forward.scale(-ahead), side.scale(aside), side.scale(-aside)}) {
            for (double dy : new double[]{0, 1, -1}) {
                Vec3 at = player.position().add(offset).add(0, dy, 0);
                car.snapTo(at.x, at.y, at.z, yaw, 0);
                if (car.fitsHere()) {
                    removeOwnedBy(level.getServer(), player.getUUID());
                    car.setOwner(player.getUUID());
                    car.setLocked(true); // spawned locked until the owner opens it with secondary use
                    level.addFreshEntity(car);
                    return car;
                }
            }
        }
        return null; // no free spot found
    }

    public static void removeOwnedBy(MinecraftServer server, UUID owner) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Vehicle vehicle : level.getEntities(
                    EntityTypeTest.forClass(Vehicle.class),
                    v -> owner.equals(v.owner))) {
                vehicle.ejectPassengers();
                vehicle.discard();
            }
        }
    }

    public boolean isLocked() {
        return entityData.get(DATA_LOCKED);
    }

    public void setLocked(boolean locked) {
        entityData.set(DATA_LOCKED, locked);
    }

    public boolean lightsOn() {
        return entityData.get(DATA_LIGHTS);
    }

    /** Toggles the lights for the driver. */
    public static void toggleLights(ServerPlayer player) {
        if (!(player.getVehicle() instanceof Vehicle vehicle)
                || vehicle.getControllingPassenger() != player) return;
        vehicle.entityData.set(DATA_LIGHTS, !vehicle.lightsOn());
        vehicle.level().playSound(null, vehicle.getX(), vehicle.getY() + 0.8, vehicle.getZ(),
                SoundEvents.LEVER_CLICK, SoundSource.NEUTRAL, 0.5f, 1.4f);
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_FLASH_LOCK) flashTicks = 16;
        else if (id == EVENT_FLASH_UNLOCK) flashTicks = 8;
        else super.handleEntityEvent(id);
    }

    // === Passengers === //

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return getPassengers().size() < spec().seats.size();
    }

    public @Nullable LivingEntity getControllingPassenger() {
        // Only a player in the first seat drives; any other first passenger leaves the vehicle
        // uncontrolled.
        return getFirstPassenger() instanceof Player driver ? driver : null;
    }

    /** Seat offset by passenger index, clamped to the last seat. */
    private Vec3 seat(Entity passenger) {
        // indexOf gives -1 for a non-passenger, which maps to seat 0.
        int index = Math.max(0, getPassengers().indexOf(passenger));
        List<Vec3> seats = spec().seats;
        // Needs at least one seat in the spec.
        return seats.get(Math.min(index, seats.size() - 1));
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return seat(passenger).yRot(-getYRot() * Mth.DEG_TO_RAD);
    }

    /** Turns riders along with the vehicle. */
    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        super.positionRider(passenger, moveFunction);
        // Riders turn by the vehicle's yaw change this tick.
        float turn = Mth.wrapDegrees(getYRot() - yRotO);
        passenger.setYRot(passenger.getYRot() + turn);
        passenger.setYHeadRot(passenger.getYHeadRot() + turn);
        clampRotation(passenger);
    }

    /** Limits rider yaw to 120 degrees either side of the vehicle's heading. */
    private void clampRotation(Entity passenger) {
        passenger.setYBodyRot(getYRot());
        float delta = Mth.wrapDegrees(passenger.getYRot() - getYRot());
        float clamped = Mth.clamp(delta, -120f, 120f);
        // yRotO is shifted too, so the clamp does not show as a swing in interpolation.
        passenger.yRotO += clamped - delta;
        passenger.setYRot(passenger.getYRot() + clamped - delta);
        passenger.setYHeadRot(passenger.getYRot());
    }

    @Override
    public void onPassengerTurned(Entity passenger) {
        clampRotation(passenger);
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // Exit on the seat's side first, then the other side.
        Vec3 seat = seat(passenger);
        // A seat with x of zero or more exits on the positive side, 0.6 beyond the body's half
        // width.
        double side = seat.x >= 0 ? 1 : -1;
        for (double dir : new double[]{side, -side}) {
            Vec3 local = new Vec3(dir * (spec().width / 2.0 + 0.6), 0, seat.z);
            Vec3 spot = position().add(local.yRot(-getYRot() * Mth.DEG_TO_RAD));
            for (double dy : new double[]{0, 1, -1}) {
                Vec3 at = spot.add(0, dy, 0);
                if (DismountHelper
                        .canDismountTo(level(), passenger, passenger.getDimensions(passenger.getPose()).makeBoundingBox(at))) {
                    return at;
                }
            }
        }
        return super.getDismountLocationForPassenger(passenger);
    }

    // === Entity contract === //

    @Override
    public @Nullable InterpolationHandler getInterpolation() {
        return interpolation;
    }

    @Override
    public float maxUpStep() {
        return spec().stepHeight;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean canBeCollidedWith(@Nullable Entity other) {
        return true;
    }

    @Override
    public PushReaction getPistonPushReaction() {
        return PushReaction.IGNORE;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // A sneaking owner (or creative player) outside the vehicle removes it; other damage is ignored.
        if (source.getEntity() instanceof Player player && player.isShiftKeyDown()
                && !hasPassenger(player) && (isOwner(player) || player.isCreative())) {
            ejectPassengers();
            discard();
            return true;
        }
        return false;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        return false; // no fall damage
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing owner loads as unowned.
        owner = input.read("owner", UUIDUtil.CODEC).orElse(null);
        setLocked(input.getBooleanOr("locked", false));
        entityData.set(DATA_LIGHTS, input.getBooleanOr("lights", false));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.storeNullable("owner", UUIDUtil.CODEC, owner);
        output.putBoolean("locked", isLocked());
        output.putBoolean("lights", lightsOn());
    }
}
