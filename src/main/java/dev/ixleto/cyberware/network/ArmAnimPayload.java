/*
 * Carries two signed bytes, a move code and a hand code, under the arm_anim id. The composite
 * codec writes move then hand, one byte each, and reads them back in that order into the canonical
 * constructor, so each value must fit in -128 to 127.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** An arm swing animation: which move and which hand. */
public record ArmAnimPayload(byte move, byte hand) implements CustomPacketPayload {

    public static final Type<ArmAnimPayload> TYPE = new Type<>(Cyberware.id("arm_anim"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ArmAnimPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE, ArmAnimPayload::move,
            ByteBufCodecs.BYTE, ArmAnimPayload::hand,
            ArmAnimPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
