/*
 * Replaces the model tint of living entities while the Sandevistan ghosts are being drawn.
 */
package dev.ixleto.cyberware.client.mixin;

import dev.ixleto.cyberware.client.SandevistanGhosts;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntityRenderer.class)
public abstract class SandevistanGhostsMixin {
    // While the Sandevistan ghosts are drawn, the model is submitted with the current ghost's fading tint
    @Inject(method = "getModelTint", at = @At("HEAD"), cancellable = true)
    private void cyberware$ghostTint(LivingEntityRenderState state, CallbackInfoReturnable<Integer> cir) {
        // Reads static fields from SandevistanGhosts. While the rendering flag is set, every
        // living entity drawn gets the current color as its tint.
        if (SandevistanGhosts.rendering) {
            cir.setReturnValue(SandevistanGhosts.color);
        }
    }
}
