// Stand-in for Minecraft's Items (the host is not available here): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;

public final class Items {
    private Items() {
    }

    public static final Item AIR = register("air", new Item.Properties());
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().stacksTo(1));
    public static final Item BOW = drawn("bow");
    public static final Item CROSSBOW = drawn("crossbow");
    public static final Item TRIDENT = drawn("trident");
    public static final Item STONE = register("stone", new Item.Properties());

    private static Item register(String name, Item.Properties props) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(props.setId(key)));
    }

    /** A weapon that is drawn while the use key is held (bow, crossbow, trident). */
    private static Item drawn(String name) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().stacksTo(1).setId(key)) {
            @Override
            public InteractionResult use(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
                    net.minecraft.world.InteractionHand hand) {
                player.startUsingItem(hand);
                return InteractionResult.CONSUME;
            }

            @Override
            public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) {
                return 72000; // held until released
            }
        });
    }
}
