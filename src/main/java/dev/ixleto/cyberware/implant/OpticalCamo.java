/*
 * Keeps one state entry per player UUID that moves from active to cooldown and is removed once the
 * cooldown ends. toggle starts or stops the camo; tick runs each server tick to keep invisibility
 * on and count down. stop is the one place that ends the active phase and sets the cooldown,
 * whether the end comes from toggle, forceStop, uninstalling or running out.
 */
package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.item.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/** Optical Camo: player-toggled invisibility for a tiered duration. Stopping early shortens the
 *  following cooldown in proportion to the time used. It ends when toggled again, forced off,
 *  uninstalled, or when the duration runs out. */
public final class OpticalCamo {
    private OpticalCamo() {}

    private static final class State {
        boolean active;
        int activeLeft;
        int cooldownLeft;
    }

    private static final Map<UUID, State> STATES = new HashMap<>();

    public static void clear(UUID id) { STATES.remove(id); }
    public static void clearAll() { STATES.clear(); }

    public static boolean isActive(ServerPlayer player) {
        State s = STATES.get(player.getUUID());
        return s != null && s.active;
    }

    /** Toggle on/off. */
    public static void toggle(ServerPlayer player) {
        if (!Implants.isInstalled(player, ModItems.OPTICAL_CAMO)) {
            player.sendSystemMessage(Component.translatable("cyberware.msg.camo_not_installed"));
            return;
        }
        // Hacked: implants are down and the camo does not answer.
        if (ScriptEffects.malfunction(player)) {
            player.sendOverlayMessage(Component.translatable("cyberware.hack.implants_down"));
            return;
        }
        State s = STATES.computeIfAbsent(player.getUUID(), k -> new State());
        if (s.active) {
            stop(player, s);
            return;
        }
        // Remaining ticks are shown as seconds rounded up: 21 ticks gives (21 + 19) / 20 = 2.
        if (s.cooldownLeft > 0) {
            player.sendSystemMessage(Component.translatable("cyberware.msg.os_cooldown",
                    ((s.cooldownLeft + 19) / 20)));
            return;
        }
        s.active = true;
        s.activeLeft = duration(player);
        player.sendSystemMessage(Component.translatable("cyberware.msg.camo_on"));
        Fx.camoOn(player);
    }

    /** External stop: turns the camo off if it is active. */
    public static void forceStop(ServerPlayer player) {
        State s = STATES.get(player.getUUID());
        if (s != null && s.active) stop(player, s);
    }

    private static void stop(ServerPlayer player, State s) {
        int duration = duration(player);
        // Ticks actually used, measured against the current tier's duration and never negative.
        int spent = Math.max(0, duration - s.activeLeft);
        s.active = false;
        s.activeLeft = 0;
        // The cooldown is the full cooldown times the share of the duration used, with a floor of
        // 20 ticks; multiplying before dividing keeps integer precision. With duration 300 and
        // cooldown 600, stopping with 150 ticks left gives 600 × 150 / 300 = 300, and stopping at
        // once gives 20.
        s.cooldownLeft = Math.max(20, cooldown(player) * spent / duration);
        player.removeEffect(MobEffects.INVISIBILITY);
        player.sendSystemMessage(Component.translatable("cyberware.msg.camo_off"));
        Fx.camoOff(player);
    }

    public static void tick(ServerPlayer player) {
        State s = STATES.get(player.getUUID());
        if (s == null) return;
        if (s.active) {
            // Uninstalling during the active phase ends it through stop, which also sets the
            // cooldown.
            if (!Implants.isInstalled(player, ModItems.OPTICAL_CAMO)) {
                stop(player, s);
                return;
            }
            // Refreshed every tick, without particles or icon.
            player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 40, 0, false, false, false));
            s.activeLeft--;
            // Running out counts the whole duration as spent, so the full cooldown follows.
            if (s.activeLeft <= 0) stop(player, s);
        } else if (s.cooldownLeft > 0) {
            s.cooldownLeft--;
            if (s.cooldownLeft == 0) STATES.remove(player.getUUID());
        } else {
            // An entry with nothing active and no cooldown left is dropped.
            STATES.remove(player.getUUID());
        }
    }

    private static int duration(ServerPlayer player) {
        return ImplantStats.camoDuration(ImplantStats.tier(player, ModItems.OPTICAL_CAMO));
    }
    private static int cooldown(ServerPlayer player) {
        return ImplantStats.camoCooldown(ImplantStats.tier(player, ModItems.OPTICAL_CAMO));
    }

    public static int hud(ServerPlayer player) {
        State s = STATES.get(player.getUUID());
        // The active value is reported as 0 while inactive, and a player with no entry packs to 0
        // altogether.
        return s == null ? 0 : AbilityHud.pack(s.active ? s.activeLeft : 0, duration(player),
                s.cooldownLeft, cooldown(player));
    }
}
