/*
 * Asks for an implant, named by string, to be installed into a numbered slot at a given tier, with
 * a flag telling whether it comes from the inventory. Its fields have the same types and wire
 * order as RipperSellPayload's.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Requests an installation in {@code slotIndex}.
 *
 * @param fromInventory whether the implant comes from the inventory.
 * @param tier          the tier to install.
 */
public record RipperInstallPayload(int slotIndex, String implantName,
                                   boolean fromInventory, int tier) implements CustomPacketPayload {

    public static final Type<RipperInstallPayload> TYPE =
            new Type<>(Cyberware.id("ripper_install"));

    /**
     * Written in the order slotIndex, implantName, fromInventory, tier, and decoded into the
     * constructor in that order. For example, slot 2, tier 1 and true cost one byte each, plus the
     * name's length prefix and UTF-8 bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RipperInstallPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, RipperInstallPayload::slotIndex,
                    ByteBufCodecs.STRING_UTF8, RipperInstallPayload::implantName,
                    ByteBufCodecs.BOOL, RipperInstallPayload::fromInventory,
                    ByteBufCodecs.VAR_INT, RipperInstallPayload::tier,
                    RipperInstallPayload::new
            );

    /**
     * Returns TYPE so this payload is matched to CODEC.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
