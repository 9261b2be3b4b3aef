/*
 * Identifies a food purchase by the selling entity's numeric id, the food's name as text and a
 * quantity.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Buys {@code count} of {@code foodName} from the entity {@code entityId}. */
public record FoodBuyPayload(int entityId, String foodName, int count) implements CustomPacketPayload {

    public static final Type<FoodBuyPayload> TYPE =
            new Type<>(Cyberware.id("food_buy"));

    /**
     * Fields go on the wire in the order entityId, foodName, count; foodName is length-prefixed
     * UTF-8, and STRING_UTF8 rejects strings over 32767 characters when encoding or decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FoodBuyPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FoodBuyPayload::entityId,
            ByteBufCodecs.STRING_UTF8, FoodBuyPayload::foodName,
            ByteBufCodecs.VAR_INT, FoodBuyPayload::count,
            FoodBuyPayload::new
    );

    /**
     * Returns TYPE, pairing this record with CODEC.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
