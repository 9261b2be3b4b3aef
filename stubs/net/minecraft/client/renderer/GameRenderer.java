// Stand-in for Minecraft's GameRenderer (the host is not available here): only what the mod calls, plus
// render(), which draws one frame: the level's render events, the HUD and the open screen. Nothing is shown.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    /**
     * Fixed at 70 degrees, the game's default, whereas the game's projection follows the player's
     * field of view option and its effects.
     */
    private static final float FOV = 70.0F;
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private GuiGraphicsExtractor lastFrame;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera mainCamera() {
        return this.mainCamera;
    }

    /** The GUI of the last frame drawn. */
    public GuiGraphicsExtractor lastFrame() {
        return this.lastFrame;
    }

    /** Where the point shows on screen, in normalised device coordinates (-1..1; x right, y up). */
    public Vec3 projectPointToScreen(Vec3 point) {
        Vec3 forward = Vec3.directionFromRotation(this.mainCamera.xRot(), this.mainCamera.yRot());
        Vec3 right = forward.cross(new Vec3(0.0, 1.0, 0.0)).normalize();
        Vec3 up = right.cross(forward);
        Vec3 d = point.subtract(this.mainCamera.position());
        double depth = d.dot(forward);
        double tan = Math.tan(Math.toRadians(FOV / 2.0));
        double aspect = this.minecraft.getWindow().getWidth() / (double) this.minecraft.getWindow().getHeight();
        return new Vec3(d.dot(right) / (depth * tan * aspect), d.dot(up) / (depth * tan), depth);
    }

    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        if (this.minecraft.player != null) {
            this.mainCamera.setup(this.minecraft.player, partialTick);
        }
        if (this.minecraft.level != null) {
            LevelRenderState levelState = new LevelRenderState();
            levelState.cameraRenderState.pos = this.mainCamera.position();
            PoseStack poseStack = new PoseStack();
            SubmitNodeCollector collector = new SubmitNodeCollector();
            LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext() {
                @Override
                public LevelRenderState levelState() {
                    return levelState;
                }

                @Override
                public PoseStack poseStack() {
                    return poseStack;
                }

                @Override
                public SubmitNodeCollector submitNodeCollector() {
                    return collector;
                }
            });
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(this.minecraft.getWindow().getGuiScaledWidth(),
                this.minecraft.getWindow().getGuiScaledHeight());
        if (this.minecraft.level != null) {
            this.minecraft.gui.extractRenderState(graphics, deltaTracker);
        }
        Screen screen = this.minecraft.gui.screen();
        if (screen != null) {
            int mouseX = (int) this.minecraft.mouseHandler.getScaledXPos(this.minecraft.getWindow());
            int mouseY = (int) this.minecraft.mouseHandler.getScaledYPos(this.minecraft.getWindow());
            screen.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX, mouseY, partialTick);
        }
        this.lastFrame = graphics;
    }
}
