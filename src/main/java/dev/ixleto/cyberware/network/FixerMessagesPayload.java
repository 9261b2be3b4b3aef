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
 * The fixer message log.
 *
 * @param log   the messages in the thread.
 * @param alert whether the player should be alerted to a new message.
 */
public record FixerMessagesPayload(List<Msg> log, boolean alert) implements CustomPacketPayload {

    /**
     * One message, in wire form: the text, whether the player wrote it, and its reply options.
     */
    public record Msg(Component text, boolean mine, String replies) {
        /**
         * The wire order is text, mine, replies, and decoding reads them in that order. replies is
         * a plain UTF-8 string capped at 32767 characters, and a longer one makes encoding throw.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Msg> STREAM_CODEC = StreamCodec.composite(
                ComponentSerialization.STREAM_CODEC, Msg::text,
                ByteBufCodecs.BOOL, Msg::mine,
                ByteBufCodecs.STRING_UTF8, Msg::replies,
                Msg::new
        );
    }

    public static final Type<FixerMessagesPayload> TYPE =
            new Type<>(Cyberware.id("fixer_messages"));

    /**
     * This writes a VarInt count, then each Msg, then the alert flag. An empty log is still a
     * valid payload.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FixerMessagesPayload> CODEC = StreamCodec.composite(
            Msg.STREAM_CODEC.apply(ByteBufCodecs.list()), FixerMessagesPayload::log,
            ByteBufCodecs.BOOL, FixerMessagesPayload::alert,
            FixerMessagesPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
