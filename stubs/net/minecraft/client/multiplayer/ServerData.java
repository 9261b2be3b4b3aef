// Stand-in for Minecraft's ServerData (the host is not available here): only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.status.ServerStatus;

public class ServerData {
    public String name;
    public String ip;
    public int protocol;
    public long ping;
    public ServerStatus.Players players;
    private final Type type;
    private State state = State.INITIAL;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
        this.type = type;
    }

    public State state() {
        return this.state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Type type() {
        return this.type;
    }

    public enum Type {
        LAN,
        REALM,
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
