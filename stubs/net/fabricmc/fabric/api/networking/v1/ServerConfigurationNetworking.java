// Stand-in for Fabric API's ServerConfigurationNetworking (the host is not available here): only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

import java.util.HashMap;
import java.util.Map;

/** Configuration-phase payloads between the server and the joining client. */
public final class ServerConfigurationNetworking {
    private static final Map<Identifier, ConfigurationPacketHandler<?>> RECEIVERS = new HashMap<>();

    private ServerConfigurationNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                ConfigurationPacketHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Whether the joining client registered a receiver for the type. */
    public static boolean canSend(ServerConfigurationPacketListenerImpl handler, CustomPacketPayload.Type<?> type) {
        // In this stub the check reads the client receivers registered in this same process, not
        // the channels the connected client announced during the handshake as Fabric API does, so
        // it is true for any client once a receiver for the type exists here.
        return handler.getConnection().isConnected()
                && ClientConfigurationNetworking.getGlobalReceivers().contains(type.id());
    }

    /** The payload, through its clientbound configuration codec, as a packet to send. */
    public static Packet<?> createClientboundPacket(CustomPacketPayload payload) {
        return new ClientboundCustomPayloadPacket(PayloadTypeRegistry.clientboundConfiguration()
                .transfer(payload, new FriendlyByteBuf(Unpooled.buffer())));
    }

    public static void send(ServerConfigurationPacketListenerImpl handler, CustomPacketPayload payload) {
        handler.getConnection().send(createClientboundPacket(payload));
    }

    /** A payload from the joining client reaches its server receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handle(ServerConfigurationPacketListenerImpl listener,
                                                              MinecraftServer server, T payload) {
        ConfigurationPacketHandler<T> h = (ConfigurationPacketHandler<T>) RECEIVERS.get(payload.type().id());
        if (h == null) return;
        h.receive(payload, new Context() {
            @Override public ServerConfigurationPacketListenerImpl packetListener() { return listener; }
            @Override public PacketSender responseSender() {
                return new PacketSender() {
                    @Override public void sendPacket(CustomPacketPayload p) { send(listener, p); }
                    @Override public void sendPacket(Packet<?> p) { listener.getConnection().send(p); }
                };
            }
        });
    }

    @FunctionalInterface
    public interface ConfigurationPacketHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        ServerConfigurationPacketListenerImpl packetListener();

        PacketSender responseSender();
    }
}
