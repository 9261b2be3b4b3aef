// Stand-in for Minecraft's ModelFeatureRenderer (the host is not available here): only what the mod names.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    /** How far a block's breaking has progressed, drawn over it. */
    public record CrumblingOverlay(int progress) {
    }
}
