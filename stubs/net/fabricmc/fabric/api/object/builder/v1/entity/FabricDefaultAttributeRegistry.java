// Stand-in for Fabric API's FabricDefaultAttributeRegistry (the host is not available here): only what the mod calls.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

public final class FabricDefaultAttributeRegistry {
    private FabricDefaultAttributeRegistry() {
    }

    public static void register(EntityType<? extends LivingEntity> type, AttributeSupplier.Builder builder) {
        register(type, builder.build());
    }

    public static void register(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        // A type registered twice throws here, whereas Fabric API replaces the earlier
        // registration.
        if (DefaultAttributes.hasSupplier(type)) throw new IllegalStateException("Attributes of " + type + " registered twice");
        DefaultAttributes.put(type, supplier);
    }
}
