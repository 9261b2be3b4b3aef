package dev.ixleto.cyberware.entity.vehicle;

import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Everything that makes one vehicle different from another, in one place: size, seats,
 * lights, handling and sound.
 */
public final class VehicleSpec {
    /**
     * The model is the only required value. Everything else keeps the builder defaults below
     * unless a setter replaces it.
     */
    public static Builder builder(String model) {
        return new Builder(model);
    }

    /**
     * Only build() reaches this constructor. Every builder field must be copied here; a new field
     * left out stays at Java's default of 0, false or null.
     */
    private VehicleSpec(Builder builder) {
        this.model = builder.model;
        this.length = builder.length;
        this.width = builder.width;
        this.height = builder.height;
        this.wheelbase = builder.wheelbase;
        this.frontWheelRadius = builder.frontWheelRadius;
        this.rearWheelRadius = builder.rearWheelRadius;
        // List.copyOf gives unmodifiable lists and throws on null elements, so a built spec cannot
        // be changed through its seats or headlights.
        this.seats = List.copyOf(builder.seats);
        this.headlights = List.copyOf(builder.headlights);
        this.maxSpeed = builder.maxSpeed;
        this.maxReverse = builder.maxReverse;
        this.acceleration = builder.acceleration;
        this.reverseAcceleration = builder.reverseAcceleration;
        this.brake = builder.brake;
        this.handbrakeBrake = builder.handbrakeBrake;
        this.rollingResistance = builder.rollingResistance;
        this.airDrag = builder.airDrag;
        this.maxSteer = builder.maxSteer;
        this.steerSpeed = builder.steerSpeed;
        this.steerFalloff = builder.steerFalloff;
        this.understeer = builder.understeer;
        this.yawResponse = builder.yawResponse;
        this.grip = builder.grip;
        this.handbrakeGrip = builder.handbrakeGrip;
        this.driftGrip = builder.driftGrip;
        this.gripRecovery = builder.gripRecovery;
        this.handbrakeYawBoost = builder.handbrakeYawBoost;
        this.rearWheelDrive = builder.rearWheelDrive;
        this.stepHeight = builder.stepHeight;
        this.mass = builder.mass;
        this.sound = builder.sound;
        this.soundVolume = builder.soundVolume;
    }

    /**
     * The model name of the vehicle.
     */
    public final String model;

    /**
     * The length of the vehicle.
     */
    public final float length;

    /**
     * The width of the vehicle.
     */
    public final float width;

    /**
     * The height of the vehicle.
     */
    public final float height;

    /**
     * The wheel base of the vehicle.
     */
    public final float wheelbase;

    /**
     * The radius of the wheels in the front of the vehicle.
     */
    public final float frontWheelRadius;

    /**
     * The radius of the wheels in the rear of the vehicle.
     */
    public final float rearWheelRadius;

    /**
     * The seat positions of the vehicle.
     */
    public final List<Vec3> seats;

    /**
     * Where the headlights sit.
     */
    public final List<Vec3> headlights;

    /**
     * The maximum speed of the vehicle.
     */
    public final float maxSpeed;

    /**
     * The maximum speed in reverse.
     */
    public final float maxReverse;

    /**
     * The forward acceleration.
     */
    public final float acceleration;

    /**
     * The acceleration in reverse.
     */
    public final float reverseAcceleration;

    /**
     * The braking strength.
     */
    public final float brake;

    /**
     * The braking strength of the handbrake.
     */
    public final float handbrakeBrake;

    /**
     * The rolling resistance.
     */
    public final float rollingResistance;

    /**
     * The air drag.
     */
    public final float airDrag;

    /**
     * The maximum steering angle.
     */
    public final float maxSteer;

    /**
     * How fast it turns.
     */
    public final float steerSpeed;

    /**
     * How much the steering falls off with speed.
     */
    public final float steerFalloff;

    /**
     * The amount of understeer.
     */
    public final float understeer;

    /**
     * The yaw response of the vehicle.
     */
    public final float yawResponse;

    /**
     * The cornering grip.
     */
    public final float grip;

    /**
     * The cornering grip while the handbrake is held.
     */
    public final float handbrakeGrip;

    /**
     * The grip while drifting.
     */
    public final float driftGrip;

    /**
     * How fast the grip recovers.
     */
    public final float gripRecovery;

    /**
     * The extra yaw while the handbrake is held.
     */
    public final float handbrakeYawBoost;

    /**
     * Whether only the rear wheels drive the vehicle.
     */
    public final boolean rearWheelDrive;

    /**
     * The step height of the vehicle.
     */
    public final float stepHeight;

    /**
     * The mass of the vehicle, in kilograms.
     */
    public final float mass;

    /**
     * The engine sound, or null if there is none.
     */
    public final EngineSound sound;

    /**
     * The relative volume of the chosen sound.
     */
    public final float soundVolume;

    /**
     * Makes a vehicle specification through the builder.
     */
    public static final class Builder {
        private Builder(String model) {
            this.model = model;
        }

        private final String model;
        /**
         * These are the values for a vehicle that sets nothing. The builder has no range checks,
         * so zero or negative values pass through unchanged.
         */
        private float length = 4.6F;
        private float width = 2.0F;
        private float height = 1.4F;
        private float wheelbase = 2.8F;
        private float frontWheelRadius = 0.4F;
        private float rearWheelRadius = 0.4F;
        /**
         * The two default seats are mirrored across x at 0.4 and -0.4. The headlights sit at z
         * 2.2, just under half the default length of 4.6 (2.3).
         */
        private List<Vec3> seats = List.of(new Vec3(0.4, 0.5, 0), new Vec3(-0.4, 0.5, 0));
        private List<Vec3> headlights = List.of(new Vec3(0.6, 0.5, 2.2), new Vec3(-0.6, 0.5, 2.2));
        private float maxSpeed = 1.4F;
        private float maxReverse = 0.4F;
        private float acceleration = 0.025F;
        private float reverseAcceleration = 0.015F;
        private float brake = 0.05F;
        private float handbrakeBrake = 0.02F;
        private float rollingResistance = 0.004F;
        private float airDrag = 0.004F;
        private float maxSteer = 32.0F;
        private float steerSpeed = 5.0F;
        private float steerFalloff = 1.2F;
        private float understeer = 0.2F;
        private float yawResponse = 0.35F;
        private float grip = 0.8F;
        private float handbrakeGrip = 0.1F;
        private float driftGrip = 0.3F;
        private float gripRecovery = 0.04F;
        private float handbrakeYawBoost = 1.6F;
        private boolean rearWheelDrive = true;
        private float stepHeight = 1.0F;
        private float mass = 1_500.0F;
        /**
         * There is no engine sound by default, so readers of the sound field must handle null.
         */
        private EngineSound sound = null;
        private float soundVolume = 0.6F;

        /**
         * Changing the size moves neither the seats, the headlights nor the wheelbase; each of
         * those is set on its own.
         */
        public Builder size(float length, float width, float height) {
            this.length = length;
            this.width = width;
            this.height = height;

            return this;
        }

        /**
         * Nothing checks the wheelbase against the length set by size().
         */
        public Builder wheels(float wheelbase, float frontRadius, float rearRadius) {
            this.wheelbase = wheelbase;
            this.frontWheelRadius = frontRadius;
            this.rearWheelRadius = rearRadius;

            return this;
        }

        /**
         * This replaces the seat list instead of adding to it. No arguments give an empty list,
         * and a null element makes List.of throw.
         */
        public Builder seats(Vec3... seats) {
            this.seats = List.of(seats);

            return this;
        }

        /**
         * This replaces the headlight list. No arguments give an empty list, and a null element
         * makes List.of throw.
         */
        public Builder headlights(Vec3... lamps) {
            this.headlights = List.of(lamps);

            return this;
        }

        public Builder speed(float maxSpeed, float maxReverse) {
            this.maxSpeed = maxSpeed;
            this.maxReverse = maxReverse;

            return this;
        }

        public Builder engine(float acceleration, float reverseAcceleration) {
            this.acceleration = acceleration;
            this.reverseAcceleration = reverseAcceleration;

            return this;
        }

        public Builder brakes(float brake, float handbrake) {
            this.brake = brake;
            this.handbrakeBrake = handbrake;

            return this;
        }

        public Builder drag(float rolling, float air) {
            this.rollingResistance = rolling;
            this.airDrag = air;

            return this;
        }

        /**
         * The five floats come in a fixed order. Swapping two still compiles, so callers must keep
         * to the parameter order.
         */
        public Builder steering(float maxSteer, float steerSpeed, float falloff, float understeer, float yawResponse) {
            this.maxSteer = maxSteer;
            this.steerSpeed = steerSpeed;
            this.steerFalloff = falloff;
            this.understeer = understeer;
            this.yawResponse = yawResponse;

            return this;
        }

        /**
         * The five floats come in a fixed order. Swapping two still compiles, so callers must keep
         * to the parameter order.
         */
        public Builder grip(float grip, float handbrakeGrip, float driftGrip, float recovery, float handbrakeYawBoost) {
            this.grip = grip;
            this.handbrakeGrip = handbrakeGrip;
            this.driftGrip = driftGrip;
            this.gripRecovery = recovery;
            this.handbrakeYawBoost = handbrakeYawBoost;

            return this;
        }

        public Builder rearWheelDrive(boolean rwd) {
            this.rearWheelDrive = rwd;

            return this;
        }

        public Builder stepHeight(float stepHeight) {
            this.stepHeight = stepHeight;
            return this;
        }

        public Builder mass(float kg) {
            this.mass = kg;

            return this;
        }

        /**
         * The volume is stored even when the sound is null.
         */
        public Builder sound(EngineSound sound, float volume) {
            this.sound = sound;
            this.soundVolume = volume;

            return this;
        }

        /**
         * Each call builds a separate spec, so one builder can produce several. Later setter calls
         * do not change specs already built.
         */
        public VehicleSpec build() {
            return new VehicleSpec(this);
        }
    }
}
