// Stand-in for Minecraft's Connection (the host is not available here): only what the mod calls.
package net.minecraft.network;

import net.minecraft.client.Minecraft;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import org.jspecify.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The in-memory link between the integrated server and the one client: packets are delivered at
 * once. Everything that reaches the client is kept in {@link #received()} so a test can read it.
 */
public class Connection {
    public enum Phase { CONFIGURATION, PLAY, CLOSED }

    private final MinecraftServer server;
    private final Minecraft client;
    private Phase phase = Phase.CONFIGURATION;
    private @Nullable Component disconnectedReason;
    private @Nullable ServerConfigurationPacketListenerImpl configuration;
    private @Nullable ServerGamePacketListenerImpl game;
    private final List<Packet<?>> received = new ArrayList<>();

    private Connection(MinecraftServer server, Minecraft client) {
        this.server = server;
        this.client = client;
    }

    /**
     * The client joins the integrated server as {@code name} (offline UUID): the configuration
     * phase runs (CONFIGURE event, then its tasks); if none disconnects, the player is placed in
     * the overworld and play starts (JOIN event).
     */
    public static Connection connectToLocalServer(MinecraftServer server, Minecraft client, String name) {
        Connection c = new Connection(server, client);
        client.gui.setScreen(null); // the client leaves the screen of its previous session
        client.setConnection(c);
        UUID uuid = UUIDUtil.createOfflinePlayerUUID(name);
        c.configuration = new ServerConfigurationPacketListenerImpl(server, c, uuid, name);
        c.configuration.startConfiguration();
        return c;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Minecraft getClient() {
        return client;
    }

    public Phase getPhase() {
        return phase;
    }

    public boolean isConnected() {
        return phase != Phase.CLOSED;
    }

    public @Nullable Component getDisconnectedReason() {
        return disconnectedReason;
    }

    public @Nullable ServerConfigurationPacketListenerImpl getConfigurationListener() {
        return phase == Phase.CONFIGURATION ? configuration : null;
    }

    public @Nullable ServerGamePacketListenerImpl getGameListener() {
        return phase == Phase.PLAY ? game : null;
    }

    public @Nullable ServerPlayer getPlayer() {
        return game == null ? null : game.getPlayer();
    }

    /** Called when configuration is finished: the play phase starts with this listener. */
    public void startPlay(ServerGamePacketListenerImpl listener) {
        this.game = listener;
        this.phase = Phase.PLAY;
    }

    /** Server to client: the packet reaches the client now. */
    public void send(Packet<?> packet) {
        if (!isConnected()) return;
        // Only custom payloads reach a handler; any other packet is just recorded, where the
        // game's client handles every packet.
        received.add(packet);
        if (packet instanceof ClientboundCustomPayloadPacket p && client.getConnection() == this) {
            if (phase == Phase.CONFIGURATION) ClientConfigurationNetworking.handle(this, p.payload());
            else ClientPlayNetworking.handle(this, p.payload());
        }
    }

    /**
     * The client's player runs a command line (without the slash): a client command if the client
     * knows its first word, else the server's.
     */
    public void sendCommand(String command) {
        CommandDispatcher<FabricClientCommandSource> local = ClientCommands.getActiveDispatcher();
        if (local != null && local.getRoot().getChild(command.split(" ", 2)[0]) != null) {
            try {
                local.execute(command, () -> client);
            } catch (CommandSyntaxException e) {
                if (client.player != null) client.player.sendSystemMessage(Component.literal(e.getMessage()));
            }
            return;
        }
        ServerPlayer p = getPlayer();
        if (p != null) server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
    }

    /** What reached the client, in order. */
    public List<Packet<?>> received() {
        return received;
    }

    /** The payloads of the given class that reached the client. */
    public <T> List<T> receivedPayloads(Class<T> cls) {
        List<T> out = new ArrayList<>();
        for (Packet<?> p : received) {
            if (p instanceof ClientboundCustomPayloadPacket c && cls.isInstance(c.payload())) out.add(cls.cast(c.payload()));
        }
        return out;
    }

    /** Closes the link; the client forgets its player, level and open screen. */
    public void disconnect(Component reason) {
        if (!isConnected()) return;
        boolean current = client.getConnection() == this;
        if (current) client.gui.setScreen(null); // removed() may still send on this link
        if (phase == Phase.PLAY) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, client);
        phase = Phase.CLOSED;
        disconnectedReason = reason;
        if (current) {
            client.player = null;
            client.level = null;
        }
    }
}
