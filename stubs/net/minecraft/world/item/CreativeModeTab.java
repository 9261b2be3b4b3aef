// Stand-in for Minecraft's CreativeModeTab (the host is not available here): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** A creative tab: title, icon and the items its generator lists. */
public class CreativeModeTab {
    /**
     * Runs its generator again on each request, always without permissions, where the game caches
     * the list.
     */
    private final Component displayName;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;

    public CreativeModeTab(Component displayName, Supplier<ItemStack> icon, DisplayItemsGenerator generator) {
        this.displayName = displayName;
        this.icon = icon;
        this.generator = generator;
    }

    public Component getDisplayName() {
        return displayName;
    }

    /** The tab's items, from its generator. */
    public List<ItemStack> getDisplayItems() {
        // Duplicate stacks and stacks of any count are accepted here; the game's builder throws on
        // both.
        List<ItemStack> out = new ArrayList<>();
        generator.accept(new ItemDisplayParameters(false), new Output() {
            @Override public void accept(ItemStack stack) { out.add(stack); }
        });
        return out;
    }

    public record ItemDisplayParameters(boolean hasPermissions) {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }

    public static class Builder {
        private Component title = Component.empty();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator generator = (p, o) -> { };

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(title, icon, generator);
        }
    }
}
