package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.item.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sandevistan: a timed active ability toggled by the player. The cooldown starts when the
 * active phase ends and scales with how much of the active time was used.
 */
public final class Sandevistan {
  /** Active duration before the surge ends: six seconds. */
  public static final int MAX_ACTIVE_TICKS = 120;
  /** Cooldown after a full activation: twenty-five seconds. */
  public static final int COOLDOWN_TICKS = 500;

  /** Per-player surge state: the phase, the active time left, the cooldown left, and the active time used. */
  private static final class State {
    boolean active;
    int activeLeft;
    int cooldownLeft;
    int used;
  }

  /**
   * Keyed by player UUID. A missing entry means idle with no cooldown, so every reader treats null
   * as that state.
   */
  private static final Map<UUID, State> STATES = new HashMap<>();

  private Sandevistan() {}

  public static void clear(UUID id) {
    STATES.remove(id);
  }

  /** Clears all Sandevistan state. */
  public static void clearAll() {
    STATES.clear();
  }

  /** Reports whether the player is actively in a Sandevistan surge. */
  public static boolean isActive(ServerPlayer player) {
    State state = STATES.get(player.getUUID());
    return state != null && state.active;
  }

  /**
   * Toggles the Sandevistan surge. Turning it off starts a cooldown proportional to the used
   * active time; turning it on (when not cooling down) starts the active-time countdown.
   */
  public static void toggle(ServerPlayer player) {
    if (!Implants.isInstalled(player, ModItems.SANDEVISTAN_APOGEE)) {
      player.sendSystemMessage(Component.translatable("cyberware.msg.os_not_installed"));
      return;
    }
    if (ScriptEffects.malfunction(player)) {
      player.sendOverlayMessage(Component.translatable("cyberware.hack.implants_down"));
      return;
    }
    State s = STATES.computeIfAbsent(player.getUUID(), k -> new State());
    if (s.active) {
      stop(player, s);
      return;
    }
    if (s.cooldownLeft > 0) {
      // Rounds ticks up to whole seconds, so 21 ticks left reads as 2 seconds, never 0.
      int secs = (s.cooldownLeft + 19) / 20;
      player.sendSystemMessage(
          Component.translatable("cyberware.msg.os_cooldown", secs));
      return;
    }
    s.active = true;
    s.activeLeft = MAX_ACTIVE_TICKS;
    player.sendSystemMessage(
        Component.translatable("cyberware.msg.os_on", ModItems.SANDEVISTAN_APOGEE.displayName()));
    Fx.sandevistanOn(player);
  }

  /** Force-stops the surge if it is running. */
  public static void forceStop(ServerPlayer player) {
    State s = STATES.get(player.getUUID());
    if (s != null && s.active) stop(player, s);
  }

  private static void stop(ServerPlayer player, State s) {
    // Extensions can run the surge past MAX_ACTIVE_TICKS. Capping here keeps the cooldown at or
    // below COOLDOWN_TICKS.
    int used = Math.min(s.used, MAX_ACTIVE_TICKS);
    s.active = false;
    s.activeLeft = 0;
    // Scales linearly with a 20-tick floor. For example, 60 ticks used gives 500 * 60 / 120 = 250
    // ticks, and an instant toggle-off still gives 20.
    s.cooldownLeft = Math.max(20, COOLDOWN_TICKS * used / MAX_ACTIVE_TICKS);
    player.sendSystemMessage(
        Component.translatable("cyberware.msg.os_off", ModItems.SANDEVISTAN_APOGEE.displayName()));
    Fx.sandevistanOff(player);
  }

  /** Extends the active duration of a running surge. */
  public static void extend(ServerPlayer player, int ticks) {
    State s = STATES.get(player.getUUID());
    if (s != null && s.active) s.activeLeft += ticks;
  }

  public static void reduceCooldown(ServerPlayer player, int ticks) {
    State s = STATES.get(player.getUUID());
    if (s != null && !s.active && s.cooldownLeft > 0)
      s.cooldownLeft = Math.max(1, s.cooldownLeft - ticks);
  }

  /** Runs one tick of surge or cooldown; a surge that loses its implant stops early. */
  public static void tick(ServerPlayer player) {
    State s = STATES.get(player.getUUID());
    if (s == null) return;
    if (s.active) {
      if (!Implants.isInstalled(player, ModItems.SANDEVISTAN_APOGEE)) {
        stop(player, s);
        return;
      }
      // Counts every active tick, including extended ones. The count is only reset when the entry
      // is dropped.
      s.used++;
      if (--s.activeLeft <= 0) stop(player, s);
    } else if (s.cooldownLeft > 0) {
      // Dropping the entry at cooldown end gives the next activation a fresh State with used at
      // zero.
      if (--s.cooldownLeft == 0) {
        STATES.remove(player.getUUID());
      }
    } else {
      STATES.remove(player.getUUID());
    }
  }

  /** Packed remaining-active and remaining-cooldown time for the ability HUD. */
  public static int hud(ServerPlayer player) {
    State s = STATES.get(player.getUUID());
    return s == null
        ? 0
        : AbilityHud.pack(s.active ? s.activeLeft : 0, MAX_ACTIVE_TICKS, s.cooldownLeft, COOLDOWN_TICKS);
  }
}
