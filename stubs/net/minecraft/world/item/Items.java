// Stand-in for Minecraft's Items (the host is not available here): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    private Items() {
    }

    public static final Item AIR = register("air", new Item.Properties());
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().stacksTo(1));
    public static final Item BOW = register("bow", new Item.Properties().stacksTo(1));
    public static final Item CROSSBOW = register("crossbow", new Item.Properties().stacksTo(1));
    public static final Item TRIDENT = register("trident", new Item.Properties().stacksTo(1));
    public static final Item STONE = register("stone", new Item.Properties());

    private static Item register(String name, Item.Properties props) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(props.setId(key)));
    }
}
