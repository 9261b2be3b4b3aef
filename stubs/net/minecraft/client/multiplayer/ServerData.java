// Stand-in for Minecraft's ServerData (the host is not available here): only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.status.ServerStatus;

public class ServerData {
    public String ip;
    public int protocol;
    public long ping;
    public ServerStatus.Players players;
    private State state = State.INITIAL;

    public ServerData(String name, String ip, Type type) {
        // Name and type are dropped; the game keeps both.
        this.ip = ip;
    }

    public State state() {
        return this.state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public enum Type {
        OTHER
    }

    public enum State {
        INITIAL,
        PINGING,
        UNREACHABLE,
        INCOMPATIBLE,
        SUCCESSFUL
    }
}
