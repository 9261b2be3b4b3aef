/*
 * Names a reply choice by two ints: the message's position in the thread and the option picked for
 * it.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The player picked reply option {@code option} for the {@code index}-th message in the thread.
 */
public record FixerReplyPayload(int index, int option) implements CustomPacketPayload {

    public static final Type<FixerReplyPayload> TYPE =
            new Type<>(Cyberware.id("fixer_reply"));

    /**
     * Index is written before option and read back in that order; both use VAR_INT, so swapping
     * them on one side only would silently swap the values. Negative values still encode but take
     * five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FixerReplyPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, FixerReplyPayload::index,
                    ByteBufCodecs.VAR_INT, FixerReplyPayload::option, FixerReplyPayload::new);

    /**
     * Returns TYPE, tying this record to CODEC.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
