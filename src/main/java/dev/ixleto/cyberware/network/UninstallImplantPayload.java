/*
 * Defines a custom packet payload that carries one int index, and pairs a type key with a stream
 * codec that writes and reads only that index.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record UninstallImplantPayload(int index) implements CustomPacketPayload {

    public static final Type<UninstallImplantPayload> TYPE =
            new Type<>(Cyberware.id("uninstall_implant"));

    /**
     * ByteBufCodecs.INT writes the index as a fixed four-byte int, so negative or out-of-range
     * values pass through unchanged and the codec adds no bounds check.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UninstallImplantPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.INT, UninstallImplantPayload::index, UninstallImplantPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
