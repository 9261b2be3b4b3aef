// Stand-in for Minecraft's ThrownItemRenderer (the host is not available here): a thrown entity drawn as an item.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T, EntityRenderState> {

    public ThrownItemRenderer(EntityRendererProvider.Context context, float scale, boolean fullBright) {
        // Scale and fullBright are ignored in this stub; Minecraft's renderer uses both.
        super(context);
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }
}
