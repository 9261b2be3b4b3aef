/*
 * Carries one UTF-8 string, the sender's mod version, as a custom payload under the mod's
 * "version" id. The codec writes and reads that single field, and type() returns the shared TYPE,
 * so both sides route the payload to the same receiver.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The mod version, exchanged in the configuration phase (see VersionCheck).
 *
 * @param version the sender's mod version.
 */
public record VersionPayload(String version) implements CustomPacketPayload {

    public static final Type<VersionPayload> TYPE =
            new Type<>(Cyberware.id("version"));

    public static final StreamCodec<FriendlyByteBuf, VersionPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, VersionPayload::version, VersionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
