/*
 * Defines a packet with no fields under the activate_camo id, where arrival alone is the message.
 * Its unit codec writes no bytes and decodes every packet to the shared INSTANCE, so senders can
 * reuse that constant instead of building new records.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ActivateCamoPayload() implements CustomPacketPayload {

    public static final ActivateCamoPayload INSTANCE = new ActivateCamoPayload();

    public static final Type<ActivateCamoPayload> TYPE =
            new Type<>(Cyberware.id("activate_camo"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ActivateCamoPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
