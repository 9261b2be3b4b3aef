/*
 * Identifies one board cell by row and column under the breach_pick id. Both travel as VarInts,
 * row first, and the record accepts any int, so nothing here checks them against the board size.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The (row,col) cell picked on the breach board. */
public record BreachPickPayload(int row, int col) implements CustomPacketPayload {

    public static final Type<BreachPickPayload> TYPE = new Type<>(Cyberware.id("breach_pick"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BreachPickPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BreachPickPayload::row,
            ByteBufCodecs.VAR_INT, BreachPickPayload::col,
            BreachPickPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
