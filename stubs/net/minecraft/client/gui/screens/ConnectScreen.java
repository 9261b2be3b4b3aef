// Stand-in for Minecraft's ConnectScreen (the host is not available here): it shows where the player
// is connecting; the stand-in opens no connection.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    private final Screen parent;
    private final ServerAddress address;
    private final ServerData data;

    private ConnectScreen(Screen parent, ServerAddress address, ServerData data) {
        super(Component.translatable("connect.connecting"));
        this.parent = parent;
        this.address = address;
        this.data = data;
    }

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
            boolean quickPlay, Object transferState) {
        minecraft.gui.setScreen(new ConnectScreen(parent, address, data));
    }

    public ServerAddress address() {
        return this.address;
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }
}
