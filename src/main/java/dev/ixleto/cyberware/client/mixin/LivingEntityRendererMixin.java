/*
 * Changes which render type living entities use, so that players in optical camo are drawn with
 * the shimmer effect from CamoShimmer.
 */
package dev.ixleto.cyberware.client.mixin;

import dev.ixleto.cyberware.client.CamoShimmer;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {
    // A player in optical camo is drawn with the shimmer's current frame, even while invisible
    @Inject(method = "getRenderType", at = @At("HEAD"), cancellable = true)
    private void cyberware$camoShimmer(LivingEntityRenderState state, boolean bodyVisible, boolean translucent,
            boolean glowing, CallbackInfoReturnable<RenderType> cir) {
        // Only avatar states are considered, and only when CamoShimmer.isCamo is true. Setting the
        // return value at the head of the method skips the usual choice, which ignores the
        // bodyVisible and translucent flags.
        if (state instanceof AvatarRenderState avatar && CamoShimmer.isCamo(avatar)) {
            cir.setReturnValue(CamoShimmer.renderType(avatar));
        }
    }
}
