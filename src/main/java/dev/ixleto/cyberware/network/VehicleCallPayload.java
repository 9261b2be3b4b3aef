/*
 * Defines a custom packet payload carrying one string id, along with a shared empty-id instance, a
 * type key and a codec for that single field.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record VehicleCallPayload(String id) implements CustomPacketPayload {

    public static final VehicleCallPayload DEFAULT = new VehicleCallPayload("");

    public static final Type<VehicleCallPayload> TYPE =
            new Type<>(Cyberware.id("vehicle_call"));

    public static final StreamCodec<RegistryFriendlyByteBuf, VehicleCallPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, VehicleCallPayload::id, VehicleCallPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
