/*
 * Defines one drivable vehicle type by giving the shared Vehicle base a fixed VehicleSpec. The
 * spec holds the body size, wheel, seat and headlight offsets, and the driving tuning. It is built
 * once as a static constant, and spec() hands that same instance to every Aerondight. spawn leaves
 * placement to Vehicle.spawnFor, passing this type's registered entity type.
 */
package dev.ixleto.cyberware.entity;

import dev.ixleto.cyberware.entity.vehicle.Vehicle;
import dev.ixleto.cyberware.entity.vehicle.VehicleSpec;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Aerondight - a long, heavy rear-wheel-drive car.
 */
public class Aerondight extends Vehicle {

    /**
     * Built once at class load and shared by every instance, so changing a value here retunes
     * every Aerondight at once.
     */
    public static final VehicleSpec SPEC = VehicleSpec.builder("aerondight")
            .size(7.5f, 2.6f, 1.6f)
            .wheels(5.24f, 0.525f, 0.525f)
            // Seats: driver, passenger.
            .seats(new Vec3(0.51, 0.27, -0.38), new Vec3(-0.51, 0.27, -0.38))
            // Headlights on the front ends.
            .headlights(new Vec3(0.87, 0.47, 3.71), new Vec3(-0.87, 0.47, 3.71))
            .speed(2.0f, 0.45f)
            .engine(0.035f, 0.02f)
            .brakes(0.055f, 0.02f)
            .drag(0.004f, 0.0028f)
            .steering(32f, 4.5f, 1.4f, 0.3f, 0.28f)
            .grip(0.85f, 0.10f, 0.28f, 0.04f, 1.7f)
            .rearWheelDrive(true)
            .stepHeight(1.0f)
            .mass(4052f)
            .sound(null, 0f)
            .build();

    public Aerondight(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public VehicleSpec spec() {
        return SPEC;
    }

    /** Spawns an Aerondight for a player. */
    public static Aerondight spawn(ServerPlayer player) {
        // Returns whatever spawnFor returns for the registered AERONDIGHT type; the two numbers
        // are passed to spawnFor unchanged.
        return Vehicle.spawnFor(player, ModEntities.AERONDIGHT, 5.5, 3.8);
    }
}
