// Stand-in for Minecraft's HumanoidMobRenderer (the host is not available here): a mob with arms holding items.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;

public abstract class HumanoidMobRenderer<T extends Mob, S extends HumanoidRenderState, M extends HumanoidModel<S>>
        extends MobRenderer<T, S, M> {
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    @Override
    public void extractRenderState(T entity, S state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        boolean right = entity.getMainArm() == HumanoidArm.RIGHT;
        state.rightHandItemStack = right ? entity.getMainHandItem() : entity.getOffhandItem();
        state.leftHandItemStack = right ? entity.getOffhandItem() : entity.getMainHandItem();
    }
}
