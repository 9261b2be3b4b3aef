/*
 * Sends server-side particle bursts and sounds for implant activations and arm abilities. Three
 * primitives do the work: burst sprays particles around a point one block above the player's feet,
 * ring lays single dust particles on a horizontal circle, and sound plays at the player's block.
 * around does the same kind of burst at a target's mid-height. Each per-implant or per-arm method
 * combines these with fixed colours, counts and radii, and particles are skipped when the level is
 * not a ServerLevel.
 */
package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.CpSounds;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side particle bursts and sounds for implant activations and arm abilities.
 */
public final class Fx {
    private Fx() {}

    public static void burst(ServerPlayer p, ParticleOptions particle, int count, double spreadXZ, double spreadY, double speed) {
        if (!(p.level() instanceof ServerLevel level)) {
            return;
        }
        // The same spread is used for X and Z, so the cloud is round seen from above, and spreadY
        // sets its height.
        level.sendParticles(particle, p.getX(), p.getY() + 1.0, p.getZ(), count, spreadXZ, spreadY, spreadXZ, speed);
    }

    /** A flat dust ring around the player at the given height. */
    public static void ring(ServerPlayer p, int rgb, float size, double radius, int points, double height) {
        if (!(p.level() instanceof ServerLevel level)) {
            return;
        }
        DustParticleOptions dust = new DustParticleOptions(rgb, size);
        for (int i = 0; i < points; i++) {
            // Points are evenly spaced by angle: 20 points give steps of 18 degrees. Each point is
            // sent as one particle with no spread, so the circle stays sharp.
            double angle = Math.TAU * i / points;
            level.sendParticles(dust,
                    p.getX() + Math.cos(angle) * radius, p.getY() + height, p.getZ() + Math.sin(angle) * radius,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    public static void sound(ServerPlayer p, SoundEvent event, float volume, float pitch) {
        // A null source player means every nearby listener hears it, the player included.
        p.level().playSound(null, p.blockPosition(), event, SoundSource.PLAYERS, volume, pitch);
    }

    // --- per-implant signatures ---

    public static void sandevistanOn(ServerPlayer p) {
        // A wide ring at the feet and a narrower one a block higher, then a cloud of sparks.
        ring(p, 0x00FFC8, 1.5f, 1.3, 28, 0.1);
        ring(p, 0x00B8FF, 1.5f, 0.8, 20, 1.0);
        burst(p, ParticleTypes.ELECTRIC_SPARK, 30, 0.5, 0.9, 0.3);
        sound(p, CpSounds.SANDEVISTAN_ON, 1.0f, 1.0f);
    }

    public static void sandevistanOff(ServerPlayer p) {
        burst(p, ParticleTypes.ELECTRIC_SPARK, 15, 0.4, 0.8, 0.2);
        sound(p, CpSounds.SANDEVISTAN_OFF, 1.0f, 1.0f);
    }

    public static void reflexOn(ServerPlayer p) {
        ring(p, 0xFF2A2A, 1.4f, 1.2, 24, 1.0);
        sound(p, CpSounds.REFLEX_ON, 1.0f, 1.0f);
    }

    public static void kerenzikovOn(ServerPlayer p) {
        ring(p, 0xBFF4FF, 1.2f, 1.0, 20, 1.0);
        sound(p, CpSounds.KERENZIKOV_ON, 1.0f, 1.0f);
    }

    public static void camoOn(ServerPlayer p) {
        burst(p, ParticleTypes.POOF, 20, 0.4, 0.8, 0.05);
        sound(p, CpSounds.CAMO_ON, 0.8f, 1.0f);
    }

    public static void camoOff(ServerPlayer p) {
        burst(p, ParticleTypes.POOF, 12, 0.4, 0.8, 0.05);
        sound(p, CpSounds.CAMO_OFF, 0.8f, 1.0f);
    }

    public static void secondHeart(ServerPlayer p) {
        burst(p, ParticleTypes.HEART, 25, 0.6, 0.8, 0.1);
        ring(p, 0xFF4D6D, 1.4f, 1.1, 24, 0.3);
    }

    public static void biomonitor(ServerPlayer p) {
        burst(p, ParticleTypes.HEART, 8, 0.4, 0.7, 0.05);
        burst(p, ParticleTypes.HAPPY_VILLAGER, 10, 0.5, 0.8, 0.05);
        sound(p, CpSounds.BIOMONITOR, 0.8f, 1.0f);
    }

    public static void adrenaline(ServerPlayer p) {
        burst(p, ParticleTypes.ELECTRIC_SPARK, 25, 0.4, 0.8, 0.2);
        ring(p, 0xFF9A1F, 1.3f, 1.0, 20, 0.2);
    }

    /** A small heart burst on a kill. */
    public static void healOnKill(ServerPlayer p) {
        burst(p, ParticleTypes.HEART, 5, 0.4, 0.6, 0.05);
    }

    public static void newton(ServerPlayer p) {
        burst(p, ParticleTypes.ENCHANT, 18, 0.5, 0.9, 0.5);
    }

    // --- arm implants: deploy/stow and per-arm hit effects ---

    // Indexed by arm type; 0 is no arm.
    private static final int[] ARM_COLORS = {0x000000, 0xFF9A1F, 0xFF3D4E, 0x2FE6F5, 0xFFB020};
    /**
     * These tables keep the same order as ARM_COLORS. The null at index 0 means no arm plays no
     * sound, and the null checks below rely on it.
     */
    private static final SoundEvent[] ARM_EQUIP = {null, CpSounds.GORILLA_EQUIP, CpSounds.MANTIS_EQUIP,
            CpSounds.MONOWIRE_EQUIP, CpSounds.LAUNCHER_EQUIP};
    private static final SoundEvent[] ARM_UNEQUIP = {null, CpSounds.GORILLA_UNEQUIP, CpSounds.MANTIS_UNEQUIP,
            CpSounds.MONOWIRE_UNEQUIP, CpSounds.LAUNCHER_UNEQUIP};

    /** A particle burst at the target's mid-height. */
    private static void around(LivingEntity target, ParticleOptions particle, int count, double spread, double speed) {
        if (!(target.level() instanceof ServerLevel level)) {
            return;
        }
        level.sendParticles(particle, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                count, spread, spread, spread, speed);
    }

    public static void armReady(ServerPlayer p, int type) {
        // type indexes all three arm tables, so it has to be between 0 and 4.
        ring(p, ARM_COLORS[type], 0.7f, 1.5, 20, 0.1);
        if (ARM_EQUIP[type] != null) {
            sound(p, ARM_EQUIP[type], 0.8f, 1.0f);
        }
    }

    public static void armStow(ServerPlayer p, int type) {
        burst(p, ParticleTypes.ELECTRIC_SPARK, 6, 0.4, 0.6, 0.1);
        if (ARM_UNEQUIP[type] != null) {
            sound(p, ARM_UNEQUIP[type], 0.8f, 1.0f);
        }
    }

    public static void gorillaHit(LivingEntity target) {
        around(target, ParticleTypes.CRIT, 8, 0.3, 0.2);
    }

    public static void gorillaSlam(ServerPlayer p, LivingEntity target) {
        around(target, ParticleTypes.CRIT, 30, 0.8, 0.5);
        around(target, ParticleTypes.POOF, 20, 1.2, 0.1);
        // Two concentric rings at 2.5 and 4 blocks, centred on the player rather than the target.
        ring(p, 0xFF9A1F, 1.8f, 2.5, 36, 0.2);
        ring(p, 0xFF9A1F, 1.8f, 4.0, 48, 0.2);
        sound(p, CpSounds.GORILLA_SLAM, 1.0f, 1.0f);
    }

    public static void mantisHit(LivingEntity target) {
        around(target, ParticleTypes.CRIT, 10, 0.3, 0.3);
        around(target, new DustParticleOptions(0xB01020, 1.4f), 10, 0.3, 0.0);
        // Unlike the other sounds here, this one plays at the target's block.
        target.level().playSound(null, target.blockPosition(), CpSounds.MANTIS_HIT, SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    public static void mantisScissor(ServerPlayer p, Vec3 look) {
        if (p.level() instanceof ServerLevel level) {
            // The effect is centred 1.6 blocks ahead along the horizontal parts of the look
            // vector; its vertical part is ignored.
            double cx = p.getX() + look.x * 1.6;
            double cz = p.getZ() + look.z * 1.6;
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, cx, p.getY() + 1.0, cz, 3, 0.6, 0.15, 0.6, 0.0);
            level.sendParticles(new DustParticleOptions(0xB01020, 1.2f), cx, p.getY() + 1.0, cz, 12, 0.8, 0.3, 0.8, 0.0);
        }
        sound(p, CpSounds.MANTIS_SCISSOR, 1.0f, 1.0f);
    }

    public static void mantisLeap(ServerPlayer p) {
        burst(p, ParticleTypes.ELECTRIC_SPARK, 15, 0.4, 0.5, 0.2);
        ring(p, 0xFF3D4E, 1.4f, 0.8, 16, 0.1);
        sound(p, CpSounds.MANTIS_LEAP, 0.9f, 1.0f);
    }

    public static void monowireHit(ServerPlayer p, LivingEntity target, boolean fullCharge) {
        if (!(p.level() instanceof ServerLevel level)) {
            return;
        }
        // The wire starts 0.3 below the player's eyes and ends at the target's mid-height.
        double fx = p.getX(), fy = p.getEyeY() - 0.3, fz = p.getZ();
        double tx = target.getX(), ty = target.getY() + target.getBbHeight() * 0.5, tz = target.getZ();
        double dist = Math.sqrt((tx - fx) * (tx - fx) + (ty - fy) * (ty - fy) + (tz - fz) * (tz - fz));
        // Four samples per block with a floor of 2. The loop includes both ends, so a 3.2-block
        // gap gives 12 steps and 13 particles about 0.27 blocks apart.
        int steps = Math.max(2, (int) (dist * 4));
        // A full charge draws a thicker white wire and adds more sparks and a louder hit;
        // otherwise the wire is thinner and coloured.
        DustParticleOptions wire = new DustParticleOptions(fullCharge ? 0xFFFFFF : 0x2FE6F5, fullCharge ? 1.4f : 0.9f);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            level.sendParticles(wire, fx + (tx - fx) * t, fy + (ty - fy) * t, fz + (tz - fz) * t, 1, 0.0, 0.0, 0.0, 0.0);
        }
        around(target, ParticleTypes.ELECTRIC_SPARK, fullCharge ? 20 : 6, 0.4, 0.3);
        sound(p, CpSounds.MONOWIRE_HIT, fullCharge ? 1.0f : 0.6f, 1.0f);
    }

    public static void launcher(ServerPlayer p, boolean aoe) {
        burst(p, ParticleTypes.FLAME, aoe ? 14 : 6, 0.3, 0.3, 0.05);
        // The area shot adds more flame and lowers the pitch slightly.
        sound(p, CpSounds.LAUNCHER_FIRE, 1.0f, aoe ? 0.9f : 1.0f);
    }
}
