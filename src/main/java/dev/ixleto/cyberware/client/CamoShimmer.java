package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.Cyberware;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/** Animated camouflage skin for avatars: picks which of 16 frames the model wears. */
public final class CamoShimmer {

    /** Render-state flag marking a camouflaged avatar. */
    public static final RenderStateDataKey<Boolean> CAMO =
            RenderStateDataKey.create(() -> "cyberware:camo");

    /** 16 animated frames, each shown for FRAME_TICKS ticks. */
    private static final int FRAMES = 16;
    /**
     * The frame is floor(age / 2) % 16, so one cycle lasts 32 ticks; age 37.5 gives 18 % 16 =
     * frame 2.
     */
    private static final float FRAME_TICKS = 2.0f;
    private static final Identifier[] TEXTURES = new Identifier[FRAMES];

    static {
        for (int i = 0; i < FRAMES; i++) {
            TEXTURES[i] = Cyberware.id("textures/entity/camo/camo_" + i + ".png");
        }
    }

    private CamoShimmer() {}

    public static boolean isCamo(AvatarRenderState state) {
        // A missing flag counts as not camouflaged.
        return state.getDataOrDefault(CAMO, false);
    }

    /** Current frame as a translucent render type. */
    public static RenderType renderType(AvatarRenderState state) {
        int frame = (int) (state.ageInTicks / FRAME_TICKS) % FRAMES;
        // A negative age gives a negative remainder, which is clamped to frame 0.
        return RenderTypes.entityTranslucent(TEXTURES[Math.max(0, frame)]);
    }
}
