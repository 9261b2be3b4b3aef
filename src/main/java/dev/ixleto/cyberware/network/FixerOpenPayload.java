package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A fixer's board: the offered gigs, whether one is already running, and its stage.
 *
 * @param gigs   the gigs currently offered.
 * @param active whether the player has a gig running.
 * @param stage  the running gig's current stage.
 */
public record FixerOpenPayload(List<Offer> gigs, boolean active, int stage) implements CustomPacketPayload {

    /** One offered gig. */
    public record Offer(String type, int variant, String spot, int reward, int risk, int count) {
        /**
         * The six fields go on the wire in declaration order. type and spot are UTF-8 strings
         * limited to 32767 characters each, and the four ints are VarInts.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Offer> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Offer::type,
                ByteBufCodecs.VAR_INT, Offer::variant,
                ByteBufCodecs.STRING_UTF8, Offer::spot,
                ByteBufCodecs.VAR_INT, Offer::reward,
                ByteBufCodecs.VAR_INT, Offer::risk,
                ByteBufCodecs.VAR_INT, Offer::count,
                Offer::new
        );
    }

    public static final Type<FixerOpenPayload> TYPE =
            new Type<>(Cyberware.id("fixer_open"));

    /**
     * stage is always encoded, even when active is false, so the receiver gets whatever value the
     * sender set. It only describes a running gig when active is true.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FixerOpenPayload> CODEC = StreamCodec.composite(
            Offer.CODEC.apply(ByteBufCodecs.list()), FixerOpenPayload::gigs,
            ByteBufCodecs.BOOL, FixerOpenPayload::active,
            ByteBufCodecs.VAR_INT, FixerOpenPayload::stage,
            FixerOpenPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
