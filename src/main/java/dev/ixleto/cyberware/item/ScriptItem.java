/*
 * Holds one script disk's fixed stats and turns them into tooltip text: the category label in its
 * color, RAM cost, upload time in seconds, price in eddies, a run of numbered description lines
 * and a closing hint. Derived values such as the sell price, the upload seconds string and the
 * icon path are computed from the stored fields on each call rather than cached. The nested
 * category enum supplies both the tooltip color and the translation key of its label.
 */
package dev.ixleto.cyberware.item;

import dev.ixleto.cyberware.CyberwareCommands;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A script disk item: carries the script's name, category, RAM cost, upload time and price.
 */
public class ScriptItem extends Item {

    private final String name;
    private final Category category;
    private final int ram;
    /**
     * Stored in game ticks at 20 per second; uploadSeconds converts back for display.
     */
    private final int uploadTicks;
    /**
     * How many numbered description translation keys exist for this script.
     */
    private final int descLines;
    private final int price;

    public enum Category {
        /**
         * Colors are ARGB with a fully opaque alpha byte, which the tooltip strips before use.
         */
        COMBAT(0xFFFF4D5E), CONTROL(0xFFFFB020), COVERT(0xFF2FE6F5), ULTIMATE(0xFFC05CFF);

        public final int color;

        Category(int color) {
            this.color = color;
        }

        public String id() {
            // Locale.ROOT keeps the lowercased key independent of the default locale, so COVERT
            // always yields covert.
            return name().toLowerCase(java.util.Locale.ROOT);
        }

        public Component displayName() {
            return Component.translatable("cyberware.script.category." + id());
        }
    }

    /**
     * Stores every value as given, with no range checks; ModScripts passes the upload time already
     * converted to ticks.
     */
    public ScriptItem(Item.Properties properties, String name, Category category,
                      int ram, int uploadTicks, int descLines, int price) {
        super(properties);
        this.name = name;
        this.category = category;
        this.ram = ram;
        this.uploadTicks = uploadTicks;
        this.descLines = descLines;
        this.price = price;
    }

    public String scriptName() {
        return name;
    }

    public Category category() {
        return category;
    }

    public int ram() {
        return ram;
    }

    public int uploadTicks() {
        return uploadTicks;
    }

    public int price() {
        return price;
    }

    public int sellPrice() {
        // Twenty percent of the price, rounded to the nearest whole: 18450 gives 3690 and 9310
        // gives 1862.
        return Math.round(price * 0.20f);
    }

    /** Resource path of the script's icon texture. */
    public String iconTexture() {
        return "textures/item/" + name + ".png";
    }

    public Component displayName() {
        return Component.translatable("item.cyberware." + name);
    }

    /** Translation keys item.cyberware.<name>.desc.1..N. */
    public java.util.List<Component> descriptionLines() {
        java.util.List<Component> lines = new java.util.ArrayList<>();
        // Counts from 1 through descLines inclusive, so a count of zero or less yields an empty
        // list.
        for (int i = 1; i <= descLines; i++) {
            lines.add(Component.translatable("item.cyberware." + name + ".desc." + i));
        }
        return lines;
    }

    public String uploadSeconds() {
        // Locale.ROOT forces a dot as decimal separator; 30 ticks prints 1.5 and 6 ticks prints
        // 0.3.
        return String.format(java.util.Locale.ROOT, "%.1f", uploadTicks / 20.0);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> textConsumer, TooltipFlag flag) {
        // Tooltip lines are emitted in a fixed order: category, RAM, upload time, price,
        // description lines, then the hint.
        textConsumer.accept(category.displayName().copy()
                .withStyle(s -> s.withColor(TextColor.fromRgb(category.color & 0xFFFFFF))));
        textConsumer.accept(Component.translatable("cyberware.script.ram", ram).withStyle(ChatFormatting.AQUA));
        textConsumer.accept(Component.translatable("cyberware.script.upload", uploadSeconds()).withStyle(ChatFormatting.AQUA));
        textConsumer.accept(Component.translatable("cyberware.tooltip.price",
                CyberwareCommands.formatEddies(price)).withStyle(ChatFormatting.YELLOW));
        for (Component line : descriptionLines()) {
            textConsumer.accept(line.copy().withStyle(ChatFormatting.GRAY));
        }
        textConsumer.accept(Component.translatable("cyberware.script.hint").withStyle(ChatFormatting.DARK_GRAY));
    }
}
