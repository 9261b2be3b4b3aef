package dev.ixleto.cyberware.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ixleto.cyberware.implant.ArmImplants;
import dev.ixleto.cyberware.item.ArmVisuals;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;

/**
 * Renders the equipped arm implant item on each empty hand of the player model.
 */
public class ArmLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

    /**
     * Packed implant data. The default 0 means no implant.
     */
    public static final RenderStateDataKey<Integer> ARM_DATA =
        RenderStateDataKey.create(() -> "cyberware:arm_data");

    public static final RenderStateDataKey<float[]> ARM_POSE =
        RenderStateDataKey.create(() -> "cyberware:arm_pose");

    /**
     * [unfold, arc pattern, right-wire, left-wire], unfold 0 folded .. 1 deployed.
     * Without it, the ready flag alone decides unfold.
     */
    public static final RenderStateDataKey<float[]> ARM_MODEL =
        RenderStateDataKey.create(() -> "cyberware:arm_model");

    public ArmLayer(RenderLayerParent<AvatarRenderState, PlayerModel> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light,
                       AvatarRenderState state, float yRot, float xRot) {
        int data = state.getDataOrDefault(ARM_DATA, 0);
        int impl = ArmImplants.typeOf(data);
        float[] model = state.getData(ARM_MODEL);
        // Unfold fraction: 0 = folded away, nothing is drawn.
        float unfold = model != null ? model[0] : ArmImplants.isReady(data) ? 1f : 0f;
        // Only implant types 1..TYPE_LAUNCHER have an arm item.
        if (unfold <= 0f || impl <= 0 || impl > ArmImplants.TYPE_LAUNCHER || state.isInvisible) return;

        for (HumanoidArm arm : HumanoidArm.values()) {
            ItemStack held = arm == HumanoidArm.RIGHT
                ? state.rightHandItemStack : state.leftHandItemStack;
            // A carried item takes over the hand the implant would occupy.
            if (!held.isEmpty()) continue;
            ItemStack stack = ArmVisuals.stack(impl);
            if (model != null) {
                // One stack per arm so the right/left wire codes don't collide.
                int wire = arm == HumanoidArm.RIGHT ? 2 : 3;
                // When fully unfolded with no arcs and no wire, the stack is drawn without custom
                // model data. Otherwise the data goes on a copy, leaving the stack returned by
                // ArmVisuals unchanged.
                if (unfold < 1f || model[1] > 0f || model[wire] > 0f) {
                    stack = stack.copy();
                    // Model-side: index 0 fold amount, 1 arc pattern, 2 wire code.
                    stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(
                        List.of(1f - unfold, model[1], model[wire]), List.of(), List.of(), List.of()));
                }
            }
            submitArm(poseStack, collector, light, state, arm, stack);
        }
    }

    private void submitArm(PoseStack poseStack, SubmitNodeCollector collector, int light,
                           AvatarRenderState state, HumanoidArm arm, ItemStack stack) {

        boolean right = arm == HumanoidArm.RIGHT;
        PlayerModel model = getParentModel();

        // Balanced by popPose below, so the arm transform does not leak into later layers.
        poseStack.pushPose();

        // Walk the model hierarchy down to the arm joint.
        model.root().translateAndRotate(poseStack);
        ModelPart sourceArm = right ? model.rightArm : model.leftArm;
        sourceArm.translateAndRotate(poseStack);

        // Slim skins have narrower arms: squeeze the item to three quarters
        // around the arm's edge.
        if (state.skin.model() == PlayerModelType.SLIM) {
            float sign = right ? 1f : -1f;
            // Translate, scale, translate back keeps the plane at x = sign/16 fixed while
            // narrowing x by 0.75. A point at x is drawn at sign/16 + 0.75·(x − sign/16).
            poseStack.translate(sign / 16f, 0f, 0f);
            poseStack.scale(0.75f, 1f, 1f);
            poseStack.translate(-sign / 16f, 0f, 0f);
        }

        // Resolve and submit the item in the third-person hand context.
        ItemDisplayContext context = right
            ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
            : ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        ItemStackRenderState itemState = new ItemStackRenderState();
        Minecraft.getInstance().getItemModelResolver().updateForTopItem(
            itemState, stack, context, null, null, 0);
        itemState.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, state.outlineColor);

        poseStack.popPose();
    }
}
