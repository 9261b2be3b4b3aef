/*
 * Runs a per-player reflex ability. Once a living player with the reflex regulator installed falls
 * below a quarter of max health, tick starts an active phase whose length depends on the implant
 * tier, then a cooldown, after which the entry is removed and the ability can fire again. State
 * lives in a static UUID map that clear and clearAll empty, and hud reports it.
 */
package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.item.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ReflexRegulator
{
    public static final float HEALTH_THRESHOLD = 0.25f;

    private static final class State
    {
        /**
         * Ticks left in the active phase; the cooldown counts down only once this reaches 0.
         */
        int activeLeft;
        int cooldownLeft;
    }

    private static final Map<UUID, State> STATES = new HashMap<>();

    private ReflexRegulator() {}

    public static void clear(UUID player)
    {
        STATES.remove(player);
    }

    public static void clearAll() {
        STATES.clear();
    }

    public static boolean isActive(ServerPlayer player)
    {
        State state = STATES.get(player.getUUID());
        return state != null && state.activeLeft > 0;
    }

    public static void tick(ServerPlayer player)
    {
        UUID id = player.getUUID();
        State state = STATES.get(id);

        if (state != null)
        {
            // active time runs out first, then the cooldown
            if (state.activeLeft > 0)
            {
                state.activeLeft--;
                if (state.activeLeft == 0) {
                    // The cooldown length is read when activity ends, using the tier at that
                    // moment.
                    state.cooldownLeft = cooldown(player);
                }
            } else if (state.cooldownLeft > 0)
            {
                state.cooldownLeft--;
                if (state.cooldownLeft == 0) {
                    STATES.remove(id);
                }
            } else
            {
                // A state with both counters at 0, as when the cooldown came out as 0, is dropped
                // on the following tick.
                STATES.remove(id);
            }
            // No trigger is checked while a state exists, so the ability cannot restart during its
            // active or cooldown time.
            return;
        }
        if (!player.isAlive() || !Implants.isInstalled(player, ModItems.REFLEX_REGULATOR)) {
            return;
        }
        // triggers when health drops below the threshold
        if (player.getHealth() < player.getMaxHealth() * HEALTH_THRESHOLD)
        {
            state = new State();
            state.activeLeft = duration(player);
            STATES.put(id, state);
            player.sendSystemMessage(Component.translatable("cyberware.msg.reflex_on", ModItems.REFLEX_REGULATOR.displayName()));
            Fx.reflexOn(player);
        }
    }

    private static int duration(ServerPlayer player)
    {
        return ImplantStats.reflexDuration(ImplantStats.tier(player, ModItems.REFLEX_REGULATOR));
    }

    private static int cooldown(ServerPlayer player)
    {
        return ImplantStats.reflexCooldown(ImplantStats.tier(player, ModItems.REFLEX_REGULATOR));
    }

    public static int hud(ServerPlayer player)
    {
        State state = STATES.get(player.getUUID());
        if (state == null) {
            return 0;
        }
        // Idle players report 0; otherwise the remaining and full lengths of both phases are
        // packed into one int by AbilityHud.
        return AbilityHud.pack(state.activeLeft, duration(player), state.cooldownLeft, cooldown(player));
    }
}
