/*
 * Registers one stack-of-one display item per arm implant and returns display stacks by type
 * number. Index 0 in NAMES is null and gets no item, so type numbers start at 1 and follow the
 * order of NAMES. init must run before stack or isVisual; until then every ITEMS entry is null,
 * and isVisual returns false.
 */
package dev.ixleto.cyberware.item;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Визуальные предметы рук-имплантов, используются только для отображения.
 */
public final class ArmVisuals {

    private static final String[] NAMES = {null, "arm_gorilla", "arm_mantis", "arm_monowire", "arm_launcher"};

    private static final Item[] ITEMS = new Item[NAMES.length];
    private static final ItemStack[] STACKS = new ItemStack[NAMES.length];

    private ArmVisuals() {
    }

    public static void init() {
        for (int type = 1; type < NAMES.length; type++) {
            ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Cyberware.id(NAMES[type]));
            ITEMS[type] = Registry.register(BuiltInRegistries.ITEM, key,
                    new Item(new Item.Properties().stacksTo(1).setId(key)));
        }
    }

    /** Является ли стек визуальным предметом руки. */
    public static boolean isVisual(ItemStack stack) {
        for (int type = 1; type < ITEMS.length; type++) {
            if (ITEMS[type] != null && stack.is(ITEMS[type])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each type's stack is built on first request and the same instance is returned after that, so
     * a change made by one caller is seen by all.
     */
    public static ItemStack stack(int type) {
        if (STACKS[type] == null) {
            STACKS[type] = new ItemStack(ITEMS[type]);
        }
        return STACKS[type];
    }
}
