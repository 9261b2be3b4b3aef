// Stand-in for Minecraft's EntityTypeTags (the host is not available here): only the tags the mod reads.
package net.minecraft.tags;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;

public final class EntityTypeTags {
    /**
     * A fixed member list, while the game reads this tag's entities from data packs.
     */
    public static final TagKey<EntityType<?>> UNDEAD = new TagKey<>(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("undead"),
            Stream.of("zombie", "husk", "drowned", "zombie_villager", "zombified_piglin", "zoglin", "skeleton", "stray",
                    "wither_skeleton", "bogged", "skeleton_horse", "zombie_horse", "phantom", "wither")
                    .map(name -> ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name)))
                    .collect(Collectors.toUnmodifiableSet()));

    private EntityTypeTags() {
    }
}
