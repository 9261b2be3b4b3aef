/*
 * Defines a custom packet payload with no fields, so only its type key tells it apart from other
 * payloads.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record VehicleLightsPayload() implements CustomPacketPayload {

    public static final VehicleLightsPayload INSTANCE = new VehicleLightsPayload();

    public static final Type<VehicleLightsPayload> TYPE =
            new Type<>(Cyberware.id("vehicle_lights"));

    /**
     * Decoding reads no bytes and returns the shared INSTANCE, which must be initialized above
     * because the codec captures it when the class loads.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VehicleLightsPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
