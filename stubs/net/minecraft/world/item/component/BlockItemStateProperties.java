// Stand-in for Minecraft's BlockItemStateProperties (the host is not available here): only what the mod calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.LinkedHashMap;
import java.util.Map;

/** Block state property values an item places its block with (by property name). */
public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());
    public static final Codec<BlockItemStateProperties> CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.STRING).xmap(BlockItemStateProperties::new, BlockItemStateProperties::properties);

    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, T value) {
        Map<String, String> m = new LinkedHashMap<>(properties);
        m.put(property.getName(), property.getName(value));
        return new BlockItemStateProperties(Map.copyOf(m));
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    /** The state with these values applied to the properties it has. */
    public BlockState apply(BlockState state) {
        for (Property<?> p : state.getProperties()) {
            String v = properties.get(p.getName());
            if (v != null) state = state.setValueByName(p, v);
        }
        return state;
    }
}
