package dev.ixleto.cyberware.mixin;

import dev.ixleto.cyberware.implant.FoodEffects;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Player.class)
public abstract class PlayerMixin {
    // Hydrated players build up less exhaustion: the amount is scaled before it reaches the food data
    @ModifyVariable(method = "causeFoodExhaustion", argsOnly = true, at = @At("HEAD"))
    private float cyberware$hydrated(float exhaustion) {
        // The returned amount replaces the argument for the whole method, before any vanilla
        // handling of it.
        return FoodEffects.exhaustion((Player) (Object) this, exhaustion);
    }
}
