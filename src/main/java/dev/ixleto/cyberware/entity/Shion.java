package dev.ixleto.cyberware.entity;

import dev.ixleto.cyberware.entity.vehicle.Vehicle;
import dev.ixleto.cyberware.entity.vehicle.VehicleSpec;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The "Shion" — a fast rear-wheel-drive two-seater.
 *
 * <p>Proportions: length 6.4, height 2.5, width 1.5.
 */
public class Shion extends Vehicle {

	/**
	 * Same mass, drive layout, brakes and drag as the Quadra. It differs in its speed, engine,
	 * steering and grip values.
	 */
	public static final VehicleSpec SPEC = VehicleSpec.builder("shion")
		.size(6.4f, 2.5f, 1.5f)
		.wheels(3.91f, 0.464f, 0.490f)

		// Seats: front L/R
		.seats(
			new Vec3(0.49, 0.30, -0.070),
			new Vec3(-0.49, 0.30, -0.070)
		)
		.headlights(new Vec3(0.87, 0.66, 3.15),
			new Vec3(-0.87, 0.66, 3.15))

		// Speed & power.
		.speed(1.90f, 0.45f)
		.engine(0.027f, 0.020f)
		.brakes(0.060f, 0.020f)
		.drag(0.004f, 0.003f)

		// Steering / handling.
		.steering(36.0f, 5.2f, 1.4f, 0.25f, 0.32f)

		.grip(0.85f, 0.08f, 0.26f, 0.035f, 1.9f)
		.rearWheelDrive(true)
		.stepHeight(1.0f)
		.mass(3131f)

		// No engine sound.
		.sound(null, 0f)
		.build();

	public Shion(EntityType<?> type, Level level) {
		super(type, level);
	}

	@Override
	public VehicleSpec spec() {
		return SPEC;
	}

	/** Spawn a vehicle in front of the player (see {@link Vehicle#spawnFor}). */
	public static Shion spawn(ServerPlayer player) {
		// 5.0 and 3.5 match the front and side distances the Quadra's spawn tries inline.
		return spawnFor(player, ModEntities.SHION, 5.0, 3.5);
	}
}
