// Stand-in for Fabric API's ClientPlayConnectionEvents (the host is not available here): only what the mod calls.
// The client's end of the link is the Connection.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;

public final class ClientPlayConnectionEvents {
    /** Fired when the client leaves a world it was playing in. */
    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
            listeners -> (handler, client) -> {
                for (Disconnect listener : listeners) {
                    listener.onPlayDisconnect(handler, client);
                }
            });

    private ClientPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(Connection handler, Minecraft client);
    }
}
