package dev.ixleto.cyberware.entity;

import dev.ixleto.cyberware.entity.vehicle.Vehicle;
import dev.ixleto.cyberware.entity.vehicle.VehicleSpec;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The "Quadra" — a rear-wheel-drive two-seater.
 *
 * <p>Proportions: total length 6.5, body height 2.4, width 1.5, wheel base 3.81, wheel radius
 * 0.455, rim radius 0.507.
 */
public class Quadra extends Vehicle {

	public static final VehicleSpec SPEC = VehicleSpec.builder("quadra")
		.size(6.5f, 2.4f, 1.5f)
		.wheels(3.81f, 0.455f, 0.507f)

		// Seats: front L/R
		.seats(
			new Vec3(0.48, 0.30, -0.175),      // front-left
			new Vec3(-0.48, 0.30, -0.175)      // front-right
		)
		.headlights(new Vec3(0.79, 0.59, 3.26), // front-left
			new Vec3(-0.79, 0.59, 3.26))   // front-right

		// Speed & power.
		.speed(1.85f, 0.45f)
		.engine(0.035f, 0.020f)
		.brakes(0.060f, 0.020f)
		.drag(0.004f, 0.003f)

		// Steering / handling.
		.steering(34.0f, 5.0f, 1.4f, 0.35f, 0.30f)

		.grip(0.80f, 0.08f, 0.25f, 0.035f, 1.9f)
		.rearWheelDrive(true)
		.stepHeight(1.0f)                            // auto-climbs up to 1-block ledges
		.mass(3131f)

		// No engine sound.
		.sound(null, 0f)
		.build();

	public Quadra(EntityType<?> type, Level level) {
		super(type, level);
	}

	@Override
	public VehicleSpec spec() {
		return SPEC;
	}

	/**
	 * Spawn a new Quadra next to the player and remove the player's previously-owned vehicle (if any).
	 * The Quadra is owned by and locked to the spawning player. Returns null if no free spot was found.
	 */
	public static Quadra spawn(ServerPlayer player) {
		ServerLevel level = player.level();
		Quadra car = ModEntities.QUADRA.create(level, EntitySpawnReason.COMMAND);
		if (car == null) return null;

		float yaw = player.getYRot();
		Vec3 forward = Vec3.directionFromRotation(0, yaw);
		// The forward vector rotated 90°. At yaw 0 forward is (0,0,1) and side is (-1,0,0), to the
		// player's right.
		Vec3 side = new Vec3(-forward.z, 0, forward.x); // 90° to the right

		// Offsets in front, behind, right and left of the player; each tried at the same height,
		// one block up and one block down until the car fits.
		Vec3[] offsets = new Vec3[]{
			forward.scale(5.0), forward.scale(-5.0),
			side.scale(3.5), side.scale(-3.5),
		};
		// Up to 12 tries: front, behind, right, then left, each at dy 0, +1, then -1. The first
		// spot that fits wins.
		boolean placed = false;
		for (Vec3 off : offsets) {
			for (double dy : new double[]{0, 1, -1}) {
				Vec3 at = player.position().add(off).add(0, dy, 0);
				// Moving the car first lets fitsHere test its box at the candidate spot, facing
				// the player's yaw.
				car.snapTo(at.x, at.y, at.z, yaw, 0);
				if (car.fitsHere()) { placed = true; break; }
			}
			if (placed) break;
		}
		// With no free spot the player's existing vehicle is kept.
		if (!placed) return null;

		// The old vehicle is removed only once a spot is found, and before the new car is added,
		// so the new car is never among those removed.
		Vehicle.removeOwnedBy(level.getServer(), player.getUUID());
		car.setOwner(player.getUUID());
		car.setLocked(true);
		level.addFreshEntity(car);
		return car;
	}
}
