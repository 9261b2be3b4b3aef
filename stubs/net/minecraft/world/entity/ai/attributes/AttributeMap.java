// Stand-in for Minecraft's AttributeMap (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import org.jspecify.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Marks no attribute as changed, while the game's map collects changes to sync.
 */
public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.bases().forEach((a, base) -> instances.put(a, new AttributeInstance(a, base)));
    }

    public @Nullable AttributeInstance getInstance(Holder<Attribute> a) {
        return instances.get(a);
    }

    public boolean hasAttribute(Holder<Attribute> a) {
        return instances.containsKey(a);
    }

    /** Takes the other map's base values and modifiers (what the server sends the client). */
    public void assignAllValues(AttributeMap other) {
        other.instances.forEach((a, from) -> {
            AttributeInstance to = instances.get(a);
            if (to != null) to.replaceFrom(from);
        });
    }

    public double getValue(Holder<Attribute> a) {
        AttributeInstance i = instances.get(a);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + a);
        return i.getValue();
    }
}
