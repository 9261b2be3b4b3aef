/*
 * A packet with no fields under the autofixer_open id, carrying meaning only by being sent. Its
 * unit codec encodes zero bytes and every decode returns the shared INSTANCE constant, which
 * senders can reuse directly.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record AutofixerOpenPayload() implements CustomPacketPayload {

    public static final AutofixerOpenPayload INSTANCE = new AutofixerOpenPayload();

    public static final Type<AutofixerOpenPayload> TYPE = new Type<>(Cyberware.id("autofixer_open"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AutofixerOpenPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
