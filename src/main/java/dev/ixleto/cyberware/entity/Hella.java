/*
 * A four-seat, front-wheel-drive car entity that carries no behaviour of its own beyond its
 * tuning. It hands the base Vehicle one shared, static VehicleSpec through spec(). spawn() passes
 * the registered HELLA type and two distances to the base spawnFor helper.
 */
package dev.ixleto.cyberware.entity;

import dev.ixleto.cyberware.entity.vehicle.Vehicle;
import dev.ixleto.cyberware.entity.vehicle.VehicleSpec;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** The "Hella" car. */
public class Hella extends Vehicle {

	/**
	 * Built once when the class loads and shared by every Hella. The seat offsets are listed front
	 * pair first, then the rear pair. The second and third size values match the 2.5 by 1.7 hitbox
	 * that ModEntities registers for this type.
	 */
	public static final VehicleSpec SPEC = VehicleSpec.builder("hella")
			.size(7.0f, 2.5f, 1.7f)
			.wheels(4.56f, 0.481f, 0.499f)

			.seats(
					new Vec3(0.55, 0.44, 0.105),       // front-left
					new Vec3(-0.55, 0.44, 0.105),       // front-right
					new Vec3(0.44, 0.46, -1.100),      // rear-left
					new Vec3(-0.44, 0.46, -1.100)     // rear-right
			)
			.headlights(new Vec3(-1.07, 0.95, 3.54),
					new Vec3(1.04, 1.05, 3.56))

			// Speed & power.
			.speed(1.45f, 0.40f)
			.engine(0.018f, 0.016f)
			.brakes(0.045f, 0.018f)
			.drag(0.005f, 0.003f)

			// Steering / handling.
			.steering(32.0f, 4.5f, 1.4f, 0.45f, 0.26f)

			// Handling.
			.grip(0.75f, 0.12f, 0.30f, 0.030f, 1.4f)
			.rearWheelDrive(false)
			.stepHeight(1.0f)
			.mass(3794f)

			// No engine sound.
			.sound(null, 0.0f)
			.build();

	public Hella(EntityType<?> type, Level level) {
		super(type, level);
	}

	@Override
	public VehicleSpec spec() {
		return SPEC;
	}

	/** Spawn a vehicle in front of the player (see {@link Vehicle#spawnFor}). */
	public static Hella spawn(ServerPlayer player) {
		// ModEntities.HELLA is a static field, so this call loads ModEntities and runs every
		// registration there first if that has not happened yet.
		return spawnFor(player, ModEntities.HELLA, 5.5, 3.6);
	}
}
