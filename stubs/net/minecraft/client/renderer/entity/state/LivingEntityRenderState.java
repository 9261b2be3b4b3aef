// Stand-in for Minecraft's LivingEntityRenderState (the host is not available here): only what the mod reads.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float scale = 1.0F;
    public boolean hasRedOverlay;
}
