/*
 * Defines a custom packet payload with no fields, so its arrival alone is the message and only the
 * type key marks it.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record VehicleHornPayload() implements CustomPacketPayload {

    public static final VehicleHornPayload INSTANCE = new VehicleHornPayload();

    public static final Type<VehicleHornPayload> TYPE =
            new Type<>(Cyberware.id("vehicle_horn"));

    /**
     * unit writes no bytes and always decodes to INSTANCE; since all component-less instances of
     * this record are equal, any instance passes unit's equality check on encode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VehicleHornPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
