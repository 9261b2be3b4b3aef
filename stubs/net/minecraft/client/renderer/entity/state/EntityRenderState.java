// Stand-in for Minecraft's EntityRenderState (the host is not available here): what a frame draws of an
// entity, taken from it when the frame starts, with the extra data Fabric lets mods attach.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public boolean isInvisible;
    public int lightCoords = 0xF000F0;
    public int outlineColor;
    public boolean displayFireAnimation;
    public Component nameTag;
    public Component scoreText;
    public List<Object> leashStates;
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();
    private final Map<RenderStateDataKey<?>, Object> data = new IdentityHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getData(RenderStateDataKey<T> key) {
        return (T) this.data.get(key);
    }

    public <T> T getDataOrDefault(RenderStateDataKey<T> key, T defaultValue) {
        T value = getData(key);
        return value != null ? value : defaultValue;
    }

    public <T> void setData(RenderStateDataKey<T> key, T value) {
        if (value == null) {
            this.data.remove(key);
        } else {
            this.data.put(key, value);
        }
    }

    /** The entity's shadow on the ground below it. */
    public record ShadowPiece(float relativeX, float relativeY, float relativeZ, float radius, float alpha) {
    }
}
