// Stand-in for Fabric API's FabricClientCommandSource (the host is not available here): who runs a client command.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public interface FabricClientCommandSource {
    Minecraft getClient();

    default LocalPlayer getPlayer() {
        return getClient().player;
    }

    default void sendFeedback(Component message) {
        getPlayer().sendSystemMessage(message);
    }
}
