/*
 * Describes one script trade by the script's name and a flag that is set when the script is sold.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A script trade; {@code sell} tells whether the script is sold. */
public record NetrunnerTradePayload(String scriptName, boolean sell) implements CustomPacketPayload {

    public static final Type<NetrunnerTradePayload> TYPE =
            new Type<>(Cyberware.id("netrunner_trade"));

    /**
     * The name goes first as length-prefixed UTF-8, then the flag as one byte; under STRING_UTF8's
     * default limit, a name longer than 32767 characters fails to encode or decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NetrunnerTradePayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, NetrunnerTradePayload::scriptName,
                    ByteBufCodecs.BOOL, NetrunnerTradePayload::sell,
                    NetrunnerTradePayload::new
            );

    /**
     * Returns TYPE, tying this record to CODEC.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
