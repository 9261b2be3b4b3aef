/*
 * Applies the server-side effects of installed implants to players. init hooks three Fabric
 * events: a death veto for Second Heart, a damage hook for the adrenaline converter and a kill
 * hook for the kill rewards. tick is called per player with the server tick counter; it keeps the
 * capacity limit attachment in step with the config, reconciles attribute modifiers every 20 ticks
 * and checks the biomonitor on every call. The three readiness maps hold the world game time at
 * which each ability may fire again. They are shared by the triggers, which write them, and by
 * hud, which reads them.
 */
package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.CyberwareConfig;
import dev.ixleto.cyberware.item.ImplantItem;
import dev.ixleto.cyberware.item.ImplantTier;
import dev.ixleto.cyberware.item.ModItems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Server-side driver of implant effects: attribute bonuses, the reactive
 * triggers and the passive ticks.
 */
public final class ImplantEffects {
    private ImplantEffects() {
    }

    // Per-player cooldowns (world game time when each ability is usable again),
    // server-side transient state, dropped by clear().
    private static final Map<UUID, Long> SECOND_HEART_READY = new HashMap<>();
    private static final Map<UUID, Long> BIOMONITOR_READY = new HashMap<>();
    private static final Map<UUID, Long> ADRENALINE_READY = new HashMap<>();

    /** Wires the vanilla events that implants react to. */
    public static void init() {
        // Returning false from ALLOW_DEATH cancels the death, which is what Second
        // Heart needs.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            // The event fires for every living entity, so non-players always fall through and die
            // normally.
            if (entity instanceof ServerPlayer player && trySecondHeart(player, source)) {
                return false;
            }
            return true;
        });

        // AFTER_DAMAGE fires after damage from any source, not only melee.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamage, damageTaken, blocked) -> {
            if (entity instanceof ServerPlayer player) {
                onPlayerDamaged(player);
            }
        });

        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register((level, entity, killed, source) -> {
            if (entity instanceof ServerPlayer player) {
                onKill(player);
            }
        });
    }

    /** Per-player tick; serverTick is the server's tick counter. */
    public static void tick(ServerPlayer player, int serverTick) {
        // The default of -1 makes a missing attachment differ from the config value, so it gets
        // written on the first tick; after that it is written only when the config value changes.
        if (!Objects.equals(player.getAttachedOrElse(PlayerImplants.LIMIT, -1), CyberwareConfig.maxCapacity())) {
            player.setAttached(PlayerImplants.LIMIT, CyberwareConfig.maxCapacity());
        }
        if (serverTick % 20 == 0) { // reconcile vanilla attributes ~once per second
            refreshAttributes(player);
        }
        biomonitor(player);
    }

    /** Brings every implant's attribute modifiers in line with what is installed. */
    public static void refreshAttributes(ServerPlayer player) {
        List<String> installed = PlayerImplants.get(player);
        for (ImplantItem implant : ModItems.all()) {
            boolean has = installed.contains(implant.implantName());
            // An implant that is not installed uses the MAX tier only to compute an amount;
            // setModifier then ignores that amount because enabled is false and removes the
            // modifier.
            int tier = has ? PlayerImplants.tier(player, implant) : ImplantTier.MAX;
            List<ImplantItem.Bonus> list = implant.bonuses();
            for (int i = 0; i < list.size(); i++) {
                ImplantItem.Bonus bonus = list.get(i);
                // The id combines the implant name with the bonus index, so each bonus gets its
                // own modifier id and the same id is found again on later refreshes while the
                // bonus list keeps its order.
                setModifier(player, bonus.attribute(),
                        Cyberware.id("implant_" + implant.implantName() + "_" + i),
                        ImplantStats.bonus(bonus, tier), bonus.operation(), has);
            }
        }
    }

    /** Idempotent set of one implant modifier: absent → add (if enabled), present with stale amount → replace, present while disabled → remove. Does nothing when nothing changed. */
    public static void setModifier(ServerPlayer player, Holder<Attribute> attr, Identifier id, double amount, AttributeModifier.Operation op, boolean enabled) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) {
            return;
        }
        AttributeModifier existing = inst.getModifier(id);
        // A modifier with a changed amount is removed and added again with the new amount. For
        // example, an existing 0.10 and a new 0.15 leads to a removal, then an add of 0.15.
        // Setting existing to null routes it into the add branch below.
        if (enabled && existing != null && existing.amount() != amount) {
            inst.removeModifier(id);
            existing = null;
        }
        if (enabled && existing == null) {
            // Permanent modifiers are saved with the player's attributes, so installed bonuses
            // survive a relog without waiting for the next refresh.
            inst.addPermanentModifier(new AttributeModifier(id, amount, op));
        } else if (!enabled && existing != null) {
            inst.removeModifier(id);
        }
    }

    /** Drops this player's server-side ability readiness timestamps. */
    public static void clear(UUID id) {
        // Dropping the entries makes each ability ready at once next time, because lookups default
        // to 0.
        SECOND_HEART_READY.remove(id);
        BIOMONITOR_READY.remove(id);
        ADRENALINE_READY.remove(id);
    }

    public static void clearAll() {
        SECOND_HEART_READY.clear();
        BIOMONITOR_READY.clear();
        ADRENALINE_READY.clear();
    }

    /** Returns true to CANCEL the death (Second Heart), false to let it through. */
    private static boolean trySecondHeart(ServerPlayer player, DamageSource source) {
        if (!Implants.isInstalled(player, ModItems.SECOND_HEART)) {
            return false;
        }
        if (source.typeHolder().is(DamageTypes.FALL) || source.typeHolder().is(DamageTypes.GENERIC_KILL)
                || source.typeHolder().is(DamageTypes.FELL_OUT_OF_WORLD)) {
            return false; // falls, /kill and the void kill outright
        }
        long now = player.level().getGameTime();
        // With no entry the default 0 is never above the game time, so a player who has not used
        // Second Heart yet is always allowed.
        if (now < SECOND_HEART_READY.getOrDefault(player.getUUID(), 0L)) {
            return false;
        }
        int tier = ImplantStats.tier(player, ModItems.SECOND_HEART);
        // The cooldown is stored before healing, so another lethal hit within the cooldown window
        // dies normally.
        SECOND_HEART_READY.put(player.getUUID(), now + ImplantStats.secondHeartCooldown(tier));
        // Health is set rather than added. If secondHeartHeal returned 0.5 for a 20-health player,
        // health becomes 10.
        player.setHealth(player.getMaxHealth() * ImplantStats.secondHeartHeal(tier));
        // Both effects last 100 ticks (five seconds) at amplifier 1, which is level II.
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1));
        // Totem-style pop animation + sound.
        player.level().broadcastEntityEvent(player, (byte) 35);
        player.sendSystemMessage(Component.translatable("cyberware.msg.second_heart"));
        Fx.secondHeart(player);
        return true;
    }

    private static void onPlayerDamaged(ServerPlayer player) {
        if (!Implants.isInstalled(player, ModItems.ADRENALINE_CONVERTER)) {
            return;
        }
        long now = player.level().getGameTime();
        // AFTER_DAMAGE fires on every hit, so the cooldown alone limits how often Speed is
        // granted.
        if (now < ADRENALINE_READY.getOrDefault(player.getUUID(), 0L)) {
            return;
        }
        int tier = ImplantStats.tier(player, ModItems.ADRENALINE_CONVERTER);
        ADRENALINE_READY.put(player.getUUID(), now + ImplantStats.adrenalineCooldown(tier));
        // Amplifier 1 gives Speed II, for a duration that depends on the tier.
        player.addEffect(new MobEffectInstance(MobEffects.SPEED, ImplantStats.adrenalineDuration(tier), 1));
        Fx.adrenaline(player);
    }

    private static void onKill(ServerPlayer player) {
        // The three kill rewards are checked one after another, so a player with all three
        // implants gets all of them on one kill.
        if (Implants.isInstalled(player, ModItems.HEAL_ON_KILL)) {
            int tier = ImplantStats.tier(player, ModItems.HEAL_ON_KILL);
            player.heal(player.getMaxHealth() * ImplantStats.healOnKill(tier));
            Fx.healOnKill(player);
        }
        if (Implants.isInstalled(player, ModItems.SANDEVISTAN_APOGEE)) {
            Sandevistan.extend(player, 12); // 0.6s per kill
        }
        if (Implants.isInstalled(player, ModItems.NEWTON_MODULE)) {
            Fx.newton(player);
            int tier = ImplantStats.tier(player, ModItems.NEWTON_MODULE);
            // Newton adds time to a running Sandevistan; otherwise it shortens the Sandevistan
            // cooldown instead.
            if (Sandevistan.isActive(player)) {
                Sandevistan.extend(player, ImplantStats.newtonExtend(tier));
            } else {
                Sandevistan.reduceCooldown(player, ImplantStats.newtonCooldownCut(tier));
            }
        }
    }

    private static void biomonitor(ServerPlayer player) {
        if (!player.isAlive() || !Implants.isInstalled(player, ModItems.BIOMONITOR)) {
            return;
        }
        // The threshold is 35% of max health: with 20 max health it fires only below 7.
        if (player.getHealth() >= player.getMaxHealth() * 0.35F) {
            return;
        }
        long now = player.level().getGameTime();
        if (now < BIOMONITOR_READY.getOrDefault(player.getUUID(), 0L)) {
            return;
        }
        int tier = ImplantStats.tier(player, ModItems.BIOMONITOR);
        BIOMONITOR_READY.put(player.getUUID(), now + ImplantStats.biomonitorCooldown(tier));
        // Amplifier 2 gives Regeneration III, for a duration that depends on the tier.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, ImplantStats.biomonitorDuration(tier), 2));
        player.sendSystemMessage(Component.translatable("cyberware.msg.biomonitor"));
        Fx.biomonitor(player);
    }

    /** Passive HUD packing: ticks until ready + tier cooldown. */
    public static int hud(ServerPlayer player, int ability, long now) {
        // Every ability id other than the two named ones falls to the adrenaline map and cooldown.
        Map<UUID, Long> map = switch (ability) {
            case AbilityHud.SECOND_HEART -> SECOND_HEART_READY;
            case AbilityHud.BIOMONITOR -> BIOMONITOR_READY;
            default -> ADRENALINE_READY;
        };
        int cooldown = switch (ability) {
            case AbilityHud.SECOND_HEART -> ImplantStats.secondHeartCooldown(ImplantStats.tier(player, ModItems.SECOND_HEART));
            case AbilityHud.BIOMONITOR -> ImplantStats.biomonitorCooldown(ImplantStats.tier(player, ModItems.BIOMONITOR));
            default -> ImplantStats.adrenalineCooldown(ImplantStats.tier(player, ModItems.ADRENALINE_CONVERTER));
        };
        // A player with no entry has ready 0, so left is negative and is clamped to 0.
        long ready = map.getOrDefault(player.getUUID(), 0L);
        long left = ready - now;
        // Ticks left are clamped to between 0 and the current tier's cooldown. For example, ready
        // 1200, now 1000 and cooldown 600 give 200. If a lower tier has stored a longer wait, the
        // value still never exceeds the current cooldown.
        return AbilityHud.pack(0, 1, (int) Math.max(0L, Math.min(left, cooldown)), cooldown);
    }
}
