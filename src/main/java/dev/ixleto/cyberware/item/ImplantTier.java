package dev.ixleto.cyberware.item;

import com.mojang.serialization.Codec;

import dev.ixleto.cyberware.Cyberware;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * Implant tiers, 1 to 5.
 *
 * <p>Every implant stack stores its tier in the {@link #COMPONENT} data
 * component (persisted and synced). This class also holds the per-tier
 * multipliers for effect power, cooldown and price, and the tier colours and
 * labels.
 */
public final class ImplantTier {
    public static final int MIN = 1;
    public static final int MAX = 5;

    /**
     * Saved values outside 1..5 fail the codec. The VAR_INT sync has no range check, so of()
     * clamps on read.
     */
    public static final DataComponentType<Integer> COMPONENT = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            Cyberware.id("tier"),
            DataComponentType.<Integer>builder()
                    .persistent(Codec.intRange(MIN, MAX))
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
                    .build());

    // Price multiplier per tier, lowest first.
    private static final float[] PRICE = {0.20F, 0.33F, 0.50F, 0.70F, 1.00F};
    /** Upgrade cost multiplier on the price difference. */
    private static final float UPGRADE_FEE = 1.10F;

    /**
     * Static holder only.
     */
    private ImplantTier() {}

    public static void init() {
        // Touch-loads the class; COMPONENT registers in its static initializer.
    }

    public static int clamp(int tier) {
        return Mth.clamp(tier, MIN, MAX);
    }

    /** Effect multiplier: 0.5 at tier 1 up to 1.0 at tier 5. */
    public static float power(int tier) {
        // Each tier adds 0.125, so tier 3 gives 0.75.
        return 0.5F + 0.125F * (clamp(tier) - MIN);
    }

    /** Cooldown multiplier: 1.5 at tier 1 down to 1.0 at tier 5. */
    public static float cooldown(int tier) {
        // Each tier takes off 0.125, so tier 3 gives 1.25.
        return 1.5F - 0.125F * (clamp(tier) - MIN);
    }

    /** Price multiplier for a tier. */
    public static float priceMult(int tier) {
        // Indexed by tier - MIN, so PRICE needs exactly MAX - MIN + 1 entries.
        return PRICE[clamp(tier) - MIN];
    }

    /** Markup over the tier's price difference (10%). */
    public static float upgradeFee() {
        return UPGRADE_FEE;
    }

    /** Tier colour (ARGB) for tooltips and HUD. */
    public static int color(int tier) {
        // Alpha is always 0xFF here; text callers mask it off.
        return switch (clamp(tier)) {
            case 1 -> 0xFFB8C4CC; // gray
            case 2 -> 0xFF5CFF8A; // green
            case 3 -> 0xFF4FA8FF; // blue
            case 4 -> 0xFFC05CFF; // purple
            default -> 0xFFFFAA28; // orange
        };
    }

    /** Roman numeral for a tier. */
    public static String roman(int tier) {
        return switch (clamp(tier)) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            default -> "V";
        };
    }

    public static Component name(int tier) {
        // Needs lang keys cyberware.tier.1 through cyberware.tier.5.
        return Component.translatable("cyberware.tier." + clamp(tier));
    }

    /** Tier stored on a stack; the top tier when none is set. */
    public static int of(ItemStack stack) {
        // A stack with no component, such as a plain new ItemStack of the item, reads as tier 5.
        return clamp(stack.getOrDefault(COMPONENT, MAX));
    }

    /** A fresh piece stamped with a tier. */
    public static ItemStack stack(ImplantItem item, int tier) {
        ItemStack stack = new ItemStack(item);
        // Uses the item's clamp, so a stamped stack is never below that implant's minTier.
        stack.set(COMPONENT, item.clampTier(tier));
        return stack;
    }
}
