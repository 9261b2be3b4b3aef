package dev.ixleto.cyberware.network;

import dev.ixleto.cyberware.Cyberware;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Gig tracking state: where the current gig takes place and its progress. {@link #NONE} is the
 * inactive state.
 *
 * @param active    whether a gig is being tracked at all.
 * @param gigType   the gig type key.
 * @param variant   the gig variant index.
 * @param spot      the spot name.
 * @param stage     the gig's current stage.
 * @param target    where it takes place, if known.
 * @param radius    the proximity radius in blocks.
 * @param progress  the current progress.
 * @param total     the progress needed.
 */
public record GigTrackPayload(boolean active, String gigType, int variant, String spot, int stage,
                              Optional<BlockPos> target, int radius,
                              int progress, int total) implements CustomPacketPayload {

    /** No gig tracked. */
    public static final GigTrackPayload NONE = new GigTrackPayload(false, "", 0, "", 0, Optional.empty(), 0, 0, 0);

    /**
     * type() must return this constant. The receiver routes on it, so returning another payload's
     * type would hand these bytes to the wrong codec.
     */
    public static final Type<GigTrackPayload> TYPE =
            new Type<>(Cyberware.id("gig_track"));

    /**
     * Nine fields are written in declaration order. target is sent as a presence boolean followed
     * by a packed BlockPos only when present. It must be Optional.empty(), never null, when the
     * position is unknown. Strings are limited to 32767 characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GigTrackPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, GigTrackPayload::active,
            ByteBufCodecs.STRING_UTF8, GigTrackPayload::gigType,
            ByteBufCodecs.VAR_INT, GigTrackPayload::variant,
            ByteBufCodecs.STRING_UTF8, GigTrackPayload::spot,
            ByteBufCodecs.VAR_INT, GigTrackPayload::stage,
            ByteBufCodecs.optional(BlockPos.STREAM_CODEC), GigTrackPayload::target,
            ByteBufCodecs.VAR_INT, GigTrackPayload::radius,
            ByteBufCodecs.VAR_INT, GigTrackPayload::progress,
            ByteBufCodecs.VAR_INT, GigTrackPayload::total,
            GigTrackPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
