// Stand-in for Minecraft's Items (the host is not available here): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import java.util.List;

public final class Items {
    private Items() {
    }

    public static final Item AIR = register("air", new Item.Properties());
    // in the main hand: +5 attack damage, -2.4 attack speed (a player hits for 6 at 1.6 a second)
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().stacksTo(1)
            .component(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(
                    mainHand(Attributes.ATTACK_DAMAGE, "base_attack_damage", 5.0),
                    mainHand(Attributes.ATTACK_SPEED, "base_attack_speed", -2.4)))));
    public static final Item BOW = drawn("bow");
    public static final Item CROSSBOW = drawn("crossbow");
    public static final Item TRIDENT = drawn("trident");
    /**
     * A plain item here, where Minecraft's stone is a block item.
     */
    public static final Item STONE = register("stone", new Item.Properties());

    private static Item register(String name, Item.Properties props) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(props.setId(key)));
    }

    private static ItemAttributeModifiers.Entry mainHand(Holder<Attribute> attribute, String id, double amount) {
        return new ItemAttributeModifiers.Entry(attribute, new AttributeModifier(Identifier.withDefaultNamespace(id), amount,
                AttributeModifier.Operation.ADD_VALUE), EquipmentSlot.MAINHAND);
    }

    /** A weapon that is drawn while the use key is held (bow, crossbow, trident). */
    private static Item drawn(String name) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().stacksTo(1).setId(key)) {
            @Override
            public InteractionResult use(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
                    net.minecraft.world.InteractionHand hand) {
                // Starts drawing with no ammunition check, where a survival player's bow in
                // Minecraft fails without arrows.
                player.startUsingItem(hand);
                return InteractionResult.CONSUME;
            }

            @Override
            public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) {
                // A crossbow in Minecraft lasts its charge time plus 3 ticks instead.
                return 72000; // held until released
            }
        });
    }
}
