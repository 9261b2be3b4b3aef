// Stand-in for Minecraft's EntityTypeTest (the host is not available here): only what the mod calls.
package net.minecraft.world.level.entity;

import org.jspecify.annotations.Nullable;

public interface EntityTypeTest<B, T extends B> {

    @Nullable T tryCast(B entity);

    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> cls) {
        return new EntityTypeTest<>() {
            @Override public @Nullable T tryCast(B entity) { return cls.isInstance(entity) ? cls.cast(entity) : null; }
        };
    }
}
