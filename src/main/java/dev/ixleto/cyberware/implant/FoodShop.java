/*
 * Handles a client's food purchase. The server resolves the food by name, checks the count, and
 * confirms that the target entity is a FoodVendor within 6.5 blocks whose menu holds that food and
 * that the player can pay. It then takes the eddies, hands over the stack and reports the result
 * back to the client.
 */
package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.CyberwareCommands;
import dev.ixleto.cyberware.entity.FoodVendor;
import dev.ixleto.cyberware.item.FoodItem;
import dev.ixleto.cyberware.item.ModFoods;
import dev.ixleto.cyberware.network.FoodBuyPayload;
import dev.ixleto.cyberware.network.RipperResultPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/* Food vendor purchases: the server checks the request before selling. */

public final class FoodShop {
    private FoodShop() {}

    public static void buy(ServerPlayer player, FoodBuyPayload request) {
        FoodItem food = ModFoods.byName(request.foodName());
        // Only counts of 1 or 5 pass; an unknown name or any other count is dropped without a
        // reply.
        if (food == null || (request.count() != 1 && request.count() != 5)) {
            return;
        }
        // A missing entity, an entity that isn't a FoodVendor and a vendor that is too far away
        // all get the same too_far message.
        if (!(player.level().getEntity(request.entityId()) instanceof FoodVendor vendor)
                || vendor.distanceTo(player) > 6.5) {
            reply(player, Component.translatable("cyberware.vendor.result.too_far"), false);
            return;
        }
        // A food the vendor doesn't list is refused silently, even when its name is valid.
        if (!vendor.shop().menu().contains(food)) {
            return;
        }
        // Unit price times count; for example, a price of 12 bought 5 at a time gives 60.
        int total = food.price() * request.count();
        int eddies = PlayerImplants.eddies(player);
        if (eddies < total) {
            reply(player, Component.translatable("cyberware.ripper.result.no_money",
                    CyberwareCommands.formatEddies(total), CyberwareCommands.formatEddies(eddies)), false);
            return;
        }
        PlayerImplants.setEddies(player, eddies - (long) total);
        // Whatever doesn't fit in the inventory is dropped at the player rather than lost.
        player.getInventory().placeItemBackInInventory(new ItemStack(food, request.count()));
        Component name = request.count() > 1
                ? Component.translatable("cyberware.vendor.result.count", food.displayName(), request.count())
                : food.displayName();
        reply(player, Component.translatable("cyberware.netrunner.result.bought",
                name, CyberwareCommands.formatEddies(total)), true);
    }

    /**
     * Results go out on the ripper result payload, and ok marks a completed sale.
     */
    private static void reply(ServerPlayer player, Component message, boolean ok) {
        ServerPlayNetworking.send(player, new RipperResultPayload(message, ok));
    }
}
