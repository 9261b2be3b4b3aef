// Stand-in for Minecraft's Attribute (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.util.Mth;

/** An attribute with its default and range (the game's RangedAttribute). */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public double sanitizeValue(double v) {
        return Double.isNaN(v) ? min : Mth.clamp(v, min, max);
    }

    public String getDescriptionId() {
        return descriptionId;
    }
}
