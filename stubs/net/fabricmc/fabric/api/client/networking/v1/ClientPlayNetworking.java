// Stand-in for Fabric API's ClientPlayNetworking (the host is not available here): only what the mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Play-phase payloads on the client: receivers for the server's payloads, and sending to the server. */
public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static Set<Identifier> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    /** Whether the server can receive the type (it registered a receiver). */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        Connection c = Minecraft.getInstance().getConnection();
        return c != null && c.getPhase() == Connection.Phase.PLAY && ServerPlayNetworking.getGlobalReceivers().contains(type.id());
    }

    /** Sends the payload through its serverbound codec to the server's receiver, the sender being the player. */
    public static void send(CustomPacketPayload payload) {
        Connection c = Minecraft.getInstance().getConnection();
        if (c == null || c.getPhase() != Connection.Phase.PLAY) throw new IllegalStateException("Cannot send packets when not in game!");
        CustomPacketPayload decoded = PayloadTypeRegistry.serverboundPlay()
                .transfer(payload, new RegistryFriendlyByteBuf(Unpooled.buffer()));
        ServerPlayer player = c.getPlayer();
        ServerPlayNetworking.handle(player, decoded);
    }

    /** A payload from the server reaches the client's receiver (none registered: ignored). */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handle(Connection connection, T payload) {
        PlayPayloadHandler<T> h = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (h == null) return;
        Minecraft client = connection.getClient();
        h.receive(payload, new Context() {
            @Override public Minecraft client() { return client; }
            @Override public LocalPlayer player() { return client.player; }
            @Override public PacketSender responseSender() {
                return new PacketSender() {
                    @Override public void sendPacket(CustomPacketPayload p) { send(p); }
                    // Vanilla packets are dropped in this stub, while Fabric's response sender
                    // sends them to the server.
                    @Override public void sendPacket(net.minecraft.network.protocol.Packet<?> p) { }
                };
            }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();

        LocalPlayer player();

        PacketSender responseSender();
    }
}
