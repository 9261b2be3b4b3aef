// Stand-in for Minecraft's ServerStatus (the host is not available here): only what the mod reads.
package net.minecraft.network.protocol.status;

public final class ServerStatus {
    private ServerStatus() {
    }

    public record Players(int max, int online) {
    }
}
