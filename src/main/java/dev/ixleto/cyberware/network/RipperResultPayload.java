/*
 * Reports a Ripperdoc action's outcome as a chat-component message plus a success flag.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The result of a Ripperdoc action.
 *
 * @param ok whether it succeeded.
 */
public record RipperResultPayload(Component message, boolean ok) implements CustomPacketPayload {

    public static final Type<RipperResultPayload> TYPE =
            new Type<>(Cyberware.id("ripper_result"));

    /**
     * The message is written first through ComponentSerialization, which needs the registry access
     * that RegistryFriendlyByteBuf provides, and ok follows as one byte; decoding reads the two in
     * the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RipperResultPayload> CODEC =
            StreamCodec.composite(
                    ComponentSerialization.STREAM_CODEC, RipperResultPayload::message,
                    ByteBufCodecs.BOOL, RipperResultPayload::ok,
                    RipperResultPayload::new
            );

    /**
     * Returns TYPE so this payload is paired with CODEC.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
