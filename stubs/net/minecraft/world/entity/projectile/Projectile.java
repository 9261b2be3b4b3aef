// Stand-in for Minecraft's Projectile (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.ClipContext;
import org.jspecify.annotations.Nullable;

import java.util.UUID;

/** A flying entity with an owner; each tick it moves by its velocity and hits the first entity or block in the way. */
public abstract class Projectile extends Entity {
    /**
     * Moves by its velocity each tick and hits the nearest entity or block along the way,
     * remembering its owner by UUID across saves.
     */
    private @Nullable UUID ownerId;
    private @Nullable Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
        this.ownerId = owner == null ? null : owner.getUUID();
    }

    public @Nullable Entity getOwner() {
        if (owner == null && ownerId != null) owner = level().getEntity(ownerId);
        return owner;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * Never lets the owner be hit; the game lets a projectile hit its owner once it has left the
     * owner's box.
     */
    protected boolean canHitEntity(Entity target) {
        return target != getOwner() && target.isPickable() && !target.isSpectator();
    }

    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult e) onHitEntity(e);
        else if (hit instanceof BlockHitResult b) onHitBlock(b);
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    /**
     * Does nothing here; in the game the struck block's state gets its projectile-hit reaction.
     */
    protected void onHitBlock(BlockHitResult hit) {
    }

    /** What the projectile hits moving from {@code from} by {@code motion}, or a miss. */
    protected HitResult hitTargetOrMiss(Vec3 from, Vec3 motion) {
        Vec3 to = from.add(motion);
        HitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.getType() != HitResult.Type.MISS) to = block.getLocation();
        Entity best = null;
        double bestD = Double.MAX_VALUE;
        AABB sweep = getBoundingBox().expandTowards(motion).inflate(1.0);
        for (Entity e : level().getEntities(this, sweep, this::canHitEntity)) {
            var hit = e.getBoundingBox().inflate(0.3).clip(from, to);
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < bestD) {
                best = e;
                bestD = from.distanceToSqr(hit.get());
            }
        }
        return best != null ? new EntityHitResult(best) : block;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (ownerId != null) output.putString("Owner", ownerId.toString());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        ownerId = input.getString("Owner").map(UUID::fromString).orElse(null);
    }
}
