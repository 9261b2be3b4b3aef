// Stand-in for Minecraft's TagKey (the host is not available here): only what the mod calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.util.Set;

/** A named set of registry keys (the stand-in's tags are fixed lists). */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location, Set<ResourceKey<T>> members) {

    public boolean contains(ResourceKey<T> key) {
        return members.contains(key);
    }
}
