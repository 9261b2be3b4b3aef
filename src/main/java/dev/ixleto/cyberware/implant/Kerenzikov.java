package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.item.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Kerenzikov: no keybind — it activates by itself when the player aims a bow, crossbow or
 * trident while airborne, stays active for a tiered duration and then goes on cooldown.
 */
public final class Kerenzikov {
    private Kerenzikov() {}

    private static final class State {
        int activeLeft;
        int cooldownLeft;
    }

    /**
     * No entry means dormant and ready. An entry exists only while active or cooling down.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    public static void clear(UUID id) { STATES.remove(id); }
    public static void clearAll() { STATES.clear(); }

    public static boolean isActive(ServerPlayer player) {
        State s = STATES.get(player.getUUID());
        return s != null && s.activeLeft > 0;
    }

    /** Whether the player is drawing a bow, crossbow or trident. */
    private static boolean isAiming(ServerPlayer p) {
        if (!p.isUsingItem()) return false;
        ItemStack stack = p.getUseItem();
        return stack.is(Items.BOW) || stack.is(Items.CROSSBOW) || stack.is(Items.TRIDENT);
    }

    public static void tick(ServerPlayer player) {
        UUID id = player.getUUID();
        State s = STATES.get(id);
        if (s != null) {
            // While an entry exists, the trigger is never checked, so the ability cannot restart
            // during its active time or cooldown.
            if (s.activeLeft > 0) {
                s.activeLeft--;
                // The cooldown is read from the tier installed at the moment the active time ends.
                if (s.activeLeft == 0) s.cooldownLeft = cooldown(player);
            } else if (s.cooldownLeft > 0) {
                s.cooldownLeft--;
                if (s.cooldownLeft == 0) STATES.remove(id); // fully ready: free the entry
            } else {
                // An entry with both counters at zero is dropped, returning the player to dormant.
                STATES.remove(id);
            }
            return;
        }
        // Dormant: watch the trigger, only for players with the implant installed.
        if (player.isAlive() && !player.onGround() && isAiming(player)) {
            if (!Implants.isInstalled(player, ModItems.KERENZIKOV)) return;
            State fresh = new State();
            fresh.activeLeft = duration(player);
            STATES.put(id, fresh);
            player.sendSystemMessage(Component.translatable("cyberware.msg.kerenzikov_on"));
            Fx.kerenzikovOn(player);
        }
    }

    private static int duration(ServerPlayer player) {
        return ImplantStats.kerenzikovDuration(ImplantStats.tier(player, ModItems.KERENZIKOV));
    }
    private static int cooldown(ServerPlayer player) {
        return ImplantStats.kerenzikovCooldown(ImplantStats.tier(player, ModItems.KERENZIKOV));
    }

    public static int hud(ServerPlayer player) {
        State s = STATES.get(player.getUUID());
        // Totals come from the current tier each call. A dormant player reports 0.
        return s == null ? 0 : AbilityHud.pack(s.activeLeft, duration(player), s.cooldownLeft, cooldown(player));
    }
}
