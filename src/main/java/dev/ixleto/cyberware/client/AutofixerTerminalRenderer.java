/*
 * Draws the autofixer terminal block entity from the cached baked mesh, turned to match the
 * block's FACING property. Extraction copies the facing into the render state. submit then rotates
 * the pose around the block's vertical centre line and draws group 0 of the mesh with the base and
 * glow textures.
 */
package dev.ixleto.cyberware.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.block.AutofixerTerminalBlock;
import dev.ixleto.cyberware.block.AutofixerTerminalBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Рендер терминала по запечённой модели, повёрнутой по направлению блока;
 *  рисуется и за пределами экрана. */
public class AutofixerTerminalRenderer implements BlockEntityRenderer<AutofixerTerminalBlockEntity, AutofixerTerminalRenderer.State> {
    private static final String NAME = "autofixer_terminal";
    private static final Identifier TEXTURE = Cyberware.id("textures/entity/autofixer_terminal.png");
    private static final Identifier GLOW = Cyberware.id("textures/entity/autofixer_terminal_glow.png");

    public AutofixerTerminalRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(AutofixerTerminalBlockEntity entity, State state, float partialTicks,
            Vec3 camera, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(entity, state, partialTicks, camera, breakProgress);
        // Facing is read from the block state every frame, so a rotated block is drawn with its
        // new facing.
        state.facing = entity.getBlockState().getValue(AutofixerTerminalBlock.FACING);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        // Moving the origin to the block centre before rotating, and back afterwards, keeps the
        // model inside its own block instead of swinging it around a corner.
        poseStack.translate(0.5F, 0.0F, 0.5F);
        // The angle is 180 minus the facing's yaw: NORTH (yaw 180) gives no turn and SOUTH (yaw 0)
        // a half turn, so the unrotated model faces as NORTH does.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - state.facing.toYRot()));
        poseStack.translate(-0.5F, 0.0F, -0.5F);
        // Only group 0 is drawn; lightCoords was filled by the base extraction call.
        BakedMesh.get(NAME).submitGroup(collector, poseStack, TEXTURE, GLOW, 0, state.lightCoords);
        poseStack.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public static class State extends BlockEntityRenderState {
        /**
         * The NORTH default matches the unrotated model.
         */
        Direction facing = Direction.NORTH;
    }
}
