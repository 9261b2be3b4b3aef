// Stand-in for Minecraft's ServerStatusPinger (the host is not available here): the stand-in makes no
// network call, so no server answers a ping.
package net.minecraft.client.multiplayer;

import java.net.UnknownHostException;

import net.minecraft.server.network.EventLoopGroupHolder;

public class ServerStatusPinger {
    public void pingServer(ServerData data, Runnable onPersistentDataChange, Runnable onPingFinished,
            EventLoopGroupHolder eventLoopGroupHolder) throws UnknownHostException {
        throw new UnknownHostException(data.ip + " (the stand-in has no network)");
    }

    public void tick() {
    }

    public void removeAll() {
    }
}
