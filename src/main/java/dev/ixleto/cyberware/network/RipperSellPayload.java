/*
 * Requests the sale of an implant, named by string, from a numbered slot at a given tier, with a
 * flag telling whether it goes through the inventory. Its layout mirrors RipperInstallPayload
 * field for field.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Sells the implant in {@code slotIndex}.
 *
 * @param fromInventory whether the implant goes through the inventory.
 * @param tier          the tier being sold.
 */
public record RipperSellPayload(int slotIndex, String implantName,
                                boolean fromInventory, int tier) implements CustomPacketPayload {

    public static final Type<RipperSellPayload> TYPE =
            new Type<>(Cyberware.id("ripper_sell"));

    /**
     * Order is slotIndex, implantName, fromInventory, tier. Since this layout matches the install
     * payload's, only TYPE keeps the two apart, so a change here does not carry over to the other
     * record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RipperSellPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, RipperSellPayload::slotIndex,
                    ByteBufCodecs.STRING_UTF8, RipperSellPayload::implantName,
                    ByteBufCodecs.BOOL, RipperSellPayload::fromInventory,
                    ByteBufCodecs.VAR_INT, RipperSellPayload::tier,
                    RipperSellPayload::new
            );

    /**
     * Returns TYPE, which is what separates this payload from the identically shaped install
     * request.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
