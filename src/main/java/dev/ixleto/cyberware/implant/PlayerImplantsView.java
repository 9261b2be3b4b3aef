/*
 * Gives a Player's padded installed-implant list by delegating to PlayerImplants.get.
 */
package dev.ixleto.cyberware.implant;

import java.util.List;

import net.minecraft.world.entity.player.Player;

public final class PlayerImplantsView
{

    private PlayerImplantsView(){}

    public static List<String> of(Player player)
    {
        return PlayerImplants.get(player);
    }
}
