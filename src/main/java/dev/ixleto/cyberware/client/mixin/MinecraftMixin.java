package dev.ixleto.cyberware.client.mixin;

import dev.ixleto.cyberware.client.ArmOverlay;
import dev.ixleto.cyberware.client.CyberTitleScreen;
import dev.ixleto.cyberware.client.ScanState;
import dev.ixleto.cyberware.implant.ImplantStats;
import dev.ixleto.cyberware.implant.Implants;
import dev.ixleto.cyberware.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.Musics;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    // Lets the arm overlay choose which hand swings on attack, knowing whether an entity was hit
    @Redirect(method = "startAttack",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;"
                    + "swing(Lnet/minecraft/world/InteractionHand;)V"))
    private void cyberware$alternateSwing(LocalPlayer player, InteractionHand hand) {
        // hitResult may be null. Only an entity hit counts as hitting something.
        HitResult hit = ((Minecraft) (Object) this).hitResult;
        // This replaces vanilla's single swing call, so the hand returned here is the only one
        // that swings.
        player.swing(ArmOverlay.attackHand(player, hand,
                hit != null && hit.getType() == HitResult.Type.ENTITY));
    }

    // Kiroshi outlines, answered client-side; only turns on glowing that vanilla declined
    @Inject(method =
            "shouldEntityAppearGlowing", at = @At("RETURN"), cancellable = true)
    private void cyberware$kiroshiGlow(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // The active scan's target, then any pinged entity
        if (!cir.getReturnValue() && (ScanState.active() && ScanState.target() == entity || ScanState.pinged(entity))) {
            // Returns early so the clairvoyant check does not run for an entity that already
            // glows.
            cir.setReturnValue(true);
            return;
        }
        // Clairvoyant: monsters within the tier's radius of the player glow
        LocalPlayer player = ((Minecraft) (Object) this).player;
        // inflate grows the player's box by the radius on every side, so any overlap with the
        // monster's box counts, not the distance between centres.
        if (!cir.getReturnValue() && player != null
                && entity.getType().getCategory() == MobCategory.MONSTER
                && Implants.isInstalled(player, ModItems.KIROSHI_CLAIRVOYANT)
                && player.getBoundingBox().inflate(ImplantStats.kiroshiRadius(
                        ImplantStats.tier(player, ModItems.KIROSHI_CLAIRVOYANT))).intersects(entity.getBoundingBox())) {
            cir.setReturnValue(true);
        }
    }

    // The custom track replaces vanilla's menu music; in a world, anything but the credits is silenced
    @Inject(method = "getSituationalMusic", at = @At("RETURN"), cancellable = true)
    private void cyberware$menuMusic(CallbackInfoReturnable<Music> cir) {
        Minecraft mc = (Minecraft) (Object) this;
        // An identity check against the vanilla menu constant. Other music objects are not
        // affected.
        if (cir.getReturnValue() == Musics.MENU) {
            cir.setReturnValue(CyberTitleScreen.MUSIC);
        } else if (mc.player != null && cir.getReturnValue() != Musics.CREDITS) {
            // Stop the title track if it is still playing
            cir.setReturnValue(null);
            // Only the title track is stopped here. Any other music that is already playing is
            // left alone.
            if (mc.getMusicManager().isPlayingMusic(CyberTitleScreen.MUSIC)) {
                mc.getMusicManager().stopPlaying();
            }
        }
    }
}
