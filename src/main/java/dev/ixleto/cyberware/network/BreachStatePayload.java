/*
 * Reports a breach session's progress under the breach_state id: a byte array of picks, a byte
 * array of daemons, the time left, whether the session has finished, and a reward value.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record BreachStatePayload(byte[] picks,
                                 byte[] daemons,
                                 int timeLeft,
                                 boolean finished,
                                 int reward) implements CustomPacketPayload {

    public static final Type<BreachStatePayload> TYPE = new Type<>(Cyberware.id("breach_state"));

    /**
     * Written in field order: two byte arrays each prefixed by a VarInt length, a VarInt for time
     * left, a one-byte boolean, then the reward as a VarInt.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BreachStatePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE_ARRAY, BreachStatePayload::picks,
            ByteBufCodecs.BYTE_ARRAY, BreachStatePayload::daemons,
            ByteBufCodecs.VAR_INT, BreachStatePayload::timeLeft,
            ByteBufCodecs.BOOL, BreachStatePayload::finished,
            ByteBufCodecs.VAR_INT, BreachStatePayload::reward,
            BreachStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
