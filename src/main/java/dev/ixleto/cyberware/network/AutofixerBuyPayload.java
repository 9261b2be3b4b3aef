/*
 * Names one autofixer entry by a string id under the autofixer_buy id. The codec writes the id as
 * length-prefixed UTF-8 text, so an empty id still round-trips, and whether the id matches a real
 * entry is left to whoever handles the packet.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Request to buy the entry with the given id from the autofixer. */
public record AutofixerBuyPayload(String id) implements CustomPacketPayload {

    public static final Type<AutofixerBuyPayload> TYPE = new Type<>(Cyberware.id("autofixer_buy"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AutofixerBuyPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, AutofixerBuyPayload::id,
            AutofixerBuyPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
