// Stand-in for Fabric API's ServerPlayNetworking (the host is not available here): only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Play-phase payloads: sent to a player's client through the clientbound codec; received from the client. */
public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static Set<Identifier> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    /** Whether the player's client can receive the type (it registered a receiver). */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // Like the configuration check, this stub looks at the client receivers registered in this
        // process rather than the channels the player's client announced, as Fabric API does, so
        // every connected player gets the same answer for a type.
        return player.connection != null && player.connection.getConnection().isConnected()
                && ClientPlayNetworking.getGlobalReceivers().contains(type.id());
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload decoded = PayloadTypeRegistry.clientboundPlay()
                .transfer(payload, new RegistryFriendlyByteBuf(Unpooled.buffer()));
        if (player.connection == null) throw new IllegalStateException("Player " + player.getScoreboardName() + " has no connection");
        player.connection.send(new ClientboundCustomPayloadPacket(decoded));
    }

    /** A payload from the client of {@code player} reaches its server receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handle(ServerPlayer player, T payload) {
        PlayPayloadHandler<T> h = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (h == null) return;
        h.receive(payload, new Context() {
            @Override public ServerPlayer player() { return player; }
            @Override public PacketSender responseSender() {
                return new PacketSender() {
                    @Override public void sendPacket(CustomPacketPayload p) { send(player, p); }
                    @Override public void sendPacket(net.minecraft.network.protocol.Packet<?> p) { player.connection.send(p); }
                };
            }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        ServerPlayer player();

        PacketSender responseSender();
    }
}
