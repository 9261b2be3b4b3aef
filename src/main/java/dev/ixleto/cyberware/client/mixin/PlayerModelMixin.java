/*
 * Overrides the player model's arm rotations, after vanilla's setupAnim has set them, from a float
 * array stored on the render state by the avatar renderer mixin. The right arm reads from offset 0
 * and the left from offset 4, so the array needs at least eight floats. A null array leaves
 * vanilla's pose unchanged.
 */
package dev.ixleto.cyberware.client.mixin;

import dev.ixleto.cyberware.client.ArmAnims;
import dev.ixleto.cyberware.client.ArmLayer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {
    // Applies the arm layer's pose onto the arms after vanilla's setupAnim
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V", at = @At("TAIL"))
    private void cyberware$armPose(AvatarRenderState state, CallbackInfo ci) {
        float[] pose = state.getData(ArmLayer.ARM_POSE);
        if (pose == null) {
            return;
        }
        PlayerModel model = (PlayerModel) (Object) this;
        cyberware$apply(model, model.rightArm, pose, 0);
        cyberware$apply(model, model.leftArm, pose, 4);
    }

    // Four floats per arm: a mode, then three values. Mode 1 sets the rotation, 2 adds to it, and 3 blends
    // toward the head's aim by the given weight
    private static void cyberware$apply(PlayerModel model, ModelPart arm, float[] pose, int offset) {
        // The mode is stored as a float and truncated to int; a value matching none of the three
        // cases leaves the arm as vanilla set it.
        switch ((int) pose[offset]) {
            case ArmAnims.POSE_ABS:
                arm.xRot = pose[offset + 1];
                arm.yRot = pose[offset + 2];
                arm.zRot = pose[offset + 3];
                break;
            case ArmAnims.POSE_ADD:
                // Offsets whatever rotation vanilla's setupAnim left on the arm.
                arm.xRot += pose[offset + 1];
                arm.yRot += pose[offset + 2];
                arm.zRot += pose[offset + 3];
                break;
            case ArmAnims.POSE_AIM:
                // A weight of 0 keeps vanilla's rotation and 1 takes the aim fully. For example, w
                // = 0.5 with arm.xRot 0, head.xRot 0 and offset 0 gives xRot = -HALF_PI / 2, about
                // -0.785 rad.
                float w = pose[offset + 3];
                // -HALF_PI turns the arm forward, and the head's pitch plus the stored offset tilt
                // it from there; zRot is not changed in this mode.
                arm.xRot = Mth.lerp(w, arm.xRot, -Mth.HALF_PI + model.head.xRot + pose[offset + 1]);
                arm.yRot = Mth.lerp(w, arm.yRot, model.head.yRot + pose[offset + 2]);
                break;
        }
    }
}
