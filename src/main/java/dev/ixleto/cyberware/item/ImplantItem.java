package dev.ixleto.cyberware.item;

import dev.ixleto.cyberware.CyberwareCommands;
import dev.ixleto.cyberware.implant.ImplantSlot;
import dev.ixleto.cyberware.implant.ImplantStats;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * A piece of cyberware. Each stack carries its tier as an {@link ImplantTier}
 * data component; price, name colour and description stats depend on it.
 *
 * <p>The item describes the implant ({@link #implantName}, {@link #slot},
 * {@link #capacity}, {@link #price}, {@link #bonuses}); it cannot be used
 * directly, only installed by a ripperdoc ({@link #use}).
 */
public class ImplantItem extends Item {
    /** A fixed attribute modifier the implant grants. */
    public record Bonus(Holder<Attribute> attribute, double amount, AttributeModifier.Operation operation) {}

    private final String name;
    private final ImplantSlot slot;
    private final int capacity;
    private final int descLines;
    private final int price;
    private final List<Bonus> bonuses;
    // Lowest tier this implant is offered at.
    private int minTier = ImplantTier.MIN;

    public ImplantItem(Properties properties, String name, ImplantSlot slot,
                       int capacity, int descLines, int price, List<Bonus> bonuses) {
        super(properties);
        this.name = name;
        this.slot = slot;
        this.capacity = capacity;
        this.descLines = descLines;
        this.price = price;
        // The copy keeps later changes to the caller's list out of the item, and List.copyOf
        // rejects null bonuses.
        this.bonuses = List.copyOf(bonuses);
    }

    /** Sets the lowest tier; returns this for chaining. */
    public ImplantItem minTier(int tier) {
        // Clamped to 1..5, so a bad value here can never index past the tier tables.
        this.minTier = ImplantTier.clamp(tier);
        return this;
    }

    public int minTier() {
        return minTier;
    }

    /**
     * Result is never below minTier and never above MAX: with minTier 3, tier 1 gives 3 and tier 9
     * gives 5.
     */
    public int clampTier(int tier) {
        return Math.max(minTier, ImplantTier.clamp(tier));
    }

    public String implantName() {
        return this.name;
    }

    public ImplantSlot slot() {
        return this.slot;
    }

    public int capacity() {
        return this.capacity;
    }

    /** Full-tier base price in eddies. */
    public int price() {
        return this.price;
    }

    /** Price of one piece at a tier: base times the tier multiplier, rounded
     *  to the nearest 10. The top tier is the base price itself. */
    public int price(int tier) {
        int t = clampTier(tier);
        // The top tier skips rounding so the exact base survives: 118681 stays 118681 instead of
        // becoming 118680.
        return t == ImplantTier.MAX
                ? this.price
                : Math.round(this.price * ImplantTier.priceMult(t) / 10f) * 10;
    }

    /** Cost of raising a piece from {@code fromTier} to the next tier: the
     *  price difference times the upgrade fee, rounded to the nearest 10. */
    public int upgradeCost(int fromTier) {
        // At the top tier "to" clamps back to MAX, so the difference and the cost are 0. A
        // fromTier below minTier is lifted too, inside price().
        int to = clampTier(fromTier + 1);
        // For example, base 31480 from tier 4: 31480 - 22040 = 9440, times 1.10 = 10384, rounded
        // to the nearest 10 = 10380.
        return Math.round(
                (price(to) - price(fromTier)) * ImplantTier.upgradeFee() / 10f) * 10;
    }

    /** Buyback for one piece at {@code tier}: a fifth of its price at that
     *  tier, rounded to whole eddies. */
    public int sellPrice(int tier) {
        // For example, base 31480 at the top tier sells for 6296. This is rounded to whole eddies,
        // not to tens.
        return Math.round(price(tier) * 0.2f);
    }

    /** Full-tier buyback price. */
    public int sellPrice() {
        return sellPrice(ImplantTier.MAX);
    }

    /** The implant's fixed stat rows, as modifiers on vanilla attributes. */
    public List<Bonus> bonuses() {
        return this.bonuses;
    }

    /** Display name at the full tier. */
    public Component displayName() {
        return displayName(ImplantTier.MAX);
    }

    /** Display name at a tier. The Tetratronic Rippler and the Raven Microcyber
     *  show a Mk number; everything else uses its plain name. */
    public Component displayName(int tier) {
        int t = clampTier(tier);
        // Matches on the registry name, so renaming one of these ids silently drops its Mk label.
        return switch (this.name) {
            case "tetratronic_rippler" ->
                    Component.translatable("item.cyberware." + this.name + ".mk", t);
            case "raven_microcyber" ->
                    // The Raven's Mk number runs two below the tier.
                    Component.translatable("item.cyberware." + this.name + ".mk", t - 2);
            default -> Component.translatable("item.cyberware." + this.name);
        };
    }

    /** Tier line for the tooltip: Roman numeral and tier name; the Sandevistan
     *  Apogee uses its own lang entry instead. */
    public Component tier(int tier) {
        // Identity check against the registered constant; this implant's tier line never changes
        // with the tier.
        if (this == ModItems.SANDEVISTAN_APOGEE) {
            return Component.translatable("item.cyberware." + this.name + ".tier");
        }
        int t = clampTier(tier);
        return Component.translatable("cyberware.tier.line",
                ImplantTier.roman(t), ImplantTier.name(t));
    }

    public Component tier() {
        return tier(ImplantTier.MAX);
    }

    /** Description lines with the tier's scaled stats substituted in. */
    public List<Component> descriptionLines(int tier) {
        // The args are computed once and shared by every line; each lang line picks the
        // placeholders it needs.
        Object[] args = ImplantStats.descArgs(this, clampTier(tier));
        List<Component> lines = new ArrayList<>();
        // Keys run .desc.1 to .desc.descLines. They must all exist in the lang file, and zero
        // lines gives an empty list.
        for (int i = 1; i <= descLines; i++) {
            lines.add(Component.translatable("item.cyberware." + this.name + ".desc." + i, args));
        }
        return lines;
    }

    /** Full-tier description lines. */
    public List<Component> descriptionLines() {
        return descriptionLines(ImplantTier.MAX);
    }

    @Override
    public Component getName(ItemStack stack) {
        // The stored tier is lifted to minTier, so the name, tooltip and prices all agree with
        // what can be sold.
        int tier = clampTier(ImplantTier.of(stack));
        // The mask strips the 0xFF alpha from the ARGB colour: 0xFFB8C4CC becomes 0xB8C4CC.
        return displayName(tier).copy().withColor(ImplantTier.color(tier) & 0xFFFFFF);
    }

    @Override
    public InteractionResult use(Level level, Player user, InteractionHand hand) {
        // Only the server sends the message, so the player sees it once. Both sides still return
        // FAIL.
        if (!level.isClientSide()) {
            user.sendSystemMessage(Component.translatable("cyberware.msg.ripper_only"));
        }
        return InteractionResult.FAIL;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                TooltipDisplay display, Consumer<Component> textConsumer, TooltipFlag flag) {
        // Uses the same clamped tier as getName so the colours and prices match the name.
        int tier = clampTier(ImplantTier.of(stack));
        textConsumer.accept(tier(tier).copy().withColor(ImplantTier.color(tier) & 0xFFFFFF));
        textConsumer.accept(Component.translatable(
                "cyberware.tooltip.slot", Component.translatable(this.slot.translationKey()))
                .withStyle(ChatFormatting.AQUA));
        textConsumer.accept(Component.translatable(
                "cyberware.tooltip.capacity", this.capacity).withStyle(ChatFormatting.AQUA));
        // Buy and sell price at the stack's tier.
        textConsumer.accept(Component.translatable(
                "cyberware.tooltip.price",
                CyberwareCommands.formatEddies(price(tier)))
                .withStyle(ChatFormatting.YELLOW));
        textConsumer.accept(Component.translatable(
                "cyberware.tooltip.sell_price",
                CyberwareCommands.formatEddies(sellPrice(tier)))
                .withStyle(ChatFormatting.DARK_GRAY));
        for (Component line : descriptionLines(tier)) {
            textConsumer.accept(line.copy().withStyle(ChatFormatting.GRAY));
        }
    }
}
