/*
 * Names an entity by its numeric id, together with the number of the food shop to open for it.
 */
package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Opens the food shop {@code shop} of the entity {@code entityId}. */
public record FoodShopOpenPayload(int entityId, int shop) implements CustomPacketPayload {

    public static final Type<FoodShopOpenPayload> TYPE =
            new Type<>(Cyberware.id("food_shop_open"));

    /**
     * Both ints are VAR_INTs written entityId first; because they share one codec, their order is
     * the only thing that tells them apart on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FoodShopOpenPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, FoodShopOpenPayload::entityId,
                    ByteBufCodecs.VAR_INT, FoodShopOpenPayload::shop, FoodShopOpenPayload::new);

    /**
     * Returns TYPE so this payload is matched to CODEC.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
