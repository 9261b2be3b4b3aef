/*
 * Carries only the numeric id of the entity whose Netrunner screen is to be opened.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Opens the Netrunner screen for the entity {@code entityId}. */
public record NetrunnerOpenPayload(int entityId) implements CustomPacketPayload {

    public static final Type<NetrunnerOpenPayload> TYPE =
            new Type<>(Cyberware.id("netrunner_open"));

    /**
     * A single VAR_INT: ids 0 to 127 fit in one byte, and larger ones take up to five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NetrunnerOpenPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, NetrunnerOpenPayload::entityId, NetrunnerOpenPayload::new);

    /**
     * Returns TYPE so this payload is paired with CODEC.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
