// Stand-in for Fabric API's PayloadTypeRegistry (the host is not available here): only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The payload types (and their codecs) of one phase and direction. */
public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> PLAY_C2S = new PayloadTypeRegistry<>("serverbound play");
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> PLAY_S2C = new PayloadTypeRegistry<>("clientbound play");
    private static final PayloadTypeRegistry<FriendlyByteBuf> CONFIG_C2S = new PayloadTypeRegistry<>("serverbound configuration");
    private static final PayloadTypeRegistry<FriendlyByteBuf> CONFIG_S2C = new PayloadTypeRegistry<>("clientbound configuration");

    private final String name;
    private final Map<Identifier, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry(String name) {
        this.name = name;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return PLAY_C2S;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return PLAY_S2C;
    }

    public static PayloadTypeRegistry<FriendlyByteBuf> serverboundConfiguration() {
        return CONFIG_C2S;
    }

    public static PayloadTypeRegistry<FriendlyByteBuf> clientboundConfiguration() {
        return CONFIG_S2C;
    }

    public <T extends CustomPacketPayload> CustomPacketPayload.Type<T> register(CustomPacketPayload.Type<T> type,
                                                                              StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered for " + name);
        }
        return type;
    }

    public boolean contains(Identifier id) {
        return codecs.containsKey(id);
    }

    public Set<Identifier> ids() {
        return Collections.unmodifiableSet(codecs.keySet());
    }

    /**
     * The payload after a trip through its registered codec, as it arrives on the other side;
     * an unregistered type fails, as in the game.
     */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> T transfer(T payload, B buf) {
        Identifier id = payload.type().id();
        StreamCodec<? super B, T> codec = (StreamCodec<? super B, T>) codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Failed to encode packet: payload " + id + " is not registered for " + name);
        }
        // Runs the codec at once on the caller's thread, where Fabric encodes on the network
        // thread, so codec errors surface at send.
        codec.encode(buf, payload);
        T decoded = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        }
        return decoded;
    }
}
