/*
 * Provides an invisible entity without physics that a player rides to sit on a chair. It keeps no
 * synced or saved state, ignores pistons, block triggers and damage, and discards itself on the
 * server once nobody rides it. On dismount it looks for a free spot beside the chair before using
 * the default location.
 */
package dev.ixleto.cyberware.entity;

import net.minecraft.core.Direction;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Invisible seat entity for chairs. The seat is discarded as soon as
 * nothing rides it.
 */
public class ChairSeat extends Entity {

    // The direction the chair's feet face - dismounts are offered to the sides
    // first.
    private Direction legs = Direction.NORTH;

    public ChairSeat(EntityType<?> type, Level level) {
        super(type, level);
        // noPhysics stops the seat from colliding or moving under physics, so it stays where it
        // was placed.
        noPhysics = true;
    }

    public void setLegs(Direction legs) {
        this.legs = legs;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public void tick() {
        super.tick();
        // A seat with no passenger survives its first two ticks, so a rider added right after
        // spawning is not lost.
        if (!level().isClientSide() && tickCount > 2 && getPassengers().isEmpty()) {
            discard();
        }
    }

    // Prefer a free spot beside the chair before the default dismount.
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // Tries the two sides across from legs, counter-clockwise first: for legs NORTH that is
        // west, then east, 1.1 blocks out.
        for (Direction side : new Direction[]{legs.getCounterClockWise(), legs.getClockWise()}) {
            Vec3 spot = position().add(
                    side.getStepX() * 1.1, 0, side.getStepZ() * 1.1);
            // On each side tries level height, then 0.6 lower, then 0.5 higher, and returns the
            // first spot where the passenger's box fits.
            for (double dy : new double[]{0.0, -0.6, 0.5}) {
                Vec3 at = spot.add(0, dy, 0);
                if (DismountHelper.canDismountTo(level(), passenger,
                        passenger.getDimensions(passenger.getPose()).makeBoundingBox(at))) {
                    return at;
                }
            }
        }
        return super.getDismountLocationForPassenger(passenger);
    }

    @Override
    public PushReaction getPistonPushReaction() {
        return PushReaction.IGNORE;
    }

    @Override
    public boolean isIgnoringBlockTriggers() {
        return true;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        return false;
    }
}
