/*
 * Bundles what a breach session starts from: a level, a board size, the board cells as raw bytes,
 * a buffer count, a list of daemon byte sequences, a list of reward values and a time in ticks.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record BreachOpenPayload(int level,
                                int size,
                                byte[] board,
                                int buffer,
                                List<byte[]> daemons,
                                List<Integer> rewards,
                                int timeTicks) implements CustomPacketPayload {

    public static final Type<BreachOpenPayload> TYPE = new Type<>(Cyberware.id("breach_open"));

    /**
     * Fields go on the wire in declaration order; each byte array is a VarInt length followed by
     * its bytes, and each list is a VarInt element count followed by its elements, so an empty
     * list costs one byte. Both ends must share this order, since decoding reads positions rather
     * than names.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BreachOpenPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BreachOpenPayload::level,
            ByteBufCodecs.VAR_INT, BreachOpenPayload::size,
            ByteBufCodecs.BYTE_ARRAY, BreachOpenPayload::board,
            ByteBufCodecs.VAR_INT, BreachOpenPayload::buffer,
            ByteBufCodecs.BYTE_ARRAY.apply(ByteBufCodecs.list()), BreachOpenPayload::daemons,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), BreachOpenPayload::rewards,
            ByteBufCodecs.VAR_INT, BreachOpenPayload::timeTicks,
            BreachOpenPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
