// Stand-in for Minecraft's Entity (the host is not available here): only what the mod calls.
package net.minecraft.world.entity;

import com.google.gson.JsonObject;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An entity: id, UUID, type, level, position, rotation, velocity, removal, vehicle and passengers,
 * synched data and attachments. Moves only by its velocity against block collisions.
 */
public abstract class Entity implements AttachmentTarget {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private @Nullable RemovalReason removalReason;
    private @Nullable Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    public int tickCount;
    public boolean noPhysics;
    private boolean onGround;
    public boolean horizontalCollision;
    protected final RandomSource random = RandomSource.create();
    /** The shared flags the game syncs with an entity (bit 5: invisible). */
    private static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);
    private static final int FLAG_INVISIBLE = 5;
    protected final SynchedEntityData entityData;
    /**
     * The custom name, its visibility and the silent flag are plain fields here, whereas the game
     * keeps them in synched data that is sent to clients.
     */
    private @Nullable Component customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean silent;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    public double fallDistance;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    // === identity === //

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // === position and rotation === //

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 p) {
        setPos(p.x, p.y, p.z);
    }

    public void setOldPosAndRot() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    /** Places the entity (old position too) with the given rotation. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.rotLerp(partialTick, yRotO, yRot);
    }

    public float getXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    public void setXRot(float xRot) {
        this.xRot = Mth.clamp(xRot % 360.0F, -90.0F, 90.0F);
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    /**
     * This ignores partialTick, unlike the game, which builds the vector from rotations
     * interpolated between the old and current values.
     */
    public Vec3 getViewVector(float partialTick) {
        return getLookAngle();
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 v) {
        this.deltaMovement = v;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /**
     * This drops the movement argument, which the game also uses to find the block the entity
     * stands on.
     */
    public void setOnGroundWithMovement(boolean onGround, boolean horizontalCollision, Vec3 movement) {
        this.onGround = onGround;
        this.horizontalCollision = horizontalCollision;
    }

    // === size === //

    public Pose getPose() {
        // The game reads the pose from synched data set elsewhere, but here it comes from the
        // sneak flag alone, so no other pose is ever returned.
        return isShiftKeyDown() ? Pose.CROUCHING : Pose.STANDING;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public float getBbWidth() {
        return getDimensions(getPose()).width();
    }

    public float getBbHeight() {
        return getDimensions(getPose()).height();
    }

    public AABB getBoundingBox() {
        return getDimensions(getPose()).makeBoundingBox(x, y, z);
    }

    public float getEyeHeight() {
        return getDimensions(getPose()).eyeHeight();
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    /**
     * This ignores partialTick, while the game interpolates from the old position.
     */
    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, x), Mth.lerp(partialTick, yo, y), Mth.lerp(partialTick, zo, z));
    }

    public float maxUpStep() {
        return 0.0F;
    }

    // === distances === //

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 p) {
        return distanceToSqr(p.x, p.y, p.z);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // === life cycle === //

    public void tick() {
        baseTick();
    }

    /**
     * This only counts ticks and burns, while the game's baseTick also handles water, lava,
     * portals, freezing and fire-immune entities, and water puts fire out.
     */
    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
        if (remainingFireTicks > 0) {
            // a burning entity takes a point of fire damage every second
            if (remainingFireTicks % 20 == 0 && level instanceof ServerLevel server) {
                hurtServer(server, damageSources().source(net.minecraft.world.damagesource.DamageTypes.ON_FIRE), 1.0F);
            }
            remainingFireTicks--;
        }
    }

    /** The game's per-tick call from the level: ticks the entity, then its passengers. A sneaking rider gets off. */
    public void rideTick() {
        // In the game only a player dismounts by sneaking at this point, and after tick the
        // vehicle is asked to reposition its rider; here any entity dismounts and the rider is
        // never repositioned.
        if (isShiftKeyDown() && !level.isClientSide()) {
            stopRiding();
            setShiftKeyDown(false);
            return;
        }
        setDeltaMovement(Vec3.ZERO);
        tick();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public @Nullable RemovalReason getRemovalReason() {
        return removalReason;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (reason.shouldDestroy()) {
            ejectPassengers();
            stopRiding();
        }
        level.onEntityRemoved(this);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public enum RemovalReason {
        /**
         * The game also has a reason for unloading with a chunk and marks which reasons keep the
         * entity saved, and this stub has neither.
         */
        KILLED(true), DISCARDED(true), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }

    // === movement with collisions === //

    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(x + movement.x, y + movement.y, z + movement.z);
            return;
        }
        AABB box = getBoundingBox();
        List<VoxelShape> entities = level.getEntityCollisions(this, box.expandTowards(movement));
        Vec3 allowed = collideBoundingBox(this, movement, box, level, entities);
        setPos(x + allowed.x, y + allowed.y, z + allowed.z);
        boolean hx = Math.abs(allowed.x - movement.x) > 1e-7, hz = Math.abs(allowed.z - movement.z) > 1e-7;
        boolean vertical = Math.abs(allowed.y - movement.y) > 1e-7;
        setOnGroundWithMovement(vertical && movement.y < 0, hx || hz, allowed);
        if (hx || hz || vertical) {
            setDeltaMovement(hx ? 0 : deltaMovement.x, vertical ? 0 : deltaMovement.y, hz ? 0 : deltaMovement.z);
        }
        // The game applies fall damage through causeFallDamage on landing before clearing the
        // distance, and also handles step-up and block effects in move; this stub does none of
        // these.
        if (onGround) fallDistance = 0;
        else if (allowed.y < 0) fallDistance -= allowed.y;
    }

    /** How far {@code box} can move by {@code movement} against blocks and the given shapes (Y first). */
    public static Vec3 collideBoundingBox(@Nullable Entity entity, Vec3 movement, AABB box, Level level,
                                          List<VoxelShape> entityShapes) {
        List<AABB> obstacles = new ArrayList<>();
        // The game also adds the world border as an obstacle when the entity is near it, but here
        // only blocks and the given shapes stop movement.
        for (VoxelShape s : level.getBlockCollisions(entity, box.expandTowards(movement))) obstacles.addAll(s.toAabbs());
        for (VoxelShape s : entityShapes) obstacles.addAll(s.toAabbs());
        double dy = collideAxis(Direction.Axis.Y, movement.y, box, obstacles);
        box = box.move(0, dy, 0);
        boolean xFirst = Math.abs(movement.x) >= Math.abs(movement.z);
        double dx, dz;
        if (xFirst) {
            dx = collideAxis(Direction.Axis.X, movement.x, box, obstacles);
            box = box.move(dx, 0, 0);
            dz = collideAxis(Direction.Axis.Z, movement.z, box, obstacles);
        } else {
            dz = collideAxis(Direction.Axis.Z, movement.z, box, obstacles);
            box = box.move(0, 0, dz);
            dx = collideAxis(Direction.Axis.X, movement.x, box, obstacles);
        }
        return new Vec3(dx, dy, dz);
    }

    private static double collideAxis(Direction.Axis axis, double d, AABB box, List<AABB> obstacles) {
        if (Math.abs(d) < 1e-7) return 0;
        for (AABB o : obstacles) {
            switch (axis) {
                case X -> {
                    if (box.maxY <= o.minY || box.minY >= o.maxY || box.maxZ <= o.minZ || box.minZ >= o.maxZ) continue;
                    if (d > 0 && o.minX >= box.maxX - 1e-7) d = Math.min(d, o.minX - box.maxX);
                    else if (d < 0 && o.maxX <= box.minX + 1e-7) d = Math.max(d, o.maxX - box.minX);
                }
                case Y -> {
                    if (box.maxX <= o.minX || box.minX >= o.maxX || box.maxZ <= o.minZ || box.minZ >= o.maxZ) continue;
                    if (d > 0 && o.minY >= box.maxY - 1e-7) d = Math.min(d, o.minY - box.maxY);
                    else if (d < 0 && o.maxY <= box.minY + 1e-7) d = Math.max(d, o.maxY - box.minY);
                }
                case Z -> {
                    if (box.maxX <= o.minX || box.minX >= o.maxX || box.maxY <= o.minY || box.minY >= o.maxY) continue;
                    if (d > 0 && o.minZ >= box.maxZ - 1e-7) d = Math.min(d, o.minZ - box.maxZ);
                    else if (d < 0 && o.maxZ <= box.minZ + 1e-7) d = Math.max(d, o.maxZ - box.minZ);
                }
            }
        }
        return d;
    }

    // === riding === //

    public @Nullable Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public @Nullable Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean hasPassenger(Entity e) {
        return passengers.contains(e);
    }

    public @Nullable LivingEntity getControllingPassenger() {
        return null;
    }

    /** The vehicle this entity steers, or null. */
    public @Nullable Entity getControlledVehicle() {
        return vehicle != null && vehicle.getControllingPassenger() == this ? vehicle : null;
    }

    public boolean startRiding(Entity target) {
        return startRiding(target, false);
    }

    public boolean startRiding(Entity target, boolean force) {
        // Unlike the game, this does not refuse a target that is itself riding this entity,
        // directly or through other vehicles.
        if (target == vehicle || target == this || target.isRemoved()) return false;
        if (!force && !target.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        vehicle = target;
        target.passengers.add(this);
        target.positionRider(this);
        return true;
    }

    public boolean startRiding(Entity target, boolean force, boolean triggerEvents) {
        return startRiding(target, force);
    }

    /** Teleports within or to the level (relative flags are not used by the stand-in). */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, java.util.Set<Relative> relatives,
                              float yRot, float xRot, boolean resetCamera) {
        // The game moves a non-player to another level by creating a copy there and removing the
        // old one, but here the same object is re-added.
        if (level != this.level) {
            this.level.onEntityRemoved(this);
            level.addFreshEntity(this);
        }
        stopRiding();
        snapTo(x, y, z, yRot, xRot);
        return true;
    }

    public void stopRiding() {
        Entity v = vehicle;
        if (v == null) return;
        vehicle = null;
        v.passengers.remove(this);
        if (this instanceof LivingEntity living && !v.isRemoved()) {
            Vec3 out = v.getDismountLocationForPassenger(living);
            snapTo(out.x, out.y, out.z, getYRot(), getXRot());
        }
    }

    public void ejectPassengers() {
        for (Entity p : getPassengers()) p.stopRiding();
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        Vec3 at = getPassengerRidingPosition(passenger);
        moveFunction.accept(passenger, at.x, at.y, at.z);
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position().add(getPassengerAttachmentPoint(passenger, getDimensions(getPose()), 1.0F));
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0, dimensions.height(), 0);
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    public void onPassengerTurned(Entity passenger) {
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    // === names and flags === //

    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public @Nullable Component getCustomName() {
        return customName;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isInvisible() {
        return (entityData.get(DATA_SHARED_FLAGS_ID) & 1 << FLAG_INVISIBLE) != 0;
    }

    public void setInvisible(boolean invisible) {
        byte flags = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (invisible ? flags | 1 << FLAG_INVISIBLE : flags & ~(1 << FLAG_INVISIBLE)));
    }

    /** Whether the player can't see this entity (the stand-in has no teams that show invisible mates). */
    public boolean isInvisibleTo(net.minecraft.world.entity.player.Player player) {
        return !player.isSpectator() && isInvisible();
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    /**
     * This is always false here, with none of the game's team checks.
     */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeCollidedWith(@Nullable Entity other) {
        return false;
    }

    public PushReaction getPistonPushReaction() {
        return PushReaction.NORMAL;
    }

    public boolean isIgnoringBlockTriggers() {
        return false;
    }

    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        return false;
    }

    public @Nullable InterpolationHandler getInterpolation() {
        return null;
    }

    /** A player-driven entity moves where its driver's client is; anything else on the server. */
    public boolean isLocalInstanceAuthoritative() {
        LivingEntity driver = getControllingPassenger();
        if (driver instanceof Player p) return p.isLocalPlayer();
        return !level.isClientSide();
    }

    // === damage and interaction === //

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // The game also lets damage from creative players pass invulnerability, makes fire-immune
        // entities ignore fire, and makes fall-immune types ignore falls; this check has only the
        // removal and invulnerable tests.
        return isRemoved() || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    public void handleEntityEvent(byte id) {
    }

    // === saving === //

    /** Writes the entity's data (position, rotation, motion, name, persistent attachments, own data). */
    public void saveWithoutId(ValueOutput output) {
        // The keys and layout differ from the game's, which stores Pos, Motion and Rotation lists
        // and the UUID as four ints, so data saved by either cannot be read by the other.
        output.putString("UUID", uuid.toString());
        output.putDouble("x", x);
        output.putDouble("y", y);
        output.putDouble("z", z);
        output.putFloat("yRot", yRot);
        output.putFloat("xRot", xRot);
        output.putDouble("dx", deltaMovement.x);
        output.putDouble("dy", deltaMovement.y);
        output.putDouble("dz", deltaMovement.z);
        output.putBoolean("onGround", onGround);
        output.putBoolean("invulnerable", invulnerable);
        output.putInt("fire", remainingFireTicks);
        if (customName != null) output.store("CustomName", net.minecraft.network.chat.ComponentSerialization.CODEC, customName);
        JsonObject att = net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry.writePersistent(attachments);
        if (!att.isEmpty()) output.json().add("fabric:attachments", att);
        addAdditionalSaveData(output);
    }

    /** Reads what {@link #saveWithoutId} wrote. */
    public void load(ValueInput input) {
        input.getString("UUID").ifPresent(s -> uuid = UUID.fromString(s));
        snapTo(input.getDoubleOr("x", x), input.getDoubleOr("y", y), input.getDoubleOr("z", z),
                input.getFloatOr("yRot", yRot), input.getFloatOr("xRot", xRot));
        deltaMovement = new Vec3(input.getDoubleOr("dx", 0), input.getDoubleOr("dy", 0), input.getDoubleOr("dz", 0));
        onGround = input.getBooleanOr("onGround", false);
        invulnerable = input.getBooleanOr("invulnerable", false);
        remainingFireTicks = input.getIntOr("fire", 0);
        customName = input.read("CustomName", net.minecraft.network.chat.ComponentSerialization.CODEC).orElse(null);
        if (input.json().has("fabric:attachments")) {
            net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry.readPersistent(
                    input.json().getAsJsonObject("fabric:attachments"), attachments);
        }
        readAdditionalSaveData(input);
    }

    // === attachments === //

    @Override
    public Map<AttachmentType<?>, Object> attachmentValues() {
        return attachments;
    }

    @Override
    public void onAttachmentChanged(AttachmentType<?> type) {
        level.onAttachmentChanged(this, type);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " " + type.getDescriptionId() + " @ "
                + String.format(java.util.Locale.ROOT, "%.2f, %.2f, %.2f", x, y, z) + "]";
    }
}
