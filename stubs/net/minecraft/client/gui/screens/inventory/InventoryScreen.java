// Stand-in for Minecraft's InventoryScreen (the host is not available here): the player's inventory panel.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends AbstractContainerScreen {
    public InventoryScreen(Player player) {
        // The player is ignored here; Minecraft's screen shows that player's inventory.
        super(Component.translatable("container.crafting"));
    }
}
