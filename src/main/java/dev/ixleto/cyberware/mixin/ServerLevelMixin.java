package dev.ixleto.cyberware.mixin;

import dev.ixleto.cyberware.implant.TimeSlow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {
    // Time slow: entities slowed by a Sandevistan skip their tick, their invulnerability frames still count down
    @Inject(method = "tickNonPassenger", at = @At("HEAD"), cancellable = true)
    private void cyberware$timeSlow(Entity entity, CallbackInfo ci) {
        // onSkippedTick runs before the cancel because the cancel drops the whole vanilla call for
        // this entity.
        if (TimeSlow.shouldSkipTick(entity)) {
            TimeSlow.onSkippedTick(entity);
            ci.cancel();
        }
    }
}
