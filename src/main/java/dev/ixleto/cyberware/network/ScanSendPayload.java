/*
 * Pairs a target entity's numeric id with the name of the script to send at it.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sends the script {@code scriptName} at the entity {@code entityId}. */
public record ScanSendPayload(int entityId, String scriptName) implements CustomPacketPayload {

    public static final Type<ScanSendPayload> TYPE =
            new Type<>(Cyberware.id("scan_send"));

    /**
     * entityId is written first as a VAR_INT, then scriptName as length-prefixed UTF-8, which is
     * capped at 32767 characters by STRING_UTF8's default.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ScanSendPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ScanSendPayload::entityId,
            ByteBufCodecs.STRING_UTF8, ScanSendPayload::scriptName,
            ScanSendPayload::new
    );

    /**
     * Returns TYPE, tying this record to CODEC.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
