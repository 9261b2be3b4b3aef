// Stand-in for Minecraft's EntityType (the host is not available here): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/** A kind of entity: its factory, category and size. {@link #create} calls the factory. */
public class EntityType<T extends Entity> {
    private final @Nullable EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final boolean summonable;
    private final @Nullable ResourceKey<EntityType<?>> key;

    /**
     * Omits the game's updateInterval(2) for players, so this type keeps the builder's default of
     * 3.
     */
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = net.minecraft.core.Registry.register(
            BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace("player"),
            Builder.<net.minecraft.world.entity.player.Player>createNothing(MobCategory.MISC)
                    .sized(0.6F, 1.8F).eyeHeight(1.62F).clientTrackingRange(32).noSummon()
                    .build(ResourceKey.create(net.minecraft.core.registries.Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("player"))));

    EntityType(@Nullable EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions,
               int clientTrackingRange, int updateInterval, boolean summonable, @Nullable ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.summonable = summonable;
        this.key = key;
    }

    /** A new entity of this type in {@code level}, or null when the type has no factory. */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        // Unlike the game, this never checks that the type's features are enabled in the level.
        return factory == null ? null : factory.create(this, level);
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        // Looks the holder up by key on each call and fails for an unregistered type, where the
        // game keeps one holder made at construction.
        return BuiltInRegistries.ENTITY_TYPE.get(key.identifier()).orElseThrow();
    }

    public MobCategory getCategory() {
        return category;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public String getDescriptionId() {
        return key == null ? "entity.unregistered" : "entity." + key.identifier().getNamespace() + "." + key.identifier().getPath();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return key == null ? "EntityType[?]" : "EntityType[" + key.identifier() + "]";
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final @Nullable EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;
        private @Nullable Float eyeHeight;
        private int trackingRange = 5;
        private int updateInterval = 3;
        private boolean summonable = true;

        private Builder(@Nullable EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.trackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public Builder<T> noSummon() {
            this.summonable = false;
            return this;
        }

        /**
         * Does nothing here; the game's builder records that the type has no loot table.
         */
        public Builder<T> noLootTable() {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            EntityDimensions dims = EntityDimensions.scalable(width, height);
            // Eye height applies whatever the call order, while in the game a later sized call
            // resets it to the default.
            if (eyeHeight != null) dims = dims.withEyeHeight(eyeHeight);
            return new EntityType<>(factory, category, dims, trackingRange, updateInterval, summonable, key);
        }
    }
}
