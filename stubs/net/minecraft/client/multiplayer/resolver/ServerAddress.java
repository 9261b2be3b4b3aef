// Stand-in for Minecraft's ServerAddress (the host is not available here): host and port parsed from a string.
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
    public static ServerAddress parseString(String address) {
        int colon = address.lastIndexOf(':');
        if (colon > 0 && address.indexOf(':') == colon) {
            try {
                return new ServerAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
            } catch (NumberFormatException e) {
                return new ServerAddress(address, 25565);
            }
        }
        return new ServerAddress(address, 25565);
    }
}
