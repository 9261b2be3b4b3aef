/*
 * Carries the number of the slot whose implant is to be upgraded, as one VAR_INT.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Upgrades the implant in {@code slotIndex}. */
public record RipperUpgradePayload(int slotIndex) implements CustomPacketPayload {

    public static final Type<RipperUpgradePayload> TYPE =
            new Type<>(Cyberware.id("ripper_upgrade"));

    /**
     * Slots 0 to 127 encode in one byte, and negative values take five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RipperUpgradePayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, RipperUpgradePayload::slotIndex, RipperUpgradePayload::new);

    /**
     * Returns TYPE so this payload is matched to CODEC.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
