/*
 * A field-free packet under the activate_os id, meaningful only by being sent. The unit codec puts
 * nothing on the wire, and decoding returns the single INSTANCE constant, which senders can reuse
 * as well.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ActivateOsPayload() implements CustomPacketPayload {

    public static final ActivateOsPayload INSTANCE = new ActivateOsPayload();

    public static final Type<ActivateOsPayload> TYPE = new Type<>(Cyberware.id("activate_os"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ActivateOsPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
