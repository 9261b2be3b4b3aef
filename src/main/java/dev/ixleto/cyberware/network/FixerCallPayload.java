/*
 * Carries a fixer call's dialogue as an ordered list of chat components, written as a count
 * followed by each component in turn.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A fixer call.
 *
 * @param lines the fixer's dialogue lines.
 */
public record FixerCallPayload(List<Component> lines) implements CustomPacketPayload {

    /**
     * The id string is this payload's only name on the wire, so it has to stay distinct from the
     * other payload ids.
     */
    public static final Type<FixerCallPayload> TYPE =
            new Type<>(Cyberware.id("fixer_call"));

    /**
     * list() writes a VAR_INT count before the entries and keeps their order, so an empty list
     * costs just one zero byte; ComponentSerialization.STREAM_CODEC needs registry access, which
     * is why the buffer type is RegistryFriendlyByteBuf.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FixerCallPayload> CODEC = StreamCodec.composite(
            ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list()), FixerCallPayload::lines,
            FixerCallPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
