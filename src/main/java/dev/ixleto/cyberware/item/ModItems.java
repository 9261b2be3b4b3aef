/*
 * Registers every implant item and builds the mod's creative tab. Each implant constant calls
 * implant, which registers a single-stacking item with its rarity, slot, capacity, price and fixed
 * attribute bonuses, then records it in an ordered name-keyed map. initialize must run in a set
 * order: loading the class registers the items, ImplantTier.init then registers the tier
 * component, ImplantStats.applyMinTiers sets each implant's lowest tier, and only then is the tab
 * registered. The tab's item list is computed when it is populated, so it emits one tier-stamped
 * stack for each tier from an implant's minimum up to the top.
 */
package dev.ixleto.cyberware.item;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.block.ModBlocks;
import dev.ixleto.cyberware.implant.ImplantSlot;
import dev.ixleto.cyberware.implant.ImplantStats;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

/**
 * The cyberware item catalogue: one {@link ImplantItem} per implant, plus the
 * creative tab that lists every implant tier, the scripts, the foods and the
 * mod's blocks.
 *
 * <p>Each implant is a single item id with its tier stored on the stack
 * ({@link ImplantTier}).
 */
public final class ModItems {
    /** A flat bonus on an attribute. */
    private static ImplantItem.Bonus add(Holder<Attribute> attribute, double amount) {
        // ADD_VALUE adds the amount directly, so add(ARMOR, 2) raises armor by two points.
        return new ImplantItem.Bonus(attribute, amount, AttributeModifier.Operation.ADD_VALUE);
    }

    /** A bonus multiplying the attribute's base value. */
    private static ImplantItem.Bonus mult(Holder<Attribute> attribute, double amount) {
        // ADD_MULTIPLIED_BASE adds amount times the base value: Jenkins Tendons' 0.15 on a
        // player's base movement speed of 0.1 adds 0.015.
        return new ImplantItem.Bonus(attribute, amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    /**
     * Declared above the implant constants because implant writes to it during static
     * initialization. Its insertion order drives both all() and the order of the creative tab.
     */
    private static final Map<String, ImplantItem> IMPLANTS = new LinkedHashMap<>();

    // descLines = how many .desc.N entries the lang file carries for the implant.
    public static final ImplantItem SANDEVISTAN_APOGEE = implant(
            "sandevistan_apogee", ImplantSlot.OPERATING_SYSTEM, 44, 11, Rarity.EPIC, 118681);
    /**
     * The arguments are capacity, description line count, rarity and full-tier price.
     * ImplantItem.price(tier) scales that price; at tier 1 it is 96470 × 0.20 = 19294, which
     * rounds to the nearest ten as 19290.
     */
    public static final ImplantItem TETRATRONIC_RIPPLER = implant(
            "tetratronic_rippler", ImplantSlot.OPERATING_SYSTEM, 16, 6, Rarity.EPIC, 96470);
    public static final ImplantItem NETWATCH_NETDRIVER = implant(
            "netwatch_netdriver", ImplantSlot.OPERATING_SYSTEM, 25, 6, Rarity.EPIC, 109350);
    /**
     * The display name shows a Mk number two below the stack's tier, so a tier 5 piece reads Mk 3.
     */
    public static final ImplantItem RAVEN_MICROCYBER = implant(
            "raven_microcyber", ImplantSlot.OPERATING_SYSTEM, 20, 6, Rarity.EPIC, 101820);

    /**
     * Declaration order is not grouped by slot: this NERVOUS implant sits away from the other two,
     * and the creative tab follows declaration order.
     */
    public static final ImplantItem REFLEX_REGULATOR = implant(
            "reflex_regulator", ImplantSlot.NERVOUS, 5, 2, Rarity.RARE, 31480);
    public static final ImplantItem NEWTON_MODULE = implant(
            "newton_module", ImplantSlot.LOBE, 12, 2, Rarity.RARE, 52340);

    public static final ImplantItem GORILLA_ARMS = implant(
            "gorilla_arms", ImplantSlot.ARMS, 12, 4, Rarity.UNCOMMON, 68240);
    public static final ImplantItem MANTIS_BLADES = implant(
            "mantis_blades", ImplantSlot.ARMS, 14, 4, Rarity.RARE, 74910);
    public static final ImplantItem MONOWIRE = implant(
            "monowire", ImplantSlot.ARMS, 12, 4, Rarity.RARE, 66575);
    public static final ImplantItem PROJECTILE_LAUNCH_SYSTEM = implant(
            "projectile_launch_system", ImplantSlot.ARMS, 14, 3, Rarity.RARE, 72130);

    /**
     * Trailing bonuses are varargs; implants that pass none get an empty bonus list.
     */
    public static final ImplantItem BIONIC_JOINTS = implant(
            "bionic_joints", ImplantSlot.SKELETON, 6, 1, Rarity.COMMON, 27930,
            add(Attributes.ARMOR, 2));
    public static final ImplantItem EPIMORPHIC_SKELETON = implant(
            "epimorphic_skeleton", ImplantSlot.SKELETON, 16, 2, Rarity.RARE, 96380,
            add(Attributes.ARMOR, 3), add(Attributes.MAX_HEALTH, 4));
    /**
     * The knockback resistance bonus is added flat, as a fraction of full resistance.
     */
    public static final ImplantItem TITANIUM_BONES = implant(
            "titanium_bones", ImplantSlot.SKELETON, 2, 2, Rarity.COMMON, 21370,
            add(Attributes.ARMOR, 1), add(Attributes.KNOCKBACK_RESISTANCE, 0.2));

    public static final ImplantItem ADRENALINE_CONVERTER = implant(
            "adrenaline_converter", ImplantSlot.NERVOUS, 8, 2, Rarity.UNCOMMON, 18640);
    public static final ImplantItem KERENZIKOV = implant(
            "kerenzikov", ImplantSlot.NERVOUS, 15, 2, Rarity.RARE, 34260);

    public static final ImplantItem SUBDERMAL_ARMOR = implant(
            "subdermal_armor", ImplantSlot.SKIN, 3, 1, Rarity.COMMON, 23820,
            add(Attributes.ARMOR, 2));
    public static final ImplantItem OPTICAL_CAMO = implant(
            "optical_camo", ImplantSlot.SKIN, 25, 3, Rarity.EPIC, 56790,
            add(Attributes.ARMOR, 2));

    public static final ImplantItem REINFORCED_TENDONS = implant(
            "reinforced_tendons", ImplantSlot.LEGS, 8, 1, Rarity.UNCOMMON, 41650,
            add(Attributes.JUMP_STRENGTH, 0.12));
    /**
     * A single implant can carry bonuses on different attributes; this one raises safe fall
     * distance by six blocks and adds armor.
     */
    public static final ImplantItem FORTIFIED_ANKLES = implant(
            "fortified_ankles", ImplantSlot.LEGS, 8, 2, Rarity.UNCOMMON, 28740,
            add(Attributes.SAFE_FALL_DISTANCE, 6), add(Attributes.ARMOR, 2));
    /**
     * The only multiplicative bonus in the catalogue; every other bonus uses add.
     */
    public static final ImplantItem JENKINS_TENDONS = implant(
            "jenkins_tendons", ImplantSlot.LEGS, 7, 1, Rarity.UNCOMMON, 19450,
            mult(Attributes.MOVEMENT_SPEED, 0.15));
    public static final ImplantItem LYNX_PAWS = implant(
            "lynx_paws", ImplantSlot.LEGS, 6, 1, Rarity.COMMON, 16930,
            add(Attributes.SNEAKING_SPEED, 0.25));

    public static final ImplantItem BIOMONITOR = implant(
            "biomonitor", ImplantSlot.CIRCULATORY, 12, 2, Rarity.UNCOMMON, 45120);
    public static final ImplantItem SECOND_HEART = implant(
            "second_heart", ImplantSlot.CIRCULATORY, 22, 3, Rarity.EPIC, 77860);
    public static final ImplantItem HEAL_ON_KILL = implant(
            "heal_on_kill", ImplantSlot.CIRCULATORY, 10, 1, Rarity.UNCOMMON, 32115);
    public static final ImplantItem KIROSHI_CLAIRVOYANT = implant(
            "kiroshi_clairvoyant", ImplantSlot.FACE, 20, 1, Rarity.RARE, 36590);

    /** The creative tab every cyberware item lists under. Its title is the lang key creativeTab.cyberware. */
    public static final ResourceKey<CreativeModeTab> CYBERWARE_TAB_KEY = ResourceKey.create(
            BuiltInRegistries.CREATIVE_MODE_TAB.key(), Cyberware.id("cyberware"));

    /**
     * Built during class loading but registered only in initialize. The icon supplier can
     * reference SANDEVISTAN_APOGEE because that field is declared, and so already assigned, above
     * this one.
     */
    public static final CreativeModeTab CYBERWARE_TAB = FabricCreativeModeTab.builder()
            .icon(() -> new ItemStack(SANDEVISTAN_APOGEE))
            .title(Component.translatable("creativeTab.cyberware"))
            .displayItems((params, output) -> {
                // Every tier each implant is offered at, from its minTier up.
                for (ImplantItem item : IMPLANTS.values()) {
                    // An implant with minTier 3 yields tiers 3, 4 and 5, which is three stacks;
                    // one left at the default minimum yields all five.
                    for (int tier = item.minTier(); tier <= ImplantTier.MAX; tier++) {
                        output.accept(ImplantTier.stack(item, tier));
                    }
                }
                for (ScriptItem script : ModScripts.all()) {
                    output.accept(script);
                }
                for (FoodItem food : ModFoods.all()) {
                    output.accept(food);
                }
                // Block items follow the implants, scripts and foods, so they appear last in the
                // tab.
                output.accept(ModBlocks.RIPPERDOC_CHAIR_ITEM);
                output.accept(ModBlocks.AUTOFIXER_TERMINAL_ITEM);
                // Access points, levels 1 to 3.
                for (int level = 1; level <= 3; level++) {
                    // One entry for each of the three access point levels, in ascending order.
                    output.accept(ModBlocks.accessPoint(level));
                }
            })
            .build();

    private ModItems() {
    }

    /**
     * Registers an implant item. Implants don't stack.
     */
    private static ImplantItem implant(String name, ImplantSlot slot, int capacity, int descLines,
                                       Rarity rarity, int price, ImplantItem.Bonus... bonuses) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Cyberware.id(name));
        // stacksTo(1) keeps each tier-stamped piece as its own stack.
        Item.Properties props = new Item.Properties()
                .stacksTo(1)
                .rarity(rarity)
                .setId(key);
        // List.of copies the varargs array into a list that cannot be modified, and a null bonus
        // would be rejected here.
        ImplantItem item = new ImplantItem(props, name, slot, capacity, descLines, price, List.of(bonuses));
        Registry.register(BuiltInRegistries.ITEM, key, item);
        // A repeated name would replace the earlier map entry, so byName and the tab would see
        // only the later item.
        IMPLANTS.put(name, item);
        return item;
    }

    /**
     * Returns null for unknown names.
     */
    public static ImplantItem byName(String name) {
        return IMPLANTS.get(name);
    }

    public static Collection<ImplantItem> all() {
        // A live view in registration order, which is the same order the creative tab uses.
        return IMPLANTS.values();
    }

    /** Loads the class so the items above register, then registers the tier component and the creative tab. */
    public static void initialize() {
        // Registers the tier data component.
        ImplantTier.init();
        // Apply per-implant minimum tiers before the creative tab lists them.
        ImplantStats.applyMinTiers();
        // Registered last, after minimum tiers are set, so the tab lists only the tiers each
        // implant is offered at.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, CYBERWARE_TAB_KEY, CYBERWARE_TAB);
    }
}
