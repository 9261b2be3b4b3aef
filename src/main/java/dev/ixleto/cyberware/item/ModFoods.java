/*
 * Registers every food and drink item and sorts them into vendor menus. Each dish constant calls
 * food, which builds nutrition settings and a consumable whose status effect depends on the item's
 * kind. It then registers the item, stores it in a name-keyed ordered map and appends it to its
 * Shop's menu, so both the map and every menu follow the order the constants are declared in. All
 * of this runs in the static initializer, which init triggers by loading the class; byName, all
 * and the Shop lookups only see items after that.
 */
package dev.ixleto.cyberware.item;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.implant.FoodEffects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;

/**
 * Food and drink items, grouped into shops.
 *
 * <p>Each item applies an effect from {@link FoodEffects} when consumed:
 * food gives "nourished", drinks "hydrated", and alcohol "drunk" plus nausea.
 * Every item is registered through {@link #food}.
 */
public final class ModFoods {
    /**
     * The food vendors, each with its menu in registration order. Items are
     * added to a menu when registered ({@link #food}).
     */
    public enum Shop {
        /**
         * Constant order matters: byIndex picks vendors by position in values(), so reordering
         * these changes which shop an index lands on.
         */
        NOODLE("noodle"),
        BUNRAKU("bunraku"),
        DRINKS("drinks"),
        DINER("diner"),
        KABAYAN("kabayan");

        public final String id;
        /**
         * Filled only by food as each dish registers; menu() hands out this same list rather than
         * a copy.
         */
        final List<FoodItem> menu = new ArrayList<>();

        Shop(String id) {
            this.id = id;
        }

        public List<FoodItem> menu() {
            return this.menu;
        }

        /** The vendor keyed by {@code id}, or null. */
        public static Shop byId(String id) {
            // Linear scan over the five vendors; an unknown id falls through to null, so callers
            // must check for it.
            for (Shop shop : values()) {
                if (shop.id.equals(id)) {
                    return shop;
                }
            }
            return null;
        }

        /** The vendor at an index, wrapping around in both directions. */
        public static Shop byIndex(int index) {
            Shop[] all = values();
            // floorMod keeps the result in range for negatives: with five shops, index -1 gives 4
            // (KABAYAN) and index 7 gives 2 (DRINKS).
            return all[Math.floorMod(index, all.length)];
        }
    }

    /**
     * Must be declared above the dish constants, because static fields initialize in textual order
     * and food writes here; declared below, it would still be null when the first dish registers.
     * The LinkedHashMap keeps registration order for all(). A repeated name would replace the
     * earlier map entry, while the shop menu would keep both.
     */
    private static final Map<String, FoodItem> FOODS = new LinkedHashMap<>();

    /**
     * Arguments after the name: shop price, nutrition points, and saturation modifier; the price
     * and nutrition are also stored on the FoodItem itself.
     */
    public static final FoodItem TONKOTSU_RAMEN = food(Shop.NOODLE, "tonkotsu_ramen", FoodItem.Kind.FOOD, 45, 8, 0.8f);
    public static final FoodItem YAKISOBA = food(Shop.NOODLE, "yakisoba", FoodItem.Kind.FOOD, 38, 7, 0.6f);
    public static final FoodItem GYOZA = food(Shop.NOODLE, "gyoza", FoodItem.Kind.FOOD, 28, 5, 0.6f);
    public static final FoodItem TIANCHA = food(Shop.NOODLE, "tiancha", FoodItem.Kind.DRINK, 12, 1, 0.2f);
    public static final FoodItem NIGIRI = food(Shop.BUNRAKU, "nigiri", FoodItem.Kind.FOOD, 52, 6, 0.6f);
    public static final FoodItem ONIGIRI = food(Shop.BUNRAKU, "onigiri", FoodItem.Kind.FOOD, 18, 4, 0.5f);
    public static final FoodItem YAKITORI = food(Shop.BUNRAKU, "yakitori", FoodItem.Kind.FOOD, 32, 6, 0.7f);
    public static final FoodItem MEAT_DELIGHT = food(Shop.BUNRAKU, "meat_delight", FoodItem.Kind.FOOD, 24, 7, 0.6f);
    public static final FoodItem NICOLA = food(Shop.DRINKS, "nicola", FoodItem.Kind.DRINK, 10, 1, 0.2f);
    public static final FoodItem SPUNKY_MONKEY = food(Shop.DRINKS, "spunky_monkey", FoodItem.Kind.DRINK, 16, 1, 0.2f);
    public static final FoodItem MATAPANG_COFFEE = food(Shop.DRINKS, "matapang_coffee", FoodItem.Kind.DRINK, 14, 2, 0.2f);
    /**
     * Alcohol gets a smaller saturation modifier than the other drinks and is the only kind that
     * adds nausea.
     */
    public static final FoodItem BROSEPH_LAGER = food(Shop.DRINKS, "broseph_lager", FoodItem.Kind.ALCOHOL, 20, 1, 0.1f);

    public static final FoodItem CHILLI_HAWTDAWG = food(Shop.DINER, "chilli_hawtdawg", FoodItem.Kind.FOOD, 26, 6, 0.6f);
    public static final FoodItem HOLOBITES_PIE = food(Shop.DINER, "holobites_pie", FoodItem.Kind.FOOD, 18, 4, 0.4f);
    public static final FoodItem DAIRING_MILKSHAKE = food(Shop.DINER, "dairing_milkshake", FoodItem.Kind.DRINK, 22, 2, 0.3f);
    public static final FoodItem DINER_COFFEE = food(Shop.DINER, "diner_coffee", FoodItem.Kind.DRINK, 12, 1, 0.2f);

    public static final FoodItem CHICKEN_ADOBO = food(Shop.KABAYAN, "chicken_adobo", FoodItem.Kind.FOOD, 42, 8, 0.8f);
    public static final FoodItem LUMPIA = food(Shop.KABAYAN, "lumpia", FoodItem.Kind.FOOD, 24, 5, 0.5f);
    public static final FoodItem PANCIT = food(Shop.KABAYAN, "pancit", FoodItem.Kind.FOOD, 36, 7, 0.6f);
    public static final FoodItem CALAMANSI_JUICE = food(Shop.KABAYAN, "calamansi_juice", FoodItem.Kind.DRINK, 12, 1, 0.2f);

    /**
     * Holds only static registrations; no instances.
     */
    private ModFoods() {
    }

    /**
     * Registers a food item and adds it to its shop's menu. The effect on
     * consumption depends on {@code kind}; drinks and alcohol can be consumed
     * even when the player is not hungry.
     */
    private static FoodItem food(Shop shop, String name, FoodItem.Kind kind,
                                 int price, int nourishment, float saturation) {
        // The same key goes to setId and to the registry call, so the item's id and its registered
        // name agree.
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Cyberware.id(name));
        FoodProperties.Builder food = new FoodProperties.Builder()
                .nutrition(nourishment)
                .saturationModifier(saturation);
        // Both DRINK and ALCOHOL take this branch; only solid food requires the player to be
        // hungry.
        if (kind != FoodItem.Kind.FOOD) {
            // Drinks can be had on a full stomach.
            food.alwaysEdible();
        }
        // The switch expression lists every kind without a default, so a new Kind constant needs
        // its own case here.
        Consumable consumable = switch (kind) {
            case FOOD ->
                    Consumables.defaultFood().onConsume(new ApplyStatusEffectsConsumeEffect(
                            new MobEffectInstance(FoodEffects.NOURISHED, FoodEffects.DURATION))).build();
            case DRINK ->
                    Consumables.defaultDrink().onConsume(new ApplyStatusEffectsConsumeEffect(
                            new MobEffectInstance(FoodEffects.HYDRATED, FoodEffects.DURATION))).build();
            // Nausea runs 160 ticks, about eight seconds at 20 ticks per second, alongside the
            // drunk effect's own duration.
            case ALCOHOL ->
                    Consumables.defaultDrink().onConsume(new ApplyStatusEffectsConsumeEffect(List.of(
                            new MobEffectInstance(FoodEffects.DRUNK, FoodEffects.DRUNK_DURATION),
                            new MobEffectInstance(MobEffects.NAUSEA, 160))))
                            .build();
        };
        // The food properties and the consumable are attached together, so the eating or drinking
        // animation and the effect come from the chosen kind.
        Item.Properties props = new Item.Properties().food(food.build(), consumable).setId(key);
        FoodItem item = new FoodItem(props, name, kind, price, nourishment);
        Registry.register(BuiltInRegistries.ITEM, key, item);
        FOODS.put(name, item);
        // Appended after registration, so a shop's menu lists dishes in declaration order.
        shop.menu.add(item);
        return item;
    }

    /**
     * Returns null for a name that was never registered.
     */
    public static FoodItem byName(String name) {
        return FOODS.get(name);
    }

    /**
     * A live view of the map in registration order; it reflects later registrations and is not a
     * snapshot.
     */
    public static Collection<FoodItem> all() {
        return FOODS.values();
    }

    /** Touch-loads the class: the dish constants' statics register the items. */
    public static void init() {
    }
}
