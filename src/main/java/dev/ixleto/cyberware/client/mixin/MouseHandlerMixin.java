/*
 * Lets the scan mode take mouse wheel input before the game sees it.
 */
package dev.ixleto.cyberware.client.mixin;

import dev.ixleto.cyberware.client.ScanState;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {
    // While scanning, the wheel cycles the deck's scripts instead of the hotbar
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void cyberware$scanScroll(long window, double xOffset, double yOffset, CallbackInfo ci) {
        // ScanState.onScroll gets the vertical offset. When it returns true, the usual scroll
        // handling is cancelled.
        if (ScanState.onScroll(yOffset)) {
            ci.cancel();
        }
    }
}
