// Stand-in for Fabric API's ServerConfigurationConnectionEvents (the host is not available here): only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

public final class ServerConfigurationConnectionEvents {
    private ServerConfigurationConnectionEvents() {
    }

    public static final Event<Configure> CONFIGURE = EventFactory.createArrayBacked(Configure.class,
            ls -> (h, srv) -> { for (Configure l : ls) l.onSendConfiguration(h, srv); });

    @FunctionalInterface
    public interface Configure {
        void onSendConfiguration(ServerConfigurationPacketListenerImpl handler, MinecraftServer server);
    }
}
