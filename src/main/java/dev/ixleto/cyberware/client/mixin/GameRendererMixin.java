/*
 * Hooks the start of the game renderer's hurt-bob step and rotates the camera pose stack by a
 * pitch and roll pair from ArmSwing, computed for the current partial tick.
 */
package dev.ixleto.cyberware.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.ixleto.cyberware.client.ArmSwing;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    // Applies the arm swing's camera kick (pitch, then roll) ahead of the hurt bob
    @Inject(method = "bobHurt", at = @At("HEAD"))
    private void cyberware$armKick(CameraRenderState cameraState, PoseStack poseStack, CallbackInfo ci) {
        float[] kick = ArmSwing.cameraKick(Minecraft.getInstance().getDeltaTracker()
                .getGameTimeDeltaPartialTick(false));
        // A null result leaves the pose untouched; otherwise [0] is pitch and [1] roll, both in
        // degrees.
        if (kick != null) {
            // Rotations don't commute, so swapping these two calls would change the combined tilt.
            poseStack.mulPose(Axis.XP.rotationDegrees(kick[0]));
            poseStack.mulPose(Axis.ZP.rotationDegrees(kick[1]));
        }
    }
}
