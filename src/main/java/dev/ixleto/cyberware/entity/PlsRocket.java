package dev.ixleto.cyberware.entity;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.hurtingprojectile.Fireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The PLS rocket. A missile whose explosion is bespoke:
 * <ul>
 *   <li>a small blast with a 2.5-block radius — <b>never destroys blocks</b>;</li>
 *   <li>a <b>direct hit</b> deals its own high damage, while <b>every living entity in the
 *       radius</b> takes area damage that <b>falls off with distance</b> from the blast.</li>
 * </ul>
 * The explosion is attributed to the shooter, who takes no damage or knockback from it.
 */
public class PlsRocket extends Fireball {

	/** Blast radius in blocks. */
	public static final float RADIUS = 2.5F;
	/** Damage for an entity standing at the blast centre. */
	public static final float DAMAGE_CENTER = 10.0F;
	/** Damage at the blast's edge (so everything in range is still hurt). */
	public static final float DAMAGE_EDGE = 4.0F;
	/** Extra damage a direct hit deals on top of {@link #DAMAGE_CENTER}. */
	public static final float DIRECT_HIT_BONUS = 5.0F;
	/**
	 * Knockback multiplier for everyone except the owner, who gets 0.
	 */
	private static final float KNOCKBACK = 0.6F;

	/** Multiplier on all outgoing damage, applied in {@link Calculator#getEntityDamageAmount}. Default 1.0. */
	private float damageMult = 1f;
	/**
	 * Read only in onHit, when the Calculator is built, so set it before the rocket hits.
	 */
	public void setDamageMult(float m) { this.damageMult = m; }

	public PlsRocket(EntityType<? extends PlsRocket> type, Level level) {
		super(type, level);
	}

	/** Spawned by the shooter, flying along {@code direction}. */
	public PlsRocket(Level level, LivingEntity owner, Vec3 direction) {
		super(ModEntities.PLS_ROCKET, owner, direction, level);
		this.setItem(new ItemStack(ModEntities.PLS_ROCKET_ITEM));
	}

	@Override
	protected void onHit(HitResult hitResult) {
		super.onHit(hitResult);
		// Only the server explodes and discards. On the client the method returns here, after the
		// base onHit.
		if (!(this.level() instanceof ServerLevel serverLevel)) return;

		Entity owner = this.getOwner();
		// A block hit leaves direct as null, so only area damage applies.
		Entity direct = hitResult instanceof EntityHitResult ehr ? ehr.getEntity() : null;
		Calculator calculator = new Calculator(owner, direct, damageMult);

		// No block damage; the calculator handles who's hurt and by how much.
		serverLevel.explode(this, this.damageSources().explosion(this, owner), calculator,
				this.getX(), this.getY(), this.getZ(), RADIUS, false, Level.ExplosionInteraction.NONE);
		// Discarded right after the single explosion, so one rocket explodes once.
		this.discard();
	}

	/** The rocket doesn't burn. */
	protected boolean shouldBurn() {
		return false;
	}

	/** No default trail; {@link #tick} draws its own. */
	protected ParticleOptions getTrailParticle() {
		return null;
	}

	/** Client-side VFX: flame and smoke trailing the rocket, plus an occasional spark. */
	@Override
	public void tick() {
		super.tick();
		Level level = this.level();
		if (!level.isClientSide()) return;

		// Anchor at the middle of the rocket and trail opposite to the motion.
		Vec3 c = this.position().add(0, this.getBbHeight() / 2.0, 0);
		// back is half the velocity, reversed. For a velocity of (0,0,1), the flames sit at z
		// offsets 0 and -0.25 and the smoke at -0.5.
		Vec3 back = this.getDeltaMovement().scale(-0.5);

		// Exhaust: two flame particles along the trail, then a puff of smoke.
		for (int i = 0; i < 2; i++) {
			double t = i * 0.5;
			level.addParticle(ParticleTypes.FLAME,
					c.x + back.x * t, c.y + back.y * t, c.z + back.z * t,
					back.x * 0.05, back.y * 0.05, back.z * 0.05);
		}
		level.addParticle(ParticleTypes.SMOKE,
				c.x + back.x, c.y + back.y, c.z + back.z, 0.0, 0.01, 0.0);
		// Occasional sparks.
		if (this.random.nextInt(3) == 0) {
			// Fires on about one tick in three.
			level.addParticle(ParticleTypes.ELECTRIC_SPARK,
					c.x, c.y, c.z, this.random.nextGaussian() * 0.05, this.random.nextGaussian() * 0.05, this.random.nextGaussian() * 0.05);
		}
	}

	/** Area damage with distance falloff and a fixed direct-hit amount. */
	private static final class Calculator extends ExplosionDamageCalculator {
		private final Entity owner;
		private final Entity direct;
		private final float mult;

		Calculator(Entity owner, Entity direct, float mult) {
			this.owner = owner;
			this.direct = direct;
			this.mult = mult;
		}

		/**
		 * 6.25 is RADIUS squared (2.5²) and must change with RADIUS. The direct-hit target counts
		 * even outside the radius; the owner never does.
		 */
		public boolean shouldDamageEntity(Explosion e, Entity entity) {
			// Living, not the shooter, and within the radius (squared). The direct-hit target
			// is always included.
			return entity instanceof LivingEntity
					&& entity != this.owner
					&& (entity == this.direct || entity.distanceToSqr(e.center()) < 6.25);
		}

		public float getKnockbackMultiplier(Entity entity) {
			// The owner is already excluded from damage; this also zeroes its knockback.
			return entity == this.owner ? 0.0F : KNOCKBACK;
		}

		public float getEntityDamageAmount(Explosion e, Entity entity, float exposure) {
			// Distance normalised by RADIUS; it can exceed 1 for a direct hit outside the radius.
			double distance = Math.sqrt(entity.distanceToSqr(e.center())) / RADIUS; // 0 (centre) .. 1 (edge)
			if (entity == this.direct) {
				// A direct hit ignores distance and exposure: (10 + 5) × mult, which is 15 at mult
				// 1.
				return (DAMAGE_CENTER + DIRECT_HIT_BONUS) * this.mult; // the direct hit — the biggest hit
			}
			// Falls off from DAMAGE_CENTER at the centre to DAMAGE_EDGE at the rim.
			return (float) ((DAMAGE_EDGE + (DAMAGE_CENTER - DAMAGE_EDGE) * (1.0 - Math.min(distance, 1.0))) * exposure * this.mult);
		}
	}
}
