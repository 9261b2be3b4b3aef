/*
 * Runs at the end of the avatar renderer's render-state extraction and copies per-entity cyberware
 * data from entity attachments onto the render state, where later model code reads it. Missing
 * attachments fall back to false for camo and 0 for arm data.
 */
package dev.ixleto.cyberware.client.mixin;

import dev.ixleto.cyberware.client.ArmAnims;
import dev.ixleto.cyberware.client.ArmLayer;
import dev.ixleto.cyberware.client.CamoShimmer;
import dev.ixleto.cyberware.implant.ArmImplants;
import dev.ixleto.cyberware.implant.TimeSlow;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin {
    // Copies the camo flag and the arm implant data onto the render state; the arm pose and model are only
    // computed when an arm implant is present
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;"
            + "Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
    private void cyberware$armData(Avatar entity, AvatarRenderState state, float partialTicks, CallbackInfo ci) {
        state.setData(CamoShimmer.CAMO, entity.getAttachedOrElse(TimeSlow.CAMO_ACTIVE, false));

        // The arm data int is stored whole; typeOf then decides from it whether pose and model are
        // worth computing.
        int data = entity.getAttachedOrElse(ArmImplants.ARM_DATA, 0);
        state.setData(ArmLayer.ARM_DATA, data);
        if (ArmImplants.typeOf(data) != ArmImplants.TYPE_NONE) {
            // Both receive this frame's partial tick.
            state.setData(ArmLayer.ARM_POSE, ArmAnims.pose(entity, data, partialTicks));
            state.setData(ArmLayer.ARM_MODEL, ArmAnims.model(entity, data, partialTicks));
        } else {
            // Writing explicit nulls gives readers a definite value; PlayerModelMixin returns
            // early when ARM_POSE is null.
            state.setData(ArmLayer.ARM_POSE, null);
            state.setData(ArmLayer.ARM_MODEL, null);
        }
    }
}
