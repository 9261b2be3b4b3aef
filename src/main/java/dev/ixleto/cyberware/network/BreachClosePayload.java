/*
 * A field-free packet under the breach_close id, acting purely as a signal. The unit codec puts
 * nothing on the wire and decodes to the single INSTANCE, so one constant covers every send.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record BreachClosePayload() implements CustomPacketPayload {

    public static final BreachClosePayload INSTANCE = new BreachClosePayload();

    public static final Type<BreachClosePayload> TYPE = new Type<>(Cyberware.id("breach_close"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BreachClosePayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
