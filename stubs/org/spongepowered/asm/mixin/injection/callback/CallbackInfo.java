// Stand-in for Mixin's annotations (the host is not available here): only what the mod uses; mixins are not applied.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    /**
     * Records nothing; Mixin's cancel marks the callback cancelled.
     */
    public void cancel() {
    }
}
