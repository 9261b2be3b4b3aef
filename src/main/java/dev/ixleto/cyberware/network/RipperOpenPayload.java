/*
 * Carries just the numeric id of the entity whose Ripperdoc screen is to be opened.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Opens the Ripperdoc screen for the entity {@code entityId}.
 */
public record RipperOpenPayload(int entityId) implements CustomPacketPayload {

    public static final Type<RipperOpenPayload> TYPE =
            new Type<>(Cyberware.id("ripper_open"));

    /**
     * One VAR_INT: one byte for ids 0 to 127 and up to five for larger or negative ones.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RipperOpenPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, RipperOpenPayload::entityId, RipperOpenPayload::new);

    /**
     * Returns TYPE, tying this record to CODEC.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
