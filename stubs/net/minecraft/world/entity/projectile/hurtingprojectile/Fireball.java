// Stand-in for Minecraft's Fireball (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A powered projectile: flies straight along its direction (speeding up), shown as an item. */
public abstract class Fireball extends Projectile {
    /**
     * Never spawns trail particles or sets itself alight here; the game's tick does both, burning
     * when shouldBurn is true.
     */
    private ItemStack item = ItemStack.EMPTY;
    protected double accelerationPower = 0.1;

    protected Fireball(EntityType<? extends Fireball> type, Level level) {
        super(type, level);
    }

    protected Fireball(EntityType<? extends Fireball> type, LivingEntity owner, Vec3 direction, Level level) {
        this(type, level);
        setOwner(owner);
        snapTo(owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), owner.getYRot(), owner.getXRot());
        setDeltaMovement(direction.normalize().scale(accelerationPower));
    }

    public void setItem(ItemStack stack) {
        this.item = stack.copy();
    }

    protected boolean shouldBurn() {
        return true;
    }

    protected ParticleOptions getTrailParticle() {
        return ParticleTypes.SMOKE;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();
        if (!level().isClientSide()) {
            HitResult hit = hitTargetOrMiss(position(), motion);
            if (hit.getType() != HitResult.Type.MISS) {
                onHit(hit);
                if (isRemoved()) return;
            }
        }
        setPos(position().add(motion));
        setDeltaMovement(motion.add(motion.normalize().scale(accelerationPower)).scale(0.95));
        if (tickCount > 600) discard();
    }
}
