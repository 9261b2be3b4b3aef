/*
 * Signals the start of a Ripperdoc operation; it carries no fields, so only its type id is sent.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Starts a Ripperdoc operation.
 */
public record RipperOperationPayload() implements CustomPacketPayload {

    /**
     * Shared instance; every instance of this component-less record equals it.
     */
    public static final RipperOperationPayload INSTANCE = new RipperOperationPayload();

    public static final Type<RipperOperationPayload> TYPE =
            new Type<>(Cyberware.id("ripper_operation"));

    /**
     * unit encodes to zero bytes and always decodes to INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RipperOperationPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
