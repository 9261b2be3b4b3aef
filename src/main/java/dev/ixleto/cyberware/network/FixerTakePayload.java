/*
 * Carries the index of one board entry to take, encoded as a single VAR_INT.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Takes board entry {@code index}. */
public record FixerTakePayload(int index) implements CustomPacketPayload {

    public static final Type<FixerTakePayload> TYPE =
            new Type<>(Cyberware.id("fixer_take"));

    /**
     * VAR_INT spends one byte on indices 0 to 127 and up to five on larger or negative ones.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FixerTakePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FixerTakePayload::index, FixerTakePayload::new
    );

    /**
     * Returns TYPE so this payload is matched to CODEC.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
