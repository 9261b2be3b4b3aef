/*
 * Pairs an entity number with the same move and hand bytes as the plain arm animation packet,
 * under its own arm_anim_sync id. The codec writes the entity as a VarInt, taking one byte for 0
 * to 127 and up to five bytes otherwise, followed by move and hand as single bytes.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The arm swing animation of the given entity. */
public record ArmAnimSyncPayload(int entity, byte move, byte hand) implements CustomPacketPayload {

    public static final Type<ArmAnimSyncPayload> TYPE = new Type<>(Cyberware.id("arm_anim_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ArmAnimSyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ArmAnimSyncPayload::entity,
            ByteBufCodecs.BYTE, ArmAnimSyncPayload::move,
            ByteBufCodecs.BYTE, ArmAnimSyncPayload::hand,
            ArmAnimSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
