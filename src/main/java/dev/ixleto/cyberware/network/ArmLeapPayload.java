/*
 * Sends a three-part float vector for a leap under the arm_leap id. The codec writes dx, dy and dz
 * as four-byte floats in that order, twelve bytes in all, and this record neither normalizes nor
 * checks them, so any scaling rests with sender or receiver.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The direction vector of an arm leap. */
public record ArmLeapPayload(float dx, float dy, float dz) implements CustomPacketPayload {

    public static final Type<ArmLeapPayload> TYPE = new Type<>(Cyberware.id("arm_leap"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ArmLeapPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, ArmLeapPayload::dx,
            ByteBufCodecs.FLOAT, ArmLeapPayload::dy,
            ByteBufCodecs.FLOAT, ArmLeapPayload::dz,
            ArmLeapPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
