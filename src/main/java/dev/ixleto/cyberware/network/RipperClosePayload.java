/*
 * Signals that the Ripperdoc screen closed; it holds no data, so only its type id travels.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The Ripperdoc screen closed. */
public record RipperClosePayload() implements CustomPacketPayload {

    /**
     * One shared instance; since the record has no components, every instance equals it.
     */
    public static final RipperClosePayload INSTANCE = new RipperClosePayload();

    public static final Type<RipperClosePayload> TYPE =
            new Type<>(Cyberware.id("ripper_close"));

    /**
     * unit writes no bytes and decodes straight to INSTANCE; encoding a value not equal to
     * INSTANCE would throw.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RipperClosePayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
