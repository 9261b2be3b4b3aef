/*
 * Applies quickhack scripts from a hacking player to living targets and tracks the effects that
 * last. apply runs applyOne on the chosen target. With a SPREAD deck and a non-ultimate script, it
 * also runs applyOne on one or three nearest extra targets. applyOne picks a branch by script: it
 * either applies vanilla effects and damage at once or writes expiry game times into a per-entity
 * Marks record keyed by UUID. tick walks those records to steer mob AI, lift the jump modifier
 * when cripple ends and drop records once every timer has passed or the entity is gone. PING_UNTIL
 * likewise tracks when each hacker's pinged entity list must be emptied, and both static maps are
 * shared by all levels.
 */
package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.CpSounds;
import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.entity.Songbird;
import dev.ixleto.cyberware.item.ModItems;
import dev.ixleto.cyberware.item.ModScripts;
import dev.ixleto.cyberware.item.ScriptItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;

/**
 * Quickhack script effects. Each script applies an effect to a single target (players get milder
 * pvp variants instead); lasting marks on hacked entities are ticked in {@link #tick}.
 */
public final class ScriptEffects {

    /**
     * Static holder only; it is never instantiated.
     */
    private ScriptEffects() {}

    /** Whether the entity counts as a boss. */
    public static boolean isBoss(LivingEntity entity) {
        // Only these four entity classes count as bosses. Ultimate scripts aimed at them end with
        // a message, and grenade damage to them is zero.
        return entity instanceof WitherBoss || entity instanceof EnderDragon
                || entity instanceof Warden || entity instanceof ElderGuardian;
    }

    /** Whether the player's implants are currently shut down by Cyberware Malfunction. */
    public static boolean malfunction(Player player) {
        // Reads without creating a record, so this check never adds an entry to MARKS.
        Marks marks = MARKS.get(player.getUUID());
        // The end tick is exclusive. For example, a cast at tick 1000 with 6 s and no Stealth
        // gives 1120, so ticks 1000 to 1119 count as malfunction.
        return marks != null && player.level().getGameTime() < marks.malfunctionUntil;
    }

    /**
     * Applies one script to the target and, with a spreading Cyberdeck, to the nearest other
     * targets as well.
     */
    public static void apply(ServerPlayer hacker, LivingEntity target, ScriptItem script) {
        // A hacker without a deck gets a null ability, so no Stealth factor, combo or spread
        // applies.
        Cyberdeck.Deck deck = Cyberdeck.deck(hacker);
        Cyberdeck.Ability ability = deck == null ? null : deck.ability();

        applyOne(hacker, target, script, ability);
        Hacking.say(hacker, Component.translatable("cyberware.hack.done",
                script.displayName(), target.getDisplayName()));

        // The deck is non-null whenever ability is SPREAD, so deck.tier() is reached only with a
        // deck. Ultimate scripts never spread.
        if (ability == Cyberdeck.Ability.SPREAD && script.category() != ScriptItem.Category.ULTIMATE) {
            // A random float below the tier's spread chance picks three extra targets, otherwise
            // one.
            int wanted = hacker.getRandom().nextFloat() < ImplantStats.ravenSpreadChance(deck.tier()) ? 3 : 1;
            // nearest leaves out the main target, keeps only entities Hacking.canTarget allows
            // within SPREAD_RADIUS of it, closest first, and may return fewer than wanted.
            for (LivingEntity extra : nearest(hacker, target, SPREAD_RADIUS, wanted)) {
                zap(extra, net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK);
                // Extra targets get the full script with the same ability, but no done message.
                applyOne(hacker, extra, script, ability);
            }
        }
    }

    private static final double SPREAD_RADIUS = 6.0;

    /**
     * One Marks per hacked entity, created lazily by marks() and removed in tick.
     */
    private static final Map<UUID, Marks> MARKS = new HashMap<>();
    /**
     * Hacker UUID mapped to the game time at which that hacker's ping list is emptied.
     */
    private static final Map<UUID, Long> PING_UNTIL = new HashMap<>();
    private static final double PING_RADIUS = 16.0;
    private static final double BACKUP_RADIUS = 24.0;
    private static final float GRENADE_RADIUS = 3.0F;

    /**
     * Drops every mark and ping timer at once, for all levels.
     */
    public static void clearAll() {
        MARKS.clear();
        PING_UNTIL.clear();
    }

    /**
     * Removes only this player's ping timer; marks on the player stay until tick removes them.
     */
    public static void clear(UUID playerId) {
        PING_UNTIL.remove(playerId);
    }

    private static void applyOne(ServerPlayer hacker, LivingEntity target, ScriptItem script,
                                 Cyberdeck.Ability ability) {
        boolean pvp = target instanceof Player;
        // Stealth stretches every duration through ticks(). For example, 8 s becomes round(8 × 20
        // × 1.2) = 192 ticks instead of 160.
        float mult = ability == Cyberdeck.Ability.STEALTH ? 1.2F : 1.0F;
        long now = target.level().getGameTime();
        // Combo is read before this hack refreshes controlledUntil, so it needs control left over
        // from an earlier hack.
        boolean combo = ability == Cyberdeck.Ability.COMBAT_COMBO && isControlled(target, now);

        zap(target, net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK);

        if (script == ModScripts.OVERHEAT) {
            // Burns players for 3 s and others for 6 s, scaled by mult, on top of 2 base damage
            // from damage().
            target.igniteForSeconds((pvp ? 3F : 6F) * mult);
            damage(hacker, target, 2F, ability, combo);
            sound(target, CpSounds.QH_OVERHEAT, 1F);
        } else if (script == ModScripts.SHORT_CIRCUIT) {
            // Iron golems take double Short Circuit damage. Players start at 4, before damage()
            // applies its factors and cap.
            float amount = target instanceof IronGolem ? 12F : 6F;
            damage(hacker, target, pvp ? 4F : amount, ability, combo);
            zap(target, net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK);
            sound(target, CpSounds.QH_SHORT_CIRCUIT, 1F);
        } else if (script == ModScripts.CONTAGION) {
            contagion(hacker, target, mult);
        } else if (script == ModScripts.SYNAPSE_BURNOUT) {
            // Max health is floored at 1 so the fraction can't divide by zero.
            float missingFraction = 1F - target.getHealth() / Math.max(1F, target.getMaxHealth());
            // Damage grows with missing health. At 5 of 20 health the missing fraction is 0.75, so
            // 6 × 2.5 = 15 before Stealth, combo and the pvp cap.
            damage(hacker, target, 6F * (1F + 2F * missingFraction), ability, combo);
            sound(target, CpSounds.QH_SYNAPSE_BURNOUT, 1F);
        } else if (script == ModScripts.REBOOT_OPTICS) {
            // Players get real Blindness for 4 s. Mobs get an 8 s blind mark, which tick enforces,
            // and lose their target now.
            if (pvp) {
                target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, ticks(4F, mult), 0));
            } else {
                marks(target).blindUntil = now + ticks(8F, mult);
                forget(target);
            }
            control(target, now, ticks(8F, mult));
            sound(target, CpSounds.QH_REBOOT_OPTICS, 1F);
        } else if (script == ModScripts.WEAPON_GLITCH) {
            if (target instanceof Player player) {
                // Both hands go on item cooldown, so neither held item can be used for the
                // duration.
                glitchHeld(player, player.getMainHandItem(), ticks(4F, mult));
                glitchHeld(player, player.getOffhandItem(), ticks(4F, mult));
            } else {
                // The glitch mark matters in tick only for ranged attackers; every mob also gets
                // Weakness II for the same time.
                marks(target).glitchUntil = now + ticks(8F, mult);
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks(8F, mult), 1));
            }
            control(target, now, ticks(8F, mult));
            sound(target, CpSounds.QH_WEAPON_GLITCH, 1F);
        } else if (script == ModScripts.CRIPPLE_MOVEMENT) {
            int duration = ticks(pvp ? 3F : 6F, mult);
            // Amplifier 3 (Slowness IV) for players, 9 (Slowness X) for mobs.
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, duration, pvp ? 3 : 9));
            // crippleUntil is overwritten rather than extended, and the jump modifier is added
            // only once per entity.
            marks(target).crippleUntil = now + duration;
            AttributeInstance jump = target.getAttribute(Attributes.JUMP_STRENGTH);
            if (jump != null && !jump.hasModifier(CRIPPLE_JUMP.id()))
                jump.addTransientModifier(CRIPPLE_JUMP);
            control(target, now, duration);
            sound(target, CpSounds.QH_CRIPPLE_MOVEMENT, 1F);
        } else if (script == ModScripts.CYBERWARE_MALFUNCTION) {
            // Only server players can have implants shut down; the timer set here is what
            // malfunction() reports. Other targets get Weakness II instead.
            if (target instanceof ServerPlayer victim) {
                marks(target).malfunctionUntil = now + ticks(6F, mult);
                shutDownImplants(victim);
            } else {
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks(8F, mult), 1));
            }
            control(target, now, ticks(8F, mult));
            sound(target, CpSounds.QH_CYBERWARE_MALFUNCTION, 1F);
        } else if (script == ModScripts.PING) {
            // The hacker keeps the ping list for 15 s, while the target's control window is only 4
            // s.
            ping(hacker, target, ticks(15F, mult));
            control(target, now, ticks(4F, mult));
            sound(target, CpSounds.QH_PING, 1F);
        } else if (script == ModScripts.BAIT) {
            // Fake footsteps are heard by the victim player alone.
            if (target instanceof ServerPlayer victim) {
                footsteps(victim);
            } else if (target instanceof Mob mob) {
                // The mob's target and path are cleared, then tick walks it to the stored look
                // point until baitUntil. A living entity that is neither player nor mob only gets
                // the control window.
                Marks marks = marks(target);
                marks.baitUntil = now + ticks(6F, mult);
                marks.baitPos = lookPoint(hacker);
                forget(mob);
            }
            control(target, now, ticks(6F, mult));
        } else if (script == ModScripts.SONIC_SHOCK) {
            if (pvp) {
                // Players get Darkness for 6 s and Nausea for 3 s. Mobs stop targeting the hacker
                // for 10 s and drop their current target.
                target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, ticks(6F, mult), 0));
                target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, ticks(3F, mult), 0));
            } else {
                ignore(target, hacker, now + ticks(10F, mult));
                forget(target);
            }
            control(target, now, ticks(10F, mult));
            sound(target, CpSounds.QH_SONIC_SHOCK, 1F);
        } else if (script == ModScripts.REQUEST_BACKUP) {
            // Backup only calls mobs; players just get the control window.
            if (!pvp) requestBackup(target);
            control(target, now, ticks(4F, mult));
        } else if (script == ModScripts.MEMORY_WIPE) {
            if (target instanceof ServerPlayer victim) {
                // On a player this cancels whatever hack that player is running.
                Hacking.cancel(victim);
                victim.sendOverlayMessage(Component.translatable("cyberware.hack.wiped"));
            } else {
                ignore(target, hacker, now + ticks(15F, mult));
                forget(target);
            }
            control(target, now, ticks(15F, mult));
            sound(target, CpSounds.QH_MEMORY_WIPE, 1F);
        } else if (script.category() == ScriptItem.Category.ULTIMATE && isBoss(target)) {
            Hacking.say(hacker, Component.translatable("cyberware.hack.boss", target.getDisplayName()));
        } else if (script == ModScripts.CYBERPSYCHOSIS) {
            if (pvp) {
                target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, ticks(6F, mult), 0));
            } else {
                // Mobs get a 10 s psycho mark and are pointed at the nearest non-player now; tick
                // keeps re-provoking them.
                marks(target).psychoUntil = now + ticks(10F, mult);
                provoke(target);
            }
            sound(target, CpSounds.QH_CYBERPSYCHOSIS, 1F);
        } else if (script == ModScripts.SUICIDE) {
            if (pvp) {
                // Half of current health, capped: 30 health gives min(15, 8) = 8. Unlike damage(),
                // hurt() applies no Stealth or combo factor.
                hurt(hacker, target, Math.min(target.getHealth() * 0.5F, PVP_DAMAGE_CAP));
            } else {
                // Health plus absorption plus 50 is meant to exceed whatever the mob has left.
                hurt(hacker, target, target.getHealth() + target.getAbsorptionAmount() + 50F);
            }
            sound(target, CpSounds.QH_SUICIDE, 1F);
        } else if (script == ModScripts.DETONATE_GRENADE) {
            grenade(hacker, target);
        } else if (script == ModScripts.SYSTEM_COLLAPSE) {
            if (pvp) {
                // Players are frozen for 3 s with Slowness X, Mining Fatigue V and Weakness X.
                int duration = ticks(3F, mult);
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, duration, 9));
                target.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, duration, 4));
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, duration, 9));
                // reuse the cripple marks so the jump-cancel cleans up
                marks(target).crippleUntil = now + duration;
                AttributeInstance jump = target.getAttribute(Attributes.JUMP_STRENGTH);
                if (jump != null && !jump.hasModifier(CRIPPLE_JUMP.id()))
                    jump.addTransientModifier(CRIPPLE_JUMP);
            } else {
                // Silenced so the kill makes no death sound.
                target.setSilent(true);
                hurt(hacker, target, target.getHealth() + target.getAbsorptionAmount() + 50F);
                // Silence is undone only if the target survived the hit.
                if (target.isAlive()) target.setSilent(false);
            }
            sound(target, CpSounds.QH_SYSTEM_COLLAPSE, 1F);
        }
    }

    /**
     * ADD_MULTIPLIED_TOTAL with -1.0 scales the final jump strength by zero. The fixed id lets
     * hasModifier and removeModifier find it on any entity.
     */
    private static final AttributeModifier CRIPPLE_JUMP = new AttributeModifier(
            Cyberware.id("cripple_jump"), -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    // --- effects ----------------------------------------------------------------------------

    private static void hurt(ServerPlayer hacker, LivingEntity target, float amount) {
        // The amount is applied as given, with no Stealth, combo or cap step. The hacker is both
        // the direct and the causing entity of the indirect magic damage.
        if (target.level() instanceof ServerLevel level)
            target.hurtServer(level, level.damageSources().indirectMagic(hacker, hacker), amount);
    }

    private static void ping(ServerPlayer hacker, LivingEntity target, int ticks) {
        List<Integer> ids = new ArrayList<>();
        // The target goes first, so it is always in the list.
        ids.add(target.getId());
        // plus every other living entity nearby
        for (LivingEntity e : target.level().getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(PING_RADIUS),
                e -> e != hacker && e.isAlive())) {
            // Adds living entities other than the hacker within PING_RADIUS of the target's box,
            // skipping ids already present.
            if (!ids.contains(e.getId())) ids.add(e.getId());
        }
        // A new ping replaces the hacker's earlier list and expiry; tick empties the attachment
        // once game time reaches the expiry.
        hacker.setAttached(Hacking.PING, ids);
        PING_UNTIL.put(hacker.getUUID(), hacker.level().getGameTime() + ticks);
    }

    private static void footsteps(ServerPlayer victim) {
        // Fake footsteps played just behind the victim.
        net.minecraft.world.phys.Vec3 back = victim.getLookAngle().multiply(1, 0, 1).normalize().scale(-2.5);
        net.minecraft.world.phys.Vec3 pos = victim.position().add(back);
        for (int i = 0; i < 3; i++) {
            // The packet goes over the victim's own connection, so only they hear the three steps,
            // pitched 0.9, 1.0 and 1.1.
            victim.connection.send(new net.minecraft.network.protocol.game.ClientboundSoundPacket(
                    net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.wrapAsHolder(
                            net.minecraft.sounds.SoundEvents.ZOMBIE_STEP),
                    net.minecraft.sounds.SoundSource.HOSTILE, pos.x, pos.y, pos.z, 0.9F,
                    0.9F + i * 0.1F, victim.getRandom().nextLong()));
        }
    }

    private static net.minecraft.world.phys.Vec3 lookPoint(ServerPlayer hacker) {
        net.minecraft.world.phys.Vec3 eye = hacker.getEyePosition();
        net.minecraft.world.phys.Vec3 end = eye.add(hacker.getLookAngle().scale(30F));
        // A ray of 30 blocks from the eye, stopped by block colliders but not by fluids.
        net.minecraft.world.phys.BlockHitResult hit = hacker.level().clip(new net.minecraft.world.level.ClipContext(eye, end,
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, hacker));
        // A miss returns the ray's far end, so the bait point is never null.
        return hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS ? end : hit.getLocation();
    }

    private static void ignore(LivingEntity target, ServerPlayer hacker, long until) {
        Marks marks = marks(target);
        // Each entity ignores only one player at a time; a new cast replaces both the player and
        // the end time.
        marks.ignore = hacker.getUUID();
        marks.ignoreUntil = until;
    }

    private static void requestBackup(LivingEntity target) {
        // Every other living mob of the same entity type within BACKUP_RADIUS paths to the
        // target's position at speed 1.2.
        for (Mob mob : target.level().getEntitiesOfClass(Mob.class,
                target.getBoundingBox().inflate(BACKUP_RADIUS),
                m -> m != target && m.getType() == target.getType() && m.isAlive())) {
            mob.getNavigation().moveTo(target.getX(), target.getY(), target.getZ(), 1.2);
            zap(mob, net.minecraft.core.particles.ParticleTypes.NOTE);
        }
        sound(target, CpSounds.QH_REQUEST_BACKUP, 1F);
    }

    private static void provoke(LivingEntity target) {
        // Only mobs have an attack target to set.
        if (!(target instanceof Mob mob)) return;
        LivingEntity victim = null;
        double best = Double.MAX_VALUE;
        // Searches 16 blocks for living non-players other than the mob itself, leaving out
        // Songbird entities.
        for (LivingEntity e : target.level().getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(16.0),
                e -> e != target && e.isAlive() && !(e instanceof Player)
                        && !(e instanceof Songbird))) {
            double d = e.distanceToSqr(target);
            if (d < best) { best = d; victim = e; }
        }
        // The closest one becomes the target; if none is found, the current target stays.
        if (victim != null && mob.getTarget() != victim) mob.setTarget(victim);
    }

    private static void grenade(ServerPlayer hacker, LivingEntity target) {
        if (!(target.level() instanceof ServerLevel level)) return;
        // No exploding entity is passed, but the damage source names the hacker. Fire is off, and
        // interaction NONE leaves blocks untouched.
        level.explode(null, level.damageSources().explosion(hacker, hacker),
                new GrenadeDamage(hacker), target.getX(),
                target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                GRENADE_RADIUS, false, Level.ExplosionInteraction.NONE);
    }

    /** Entity-only explosion: the hacker is spared, blocks are untouched, players capped. */
    private static final class GrenadeDamage extends ExplosionDamageCalculator {
        private final Entity hacker;
        GrenadeDamage(Entity hacker) { this.hacker = hacker; }

        @Override
        public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
            // Only living entities other than the hacker, strictly inside GRENADE_RADIUS of the
            // centre, are damaged.
            return entity instanceof LivingEntity && entity != hacker
                    && entity.distanceToSqr(explosion.center()) < GRENADE_RADIUS * GRENADE_RADIUS;
        }

        @Override
        public float getKnockbackMultiplier(Entity entity) {
            // The hacker gets no knockback, and everyone else gets 80%.
            return entity == hacker ? 0F : 0.8F;
        }

        @Override
        public float getEntityDamageAmount(Explosion explosion, Entity entity, float exposure) {
            // dist is the distance as a fraction of the radius, clamped to 1.
            double dist = Math.min(1.0, Math.sqrt(entity.distanceToSqr(explosion.center())) / GRENADE_RADIUS);
            // Damage falls from 16 at the centre to 4 at the edge, times exposure floored at 0.5.
            // At 1.5 blocks with full exposure: 4 + 12 × 0.5 = 10; with exposure 0.2 it is 5.
            float amount = (float) ((4.0 + 12.0 * (1.0 - dist)) * Math.max(exposure, 0.5F));
            // bosses take no grenade damage
            if (entity instanceof LivingEntity living && isBoss(living)) return 0F;
            return entity instanceof Player ? Math.min(amount, ScriptEffects.PVP_DAMAGE_CAP) : amount;
        }
    }

    private static void damage(ServerPlayer hacker, LivingEntity target, float amount,
                               Cyberdeck.Ability ability, boolean combo) {
        // Stealth and the Rippler combo factor come before the cap, so a player never takes more
        // than PVP_DAMAGE_CAP whatever the factors. For example, Short Circuit with Stealth on a
        // mob deals 6 × 1.15 = 6.9.
        if (ability == Cyberdeck.Ability.STEALTH) amount *= 1.15F;
        // The combo factor depends on the hacker's Tetratronic Rippler tier, not on the deck.
        if (combo) amount *= ImplantStats.ripplerCombo(ImplantStats.tier(hacker, ModItems.TETRATRONIC_RIPPLER));
        if (target instanceof Player) amount = Math.min(amount, PVP_DAMAGE_CAP);
        if (target.level() instanceof ServerLevel level)
            target.hurtServer(level, level.damageSources().indirectMagic(hacker, hacker), amount);
    }

    /** PVP damage ceiling: a hack that touches a player may hit them for at most this much. */
    public static final float PVP_DAMAGE_CAP = 8F;

    private static void contagion(ServerPlayer hacker, LivingEntity target, float mult) {
        List<LivingEntity> victims = new ArrayList<>();
        victims.add(target);
        // The target plus up to two nearest hackable entities within 6 blocks of it.
        victims.addAll(nearest(hacker, target, 6.0, 2));
        for (LivingEntity victim : victims) {
            // Undead get wither instead of poison.
            boolean undead = victim.isInvertedHealAndHarm();
            // Amplifier 1 (level II) for 6 s scaled by mult, with the hacker as the effect's
            // source.
            victim.addEffect(new MobEffectInstance(
                    undead ? MobEffects.WITHER : MobEffects.POISON, ticks(6F, mult), 1), hacker);
            zap(victim, net.minecraft.core.particles.ParticleTypes.ITEM_SLIME);
        }
        sound(target, CpSounds.QH_CONTAGION, 1F);
    }

    /** Jams whatever the player currently holds for a few seconds. */
    private static void glitchHeld(Player player, ItemStack stack, int ticks) {
        // Empty hands are skipped.
        if (!stack.isEmpty()) player.getCooldowns().addCooldown(stack, ticks);
    }

    private static void shutDownImplants(ServerPlayer victim) {
        // Each implant is touched only while active, so toggleReady always turns arm implants off
        // and never on.
        if (Sandevistan.isActive(victim)) Sandevistan.forceStop(victim);
        if (OpticalCamo.isActive(victim)) OpticalCamo.forceStop(victim);
        if (ArmImplants.isReadyNow(victim)) ArmImplants.toggleReady(victim);
        victim.sendOverlayMessage(Component.translatable("cyberware.hack.malfunction"));
    }

    // --- ticking ----------------------------------------------------------------------------

    private static Marks marks(LivingEntity target) {
        // Stores the entity's dimension so tick can find it again. New timers start at zero, which
        // counts as already passed.
        return MARKS.computeIfAbsent(target.getUUID(), id -> new Marks(target.level().dimension()));
    }

    /** Timed status marks on a hacked entity. */
    private static final class Marks {
        final ResourceKey<Level> level;
        /**
         * Absolute game-time ticks; each effect is active while now is below its value.
         */
        long blindUntil, glitchUntil, crippleUntil, malfunctionUntil, controlledUntil;
        long psychoUntil;
        // Memory Wipe / Sonic Shock: the player the mob stops targeting.
        UUID ignore;
        long ignoreUntil;
        // Bait: the mob walks to the hacker's look point.
        long baitUntil; net.minecraft.world.phys.Vec3 baitPos;

        Marks(ResourceKey<Level> level) { this.level = level; }
        boolean expired(long now) {
            // True once every timer has passed, which is when tick removes the record.
            return now >= blindUntil && now >= glitchUntil && now >= crippleUntil && now >= malfunctionUntil
                    && now >= controlledUntil && now >= psychoUntil && now >= ignoreUntil && now >= baitUntil;
        }
    }

    private static void control(LivingEntity target, long now, int ticks) {
        Marks marks = marks(target);
        // Keeps the later end, so a short hack never cuts an existing control window short.
        marks.controlledUntil = Math.max(marks.controlledUntil, now + ticks);
    }

    private static boolean isControlled(LivingEntity target, long now) {
        Marks marks = MARKS.get(target.getUUID());
        // Control ending at tick 1200 no longer counts at tick 1200.
        return marks != null && now < marks.controlledUntil;
    }

    /** Makes a mob drop its attack target and stop moving. */
    private static void forget(LivingEntity target) {
        if (target instanceof Mob mob) {
            mob.setTarget(null);
            mob.getNavigation().stop();
        }
    }

    /**
     * Handles ping expiry first, then every mark record, on the server.
     */
    static void tick(MinecraftServer server) {
        // Expire pings.
        Iterator<Map.Entry<UUID, Long>> pings = PING_UNTIL.entrySet().iterator();
        while (pings.hasNext()) {
            Map.Entry<UUID, Long> ping = pings.next();
            ServerPlayer hacker = server.getPlayerList().getPlayer(ping.getKey());
            // An entry stays only while its hacker is online and game time is before the expiry.
            if (hacker != null && hacker.level().getGameTime() < ping.getValue()) continue;
            // The list is emptied if the hacker is still online, and the entry is dropped either
            // way.
            if (hacker != null) hacker.setAttached(Hacking.PING, List.of());
            pings.remove();
        }

        Iterator<Map.Entry<UUID, Marks>> it = MARKS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Marks> entry = it.next();
            Marks marks = entry.getValue();
            ServerLevel level = server.getLevel(marks.level);
            Entity entity = level == null ? null : level.getEntity(entry.getKey());
            // If the dimension isn't loaded, the entity is null and now is Long.MAX_VALUE, so the
            // record is dropped below.
            long now = level == null ? Long.MAX_VALUE : level.getGameTime();

            // Dead or missing entities lose their record at once.
            if (!(entity instanceof LivingEntity living) || !living.isAlive()) {
                // A player who left the level keeps his attributes: lift the jump suppression.
                ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
                // The player is looked up by the same UUID, so one no longer found in the stored
                // level still loses the modifier.
                AttributeInstance jump = player == null ? null : player.getAttribute(Attributes.JUMP_STRENGTH);
                if (jump != null && jump.hasModifier(CRIPPLE_JUMP.id())) jump.removeModifier(CRIPPLE_JUMP.id());
                it.remove();
                continue;
            }

            // Blind mobs lose their target again on every pass, so they can't pick a new one
            // during the window.
            if (now < marks.blindUntil) forget(living);

            // Glitch only disarms ranged attackers: they drop their target and stop using their
            // item.
            if (now < marks.glitchUntil && living instanceof RangedAttackMob && living instanceof Mob mob) {
                mob.setTarget(null);
                mob.stopUsingItem();
            }

            // Cyberpsychosis, ignore and bait marks steer the mob's own AI.
            if (living instanceof Mob mob) {
                // A psycho mob with no target or a player target is pointed at the nearest
                // non-player again; a non-player target it already has is kept.
                if (now < marks.psychoUntil
                        && (mob.getTarget() == null || mob.getTarget() instanceof Player)) {
                    provoke(mob);
                }
                // The target is cleared only if it is the ignored player, compared by UUID.
                if (now < marks.ignoreUntil && mob.getTarget() != null
                        && mob.getTarget().getUUID().equals(marks.ignore)) {
                    mob.setTarget(null);
                }
                // A new path is issued only when the last one is done and the mob is farther than
                // √2 blocks (squared distance 2), so it isn't re-pathed on every pass.
                if (now < marks.baitUntil && marks.baitPos != null
                        && mob.getNavigation().isDone()
                        && mob.position().distanceToSqr(marks.baitPos) > 2F) {
                    mob.getNavigation().moveTo(marks.baitPos.x, marks.baitPos.y, marks.baitPos.z, 1.0);
                }
            }

            // Jump suppression runs out with cripple.
            if (now >= marks.crippleUntil) {
                // Runs once crippleUntil has passed, including when it was never set.
                AttributeInstance jump = living.getAttribute(Attributes.JUMP_STRENGTH);
                if (jump != null && jump.hasModifier(CRIPPLE_JUMP.id())) jump.removeModifier(CRIPPLE_JUMP.id());
            }
            // Removal comes after the modifier is lifted, so a dropped record never leaves jump
            // suppression behind.
            if (marks.expired(now)) it.remove();
        }
    }

    // --- helpers ----------------------------------------------------------------------------

    private static List<LivingEntity> nearest(ServerPlayer hacker, LivingEntity center,
                                              double radius, int count) {
        // The box query is narrowed by true distance, so corners of the inflated box are excluded.
        List<LivingEntity> found = center.level().getEntitiesOfClass(LivingEntity.class,
                center.getBoundingBox().inflate(radius),
                e -> e != center && Hacking.canTarget(hacker, e) && e.distanceTo(center) <= radius);
        found.sort(Comparator.comparingDouble(e -> e.distanceToSqr(center)));
        // Sorted nearest first; a copy of the first count entries is returned.
        return found.size() > count ? new ArrayList<>(found.subList(0, count)) : found;
    }

    private static int ticks(float seconds, float mult) {
        // 20 ticks per second; e.g. 6 s with the 1.2 Stealth factor is 144 ticks.
        return Math.round(seconds * 20F * mult);
    }

    private static void zap(LivingEntity target, net.minecraft.core.particles.ParticleOptions particle) {
        if (target.level() instanceof ServerLevel level) {
            // Fourteen particles around the upper body, spread by 40% of the width and 30% of the
            // height, at speed 0.15.
            level.sendParticles(particle, target.getX(),
                    target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                    14, target.getBbWidth() * 0.4, target.getBbHeight() * 0.3,
                    target.getBbWidth() * 0.4, 0.15);
        }
    }

    private static void sound(LivingEntity target, net.minecraft.sounds.SoundEvent sound, float pitch) {
        // A null player sends the sound to everyone nearby, the hacker included, at volume 0.8 in
        // the PLAYERS category.
        target.level().playSound(null, target.blockPosition(), sound,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, pitch);
    }
}
