// Stand-in for Fabric API's ClientConfigurationNetworking (the host is not available here): only what the mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Configuration-phase payloads on the joining client. */
public final class ClientConfigurationNetworking {
    private static final Map<Identifier, ConfigurationPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientConfigurationNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                ConfigurationPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static ConfigurationPayloadHandler<?> unregisterGlobalReceiver(Identifier id) {
        return RECEIVERS.remove(id);
    }

    public static Set<Identifier> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    /** Sends the payload through its serverbound configuration codec to the server's receiver. */
    public static void send(Connection connection, CustomPacketPayload payload) {
        ServerConfigurationPacketListenerImpl listener = connection.getConfigurationListener();
        if (listener == null) throw new IllegalStateException("Cannot send configuration packets outside configuration");
        CustomPacketPayload decoded = PayloadTypeRegistry.serverboundConfiguration()
                .transfer(payload, new FriendlyByteBuf(Unpooled.buffer()));
        ServerConfigurationNetworking.handle(listener, connection.getServer(), decoded);
    }

    /** A configuration payload from the server reaches the client's receiver (none: ignored). */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handle(Connection connection, T payload) {
        ConfigurationPayloadHandler<T> h = (ConfigurationPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (h == null) return;
        h.receive(payload, new Context() {
            @Override public Minecraft client() { return connection.getClient(); }
            @Override public PacketSender responseSender() {
                return new PacketSender() {
                    @Override public void sendPacket(CustomPacketPayload p) { send(connection, p); }
                    // Raw packets are dropped here, whereas Fabric's response sender sends them.
                    @Override public void sendPacket(net.minecraft.network.protocol.Packet<?> p) { }
                };
            }
        });
    }

    @FunctionalInterface
    public interface ConfigurationPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();

        PacketSender responseSender();
    }
}
