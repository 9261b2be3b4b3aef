/*
 * Carries a single flag that ends a fixer call and records whether the fixer's offer was accepted.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Ends a fixer call; {@code accepted} tells whether the offer was accepted.
 */
public record FixerCallEndPayload(boolean accepted) implements CustomPacketPayload {

    public static final Type<FixerCallEndPayload> TYPE =
            new Type<>(Cyberware.id("fixer_call_end"));

    /**
     * BOOL takes one byte on the wire, and decoding rebuilds the record through its canonical
     * constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FixerCallEndPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, FixerCallEndPayload::accepted, FixerCallEndPayload::new);

    /**
     * Returns the shared TYPE so this payload is paired with CODEC when sent or received.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
