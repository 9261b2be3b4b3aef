/*
 * Defines a custom packet payload carrying one string id, with a type key and a codec that encodes
 * only that field.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record VehicleFavoritePayload(String id) implements CustomPacketPayload {

    public static final Type<VehicleFavoritePayload> TYPE =
            new Type<>(Cyberware.id("vehicle_favorite"));

    /**
     * The id is written as a length-prefixed UTF-8 string, and the codec adds no checks of its own
     * on what the id contains.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VehicleFavoritePayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, VehicleFavoritePayload::id,
                    VehicleFavoritePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
