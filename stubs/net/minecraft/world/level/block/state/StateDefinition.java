// Stand-in for Minecraft's StateDefinition (the host is not available here): only what the mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.state.properties.Property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** All the states of a block: one per combination of its properties' values. */
public class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final List<BlockState> states;

    StateDefinition(net.minecraft.world.level.block.Block owner, List<Property<?>> properties) {
        this.properties = List.copyOf(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        List<BlockState> all = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> c : combos) all.add(new BlockState(owner, c));
        for (BlockState s : all) s.link(all);
        this.states = List.copyOf(all);
    }

    public BlockState any() {
        return states.get(0);
    }

    public static class Builder<O, S> {
        private final net.minecraft.world.level.block.Block owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(net.minecraft.world.level.block.Block owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                // This stub refuses only a repeated property, while the game's builder also
                // rejects a property with fewer than two possible values or a name outside its
                // allowed pattern.
                if (properties.contains(p)) throw new IllegalArgumentException("Duplicate property " + p.getName());
                properties.add(p);
            }
            return this;
        }

        public StateDefinition<O, S> create() {
            return new StateDefinition<>(owner, properties);
        }
    }
}
