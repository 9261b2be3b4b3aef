/*
 * Installs and removes implants in a player's chassis, a list of implant names where an empty
 * string marks a free slot, with a tier stored per slot. install checks for a duplicate, then for
 * a free slot in the implant's slot group, then total capacity; installAt skips all three checks.
 * Every change writes the list back and then refreshes the player's attributes, so stat bonuses
 * follow the chassis.
 */
package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.CyberwareConfig;
import dev.ixleto.cyberware.entity.Songbird;
import dev.ixleto.cyberware.item.ImplantItem;
import dev.ixleto.cyberware.item.ImplantTier;
import dev.ixleto.cyberware.item.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class Implants {

    public static int maxCapacity() { return CyberwareConfig.maxCapacity(); }

    public enum InstallResult {
        OK,
        NO_SLOT,
        ALREADY_INSTALLED,
        OVER_LIMIT,
    }

    private Implants() {}

    public static InstallResult install(ServerPlayer player, ImplantItem implant) {
        List<String> chassis = PlayerImplants.get(player);
        if (chassis.contains(implant.implantName())) return InstallResult.ALREADY_INSTALLED;

        int base = implant.slot().offset();
        int firstFree = -1;
        // The implant's slot group spans count consecutive indices starting at its offset, and the
        // first empty index is taken.
        for (int i = base; i < base + implant.slot().count; i++) {
            if (chassis.get(i).isEmpty()) { firstFree = i; break; }
        }
        if (firstFree < 0) return InstallResult.NO_SLOT;

        // The sum covers what is already installed plus this implant, so a total exactly equal to
        // the maximum is still allowed.
        if (usedCapacity(chassis) + implant.capacity() > maxCapacity()) return InstallResult.OVER_LIMIT;

        // installs made through here go in at tier 5
        chassis.set(firstFree, implant.implantName());
        PlayerImplants.set(player, chassis);
        PlayerImplants.setTierAt(player, firstFree, ImplantTier.MAX);
        ImplantEffects.refreshAttributes(player);
        return InstallResult.OK;
    }

    /** Install at a chosen slot with a chosen tier, without slot or capacity checks. The tier is
     *  clamped by the implant. */
    public static void installAt(ServerPlayer player, ImplantItem implant, int index, int tier) {
        List<String> chassis = PlayerImplants.get(player);
        chassis.set(index, implant.implantName());
        PlayerImplants.set(player, chassis);
        PlayerImplants.setTierAt(player, index, implant.clampTier(tier));
        ImplantEffects.refreshAttributes(player);
    }

    /** Whether the player is near the ripperdoc (Songbird). */
    public static boolean atRipperdoc(ServerPlayer player) {
        return Songbird.isNear(player);
    }

    /** Remove an implant from a slot and give the implant item back at its installed tier. */
    public static void uninstall(ServerPlayer player, int chassisSlot) {
        // Out-of-range and empty slots are ignored without any message.
        if (chassisSlot < 0 || chassisSlot >= ImplantSlot.TOTAL) return;
        List<String> chassis = PlayerImplants.get(player);
        String name = chassis.get(chassisSlot);
        if (name.isEmpty()) return;

        chassis.set(chassisSlot, "");
        PlayerImplants.set(player, chassis);
        ImplantEffects.refreshAttributes(player);

        // The slot is cleared even when the stored name no longer maps to an item; in that case
        // nothing is given back.
        ImplantItem implant = ModItems.byName(name);
        if (implant != null) {
            int tier = PlayerImplants.tierAt(player, chassisSlot);
            player.getInventory().placeItemBackInInventory(ImplantTier.stack(implant, tier));
        }
    }

    public static boolean isInstalled(Player player, ImplantItem implant) {
        // Reads the attachment directly, so a player with no chassis data counts as having nothing
        // installed.
        return player.getAttachedOrElse(PlayerImplants.INSTALLED, List.of()).contains(implant.implantName());
    }

    public static int usedCapacity(List<String> chassis) {
        int sum = 0;
        for (String name : chassis) {
            // Empty slots, and names without a matching item, add nothing to the sum.
            ImplantItem item = name.isEmpty() ? null : ModItems.byName(name);
            if (item != null) sum += item.capacity();
        }
        return sum;
    }
}
