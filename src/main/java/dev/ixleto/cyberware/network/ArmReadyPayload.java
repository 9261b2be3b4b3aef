/*
 * A packet with no fields under the arm_ready id, signalling by its arrival alone. The unit codec
 * writes nothing and decodes to the shared INSTANCE, so that one constant is all a sender needs.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ArmReadyPayload() implements CustomPacketPayload {

    public static final ArmReadyPayload INSTANCE = new ArmReadyPayload();

    public static final Type<ArmReadyPayload> TYPE =
            new Type<>(Cyberware.id("arm_ready"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ArmReadyPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
