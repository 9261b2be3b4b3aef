// Stand-in for Minecraft's AttributeSupplier (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes a kind of entity has, with their base values. */
public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> bases;

    AttributeSupplier(Map<Holder<Attribute>, Double> bases) {
        this.bases = Map.copyOf(bases);
    }

    public Map<Holder<Attribute>, Double> bases() {
        return bases;
    }

    public boolean hasAttribute(Holder<Attribute> a) {
        return bases.containsKey(a);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> bases = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> a) {
            return add(a, a.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> a, double base) {
            bases.put(a, base);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(bases);
        }
    }
}
