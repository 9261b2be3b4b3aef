// Stand-in for Minecraft's EventLoopGroupHolder (the host is not available here): names the network
// threads a connection would use; the stand-in opens no connection.
package net.minecraft.server.network;

public record EventLoopGroupHolder(String name, boolean nativeTransport) {
    public static EventLoopGroupHolder remote(boolean useNativeTransport) {
        return new EventLoopGroupHolder("Netty Client IO", useNativeTransport);
    }
}
