package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * An Eddies change together with the resulting balance.
 *
 * @param amount  the amount gained.
 * @param balance the player's resulting balance.
 */
public record EddiesGainPayload(int amount, int balance) implements CustomPacketPayload {

    public static final Type<EddiesGainPayload> TYPE =
            new Type<>(Cyberware.id("eddies_gain"));

    /**
     * Fields are written in the listed order and read back in the same order, so reordering them
     * breaks decoding. A VAR_INT takes one byte for 0–127, two for 300 and five for any negative
     * value.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EddiesGainPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, EddiesGainPayload::amount,
            ByteBufCodecs.VAR_INT, EddiesGainPayload::balance,
            EddiesGainPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
