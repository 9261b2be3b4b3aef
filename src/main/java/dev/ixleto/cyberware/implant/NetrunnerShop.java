/*
 * Handles a trade request from the client. The script name is looked up on the server, the player
 * must be near a Netrunner, and the request then branches into buying or selling. Both paths
 * change the player's eddies through PlayerImplants and answer with a result payload that carries
 * a message and a success flag.
 */
package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.CyberwareCommands;
import dev.ixleto.cyberware.entity.Netrunner;
import dev.ixleto.cyberware.item.ModScripts;
import dev.ixleto.cyberware.item.ScriptItem;
import dev.ixleto.cyberware.network.NetrunnerTradePayload;
import dev.ixleto.cyberware.network.RipperResultPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Server side of the Netrunner trader: trades only near a Netrunner, scripts and prices are
 * resolved on the server. Selling takes one copy and pays the script's sell price.
 */
public final class NetrunnerShop {
    private NetrunnerShop() {}

    public static void trade(ServerPlayer player, NetrunnerTradePayload request) {
        ScriptItem script = ModScripts.byName(request.scriptName());
        // An unrecognised name ends the request with no reply to the client.
        if (script == null) return; // unknown script name

        // Distance is checked before the buy or sell branch, so neither one changes anything while
        // the player is too far away.
        if (!Netrunner.isNear(player)) {
            reply(player, Component.translatable("cyberware.netrunner.result.too_far"), false);
            return;
        }

        if (request.sell()) sell(player, script); else buy(player, script);
    }

    private static void buy(ServerPlayer player, ScriptItem script) {
        int eddies = PlayerImplants.eddies(player);
        // A balance equal to the price is enough. The refusal shows both the price and the current
        // balance.
        if (eddies < script.price()) {
            reply(player, Component.translatable("cyberware.ripper.result.no_money",
                    CyberwareCommands.formatEddies(script.price()),
                    CyberwareCommands.formatEddies(eddies)), false);
            return;
        }
        // The long cast makes the subtraction happen in long before the result is stored.
        PlayerImplants.setEddies(player, (long) eddies - script.price());
        player.getInventory().placeItemBackInInventory(new ItemStack(script));
        reply(player, Component.translatable("cyberware.netrunner.result.bought",
                script.displayName(), CyberwareCommands.formatEddies(script.price())), true);
    }

    private static void sell(ServerPlayer player, ScriptItem script) {
        Inventory inv = player.getInventory();
        // Slots are scanned in order, and one item is taken from the first stack of this exact
        // script, paying its sell price once.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.getItem() == script) {
                stack.shrink(1);
                PlayerImplants.setEddies(player, (long) PlayerImplants.eddies(player) + script.sellPrice());
                reply(player, Component.translatable("cyberware.netrunner.result.sold",
                        script.displayName(), CyberwareCommands.formatEddies(script.sellPrice())), true);
                return;
            }
        }
        // Reached only when no slot holds the script.
        reply(player, Component.translatable("cyberware.netrunner.result.no_item", script.displayName()), false);
    }

    private static void reply(ServerPlayer player, Component message, boolean success) {
        ServerPlayNetworking.send(player, new RipperResultPayload(message, success));
    }
}
