package dev.ixleto.cyberware.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.client.ArmOverlay;
import dev.ixleto.cyberware.client.ArmSwing;
import dev.ixleto.cyberware.implant.ArmImplants;
import dev.ixleto.cyberware.item.ArmVisuals;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {
    private static final Identifier TRAIL_TEXTURE = Cyberware.id("textures/effect/mantis_trail.png");
    private static final Identifier FLASH_TEXTURE = Cyberware.id("textures/effect/pls_flash.png");
    // Number of past poses sampled along the blade trail
    private static final int TRAIL_SAMPLES = 9;

    @Shadow
    @Final
    private EntityRenderDispatcher entityRenderDispatcher;
    @Shadow
    @Final
    private ItemModelResolver itemModelResolver;

    @Shadow
    protected abstract void renderPlayerArm(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
            int lightCoords, float inverseArmHeight, float attack, HumanoidArm side);

    // Replaces the first-person hand rendering with the implant arm: the vanilla arm plus the implant's
    // visual item, posed by the arm swing animations
    @Inject(method =
            "submitArmWithItem", at = @At("HEAD"), cancellable = true)
    private void cyberware$implantArm(AbstractClientPlayer player, float frameInterp, float xRot, InteractionHand hand,
            float attack, ItemStack itemStack, float inverseArmHeight, PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector, int lightCoords, CallbackInfo ci) {
        // An empty hand falls back to the arm overlay's stack for this hand
        ItemStack visual = itemStack.isEmpty() ? ArmOverlay.handStack(itemStack) : itemStack;
        // Returning before cancel lets vanilla render as usual, both for non-implant items and
        // while scoping.
        if (!ArmVisuals.isVisual(visual) || player.isScoping()) {
            return;
        }
        // From here on vanilla's hand rendering is skipped, even for invisible players.
        ci.cancel();
        // Invisible players show neither the arm nor the implant
        if (player.isInvisible()) {
            return;
        }

        HumanoidArm arm = hand == InteractionHand.MAIN_HAND
                ? player.getMainArm() : player.getMainArm().getOpposite();
        boolean right = arm == HumanoidArm.RIGHT;
        float unfold = ArmOverlay.unfold(frameInterp);

        // The off hand rises from the lowered pose as the implant unfolds
        if (hand == InteractionHand.OFF_HAND) {
            // For example, unfold 0.25 gives up 0.5, so inverseArmHeight is raised to at least
            // 0.25. From unfold 0.5 on, the floor is 0 and vanilla's value stands.
            float up = Math.min(1.0F, unfold * 2.0f);
            inverseArmHeight = Math.max(inverseArmHeight, (1.0f - up) * (1.0f - up));
        }

        // The model's custom model data is set on a per-instance copy (shared stacks must not be mutated):
        // [0] fold amount, [1] gorilla arcs, [2] monowire extension
        int type = ArmOverlay.type();
        boolean gorilla = type == ArmImplants.TYPE_GORILLA;
        // Arcs flicker between 1 and 2 every two ticks on a fully unfolded, charged gorilla arm
        float arcs = gorilla && unfold >= 1.0f && ArmOverlay.value() >= ArmImplants.GORILLA_MAX_CHARGE
                ? 1 + player.tickCount / 2 % 2 : 0.0f;

        // Swing moves are only tracked for the local player
        LocalPlayer local = player instanceof LocalPlayer lp ? lp : null;
        // Ticks plus partial tick. The swing moves use this clock, and the charge pose gets it as
        // now / 20, which is seconds.
        float now = player.tickCount + frameInterp;
        // busy is always false for other players, so they keep vanilla's attack swing.
        boolean busy = local != null && ArmSwing.busy(hand, now);
        boolean slam = gorilla && ArmSwing.activeMove(hand, now) == ArmSwing.SLAM;

        // Monowire: the wire extension follows the swing on this hand once fully unfolded
        boolean mono = type == ArmImplants.TYPE_MONOWIRE;
        float wire = mono && unfold >= 1.0f ? ArmSwing.wire(hand, now, ArmOverlay.value(), right) : 0.0f;

        // Copy only when a model value is away from rest (fold 0, arcs 0, wire 0). At rest the
        // original stack is used as it is.
        if (unfold < 1.0f || arcs > 0.0f || wire > 0.0f) {
            visual = visual.copy();
            visual.set(DataComponents.CUSTOM_MODEL_DATA,
                    new CustomModelData(
                            List.of(1.0f - unfold, arcs, wire),
                            List.of(), List.of(), List.of()));
        }
        // Slim models narrow the arm horizontally
        boolean slim = player.getSkin().model() == PlayerModelType.SLIM;

        PlayerModel model = entityRenderDispatcher.getPlayerRenderer(player).getModel();
        ModelPart part = right ? model.rightArm : model.leftArm;

        // Keeps the charge, swing and recoil transforms local to this arm. The trail below starts
        // again from the stack as passed in.
        poseStack.pushPose();
        // The charge pose is the baseline the swing animations apply on top of; the slam skips it
        if (gorilla && !slam) {
            ArmSwing.applyCharge(poseStack, ArmOverlay.value(), now / 20.0f, right);
        }
        if (busy) {
            ArmSwing.applyAt(poseStack, hand, right, now);
        }

        // Pistol recoil replaces the vanilla attack swing while it plays
        float pls = type == ArmImplants.TYPE_LAUNCHER && local != null
                ? ArmSwing.plsTime(local, hand, frameInterp) : -1.0f;
        if (pls >= 0.0f) {
            ArmSwing.applyPls(poseStack, pls, right);
            // Zeroing attack stops vanilla's swing from stacking on top of the recoil.
            attack = 0.0f;
        }

        // Drawn through the vanilla method, so its arm offsets are inherited
        renderPlayerArm(poseStack, submitNodeCollector, lightCoords, inverseArmHeight,
                busy ? 0.0f : attack, arm);
        // Moves into the arm part's own space, so the item and the flash are placed relative to
        // the arm.
        part.translateAndRotate(poseStack);
        if (slim) {
            cyberware$slim(poseStack, right);
        }
        // A new render state each call, filled from the stack, which may be the copy.
        ItemStackRenderState state = new ItemStackRenderState();
        ItemDisplayContext context = right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        itemModelResolver.updateForTopItem(state, visual, context, player.level(), player, player.getId());
        state.submit(poseStack, submitNodeCollector, lightCoords, OverlayTexture.NO_OVERLAY, 0);
        // The muzzle flash is placed in the arm's own space
        float flash = pls >= 0.0f ? ArmSwing.plsFlash(pls) : 0.0f;
        if (flash > 0.0f) {
            cyberware$submitFlash(poseStack, submitNodeCollector, right, flash);
        }
        poseStack.popPose();

        // Mantis blade trail, drawn only while a swing is playing
        if (busy && type == ArmImplants.TYPE_MANTIS && ArmSwing.trailAt(hand, now)) {
            // Called after popPose, so each sample rebuilds the arm through applyAt and armPose
            // alone. The charge pose is not part of the trail.
            cyberware$submitTrail(poseStack, submitNodeCollector, part, hand, now, right, inverseArmHeight, slim);
        }
    }

    /**
     * Scales x by 0.75 about the plane x = ±1/16 rather than the origin: move there, scale, move
     * back. The sign follows the arm side.
     */
    private static void cyberware$slim(PoseStack poseStack, boolean right) {
        float edge = (right ? 1.0f : -1.0f) / 16.0f;
        poseStack.translate(edge, 0.0f, 0.0f);
        poseStack.scale(0.75f, 1.0f, 1.0f);
        poseStack.translate(-edge, 0.0f, 0.0f);
    }

    // Repeats the vanilla first-person arm transform for one trail sample
    private static void cyberware$armPose(PoseStack poseStack, ModelPart part, float inverseArmHeight,
            boolean right, boolean slim) {
        // These offsets have to match the arm transform that renderPlayerArm applies, or the trail
        // will not line up with the drawn blade.
        float invert = right ? 1.0f : -1.0f;
        poseStack.translate(invert * 0.64000005f, -0.6f + inverseArmHeight * -0.6f, -0.71999997f);
        poseStack.mulPose(Axis.YP.rotationDegrees(invert * 45.0f));
        poseStack.translate(invert * -1.0f, 3.6f, 3.5f);
        poseStack.mulPose(Axis.ZP.rotationDegrees(invert * 120.0f));
        poseStack.mulPose(Axis.XP.rotationDegrees(200.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees(invert * -135.0f));
        poseStack.translate(invert * 5.6f, 0.0f, 0.0f);
        part.translateAndRotate(poseStack);
        if (slim) {
            cyberware$slim(poseStack, right);
        }
    }

    // The blade trail: samples the blade's edge at recent swing times and joins neighbouring samples into a
    // strip of quads, with the texture's U running along the trail
    private static void cyberware$submitTrail(PoseStack poseStack, SubmitNodeCollector collector, ModelPart part,
            InteractionHand hand, float now, boolean right, float inverseArmHeight, boolean slim) {
        float side = right ? 1.0f : -1.0f;
        // Nine samples give eight quads. Sample 0 is the oldest and sample 8 is now.
        Vector3f[] mid = new Vector3f[TRAIL_SAMPLES];
        Vector3f[] tip = new Vector3f[TRAIL_SAMPLES];
        for (int k = 0; k < TRAIL_SAMPLES; k++) {
            // For example, if trailTicks is 4, then k = 0 samples now - 4, k = 4 samples now - 2
            // and k = 8 samples now.
            float past = now - ArmSwing.trailTicks() * (1.0f - k / (float) (TRAIL_SAMPLES - 1));
            poseStack.pushPose();
            ArmSwing.applyAt(poseStack, hand, right, past);
            cyberware$armPose(poseStack, part, inverseArmHeight, right, slim);
            // Two points along the blade, transformed out of the arm's model space
            Matrix4f m = poseStack.last().pose();
            // Points are in the arm part's units after armPose. x is mirrored by side, so both
            // arms sample the same spot on the blade.
            mid[k] = m.transformPosition(side * -4.1f / 16.0f, 0.8125f, 0.00625f, new Vector3f());
            tip[k] = m.transformPosition(side * -4.1f / 16.0f, 1.25f, -0.26f, new Vector3f());
            poseStack.popPose();
        }

        // The points already carry the full stack transform, so an identity PoseStack is passed to
        // avoid applying it twice.
        collector.submitCustomGeometry(new PoseStack(), RenderTypes.entityTranslucentEmissive(TRAIL_TEXTURE),
                (pose, buffer) -> {
                    // Quad k joins samples k-1 and k. u runs from 0 at the oldest sample to 1 at
                    // now, and v is 0 at mid and 1 at tip.
                    for (int k = 1; k < TRAIL_SAMPLES; k++) {
                        float u0 = (k - 1) / (float) (TRAIL_SAMPLES - 1);
                        float u1 = k / (float) (TRAIL_SAMPLES - 1);
                        // Each quad twice, the second with reversed winding, so the strip shows from both sides
                        cyberware$trailVertex(buffer, pose, mid[k - 1], u0, 0.0f);
                        cyberware$trailVertex(buffer, pose, tip[k - 1], u0, 1.0f);
                        cyberware$trailVertex(buffer, pose, tip[k], u1, 1.0f);
                        cyberware$trailVertex(buffer, pose, mid[k], u1, 0.0f);
                        cyberware$trailVertex(buffer, pose, mid[k], u1, 0.0f);
                        cyberware$trailVertex(buffer, pose, tip[k], u1, 1.0f);
                        cyberware$trailVertex(buffer, pose, tip[k - 1], u0, 1.0f);
                        cyberware$trailVertex(buffer, pose, mid[k - 1], u0, 0.0f);
                    }
                });
    }

    private static void cyberware$trailVertex(VertexConsumer buffer, PoseStack.Pose pose, Vector3f point, float u,
            float v) {
        // Opaque white with full-bright packed light, so world lighting does not darken the
        // emissive texture.
        buffer.addVertex(pose, point.x(), point.y(), point.z())
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0x00F000F0)
                .setNormal(pose, 0.0f, 0.0f, 1.0f);
    }

    // The pistol's muzzle flash: one double-sided quad at each of two muzzle points, sized and faded by flash
    private static void cyberware$submitFlash(PoseStack poseStack, SubmitNodeCollector collector, boolean right,
            float flash) {
        float side = right ? 1.0f : -1.0f;
        Matrix4f m = poseStack.last().pose();
        // The two muzzle points differ only in z.
        Vector3f[] tips = {
                m.transformPosition(side * -4.9f / 16.0f, 0.725f, -0.06875f, new Vector3f()),
                m.transformPosition(side * -4.9f / 16.0f, 0.725f, 0.03125f, new Vector3f()),
        };
        // For example, flash 1 gives half-size 0.09 and flash 0 gives 0.054. Each quad spans 2r on
        // both axes.
        float r = 0.09f * (0.6f + 0.4f * flash);
        // The cast truncates, so flash 0.5 gives alpha 127.
        int alpha = (int) (255.0f * flash);
        collector.submitCustomGeometry(new PoseStack(), RenderTypes.entityTranslucentEmissive(FLASH_TEXTURE),
                (pose, buffer) -> {
                    // The square is offset after the transform, so it stays axis-aligned in
                    // transformed space whatever the arm's rotation.
                    for (Vector3f c : tips) {
                        cyberware$flashVertex(buffer, pose, c.x() - r, c.y() - r, c.z(), 0.0f, 1.0f, alpha);
                        cyberware$flashVertex(buffer, pose, c.x() + r, c.y() - r, c.z(), 1.0f, 1.0f, alpha);
                        cyberware$flashVertex(buffer, pose, c.x() + r, c.y() + r, c.z(), 1.0f, 0.0f, alpha);
                        cyberware$flashVertex(buffer, pose, c.x() - r, c.y() + r, c.z(), 0.0f, 0.0f, alpha);
                        // Second copy with reversed winding, as in the trail, so the flash shows
                        // from both sides.
                        cyberware$flashVertex(buffer, pose, c.x() - r, c.y() + r, c.z(), 0.0f, 0.0f, alpha);
                        cyberware$flashVertex(buffer, pose, c.x() + r, c.y() + r, c.z(), 1.0f, 0.0f, alpha);
                        cyberware$flashVertex(buffer, pose, c.x() + r, c.y() - r, c.z(), 1.0f, 1.0f, alpha);
                        cyberware$flashVertex(buffer, pose, c.x() - r, c.y() - r, c.z(), 0.0f, 1.0f, alpha);
                    }
                });
    }

    private static void cyberware$flashVertex(VertexConsumer buffer, PoseStack.Pose pose, float x, float y, float z,
            float u, float v, int alpha) {
        buffer.addVertex(pose, x, y, z)
                .setColor(255, 255, 255, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0x00F000F0)
                .setNormal(pose, 0.0f, 0.0f, 1.0f);
    }
}
