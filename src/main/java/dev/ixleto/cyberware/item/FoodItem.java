/*
 * An item that carries a food's name key, kind, price and nutrition and turns them into a
 * five-line tooltip. Translation keys are derived from the name and the lowercased kind, so every
 * name needs item.cyberware.<name> and item.cyberware.<name>.desc entries, and every kind needs
 * cyberware.food.kind.* and cyberware.food.effect.* entries. Nutrition is shown as hunger cells
 * via hungerCells and formatCells.
 */
package dev.ixleto.cyberware.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Еда и напитки города: тип, цена и сытость, показываемые в подсказке.
 */
public class FoodItem extends Item {

    public enum Kind {
        /** Обычная еда. */
        FOOD,
        /** Безалкогольный напиток. */
        DRINK,
        /** Алкоголь. */
        ALCOHOL;

        /** Локализованное имя типа для тултипа. */
        public Component displayName() {
            // ROOT locale keeps the lowercased keys the same on every system locale; ALCOHOL
            // becomes cyberware.food.kind.alcohol.
            return Component.translatable("cyberware.food.kind." + this.name().toLowerCase(java.util.Locale.ROOT));
        }
    }

    private final String name;
    private final Kind kind;
    private final int price;
    private final int nutrition;

    public FoodItem(Item.Properties properties, String name, Kind kind, int price, int nutrition) {
        super(properties);
        this.name = name;
        this.kind = kind;
        this.price = price;
        this.nutrition = nutrition;
    }

    public String foodName() {
        return name;
    }

    public Kind kind() {
        return kind;
    }

    public int price() {
        return price;
    }

    /** Сытость в ячейках голода (2 единицы = 1 ячейка). */
    public float hungerCells() {
        // Float division keeps half cells: nutrition 5 gives 2.5.
        return nutrition / 2F;
    }

    /** Локализованное название предмета. */
    public Component displayName() {
        return Component.translatable("item.cyberware." + name);
    }

    /** Краткий эффект строкой — по типу. */
    public Component effectLine() {
        return Component.translatable(
                "cyberware.food.effect." + kind.name().toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * Lines are added in a fixed order: kind, hunger, effect, price, description.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
                                java.util.function.Consumer<Component> lines, TooltipFlag flag) {
        // Тип: еда / напиток / алкоголь
        lines.accept(kind.displayName().copy().withStyle(net.minecraft.ChatFormatting.GRAY));
        // Сколько ячеек голода
        lines.accept(Component.translatable(
                        "cyberware.food.hunger", formatCells(hungerCells()))
                .withStyle(net.minecraft.ChatFormatting.GOLD));
        // Краткий эффект
        lines.accept(effectLine().copy().withStyle(kind == Kind.ALCOHOL
                ? net.minecraft.ChatFormatting.RED : net.minecraft.ChatFormatting.AQUA));
        // Цена
        lines.accept(Component.translatable(
                        "cyberware.tooltip.price", dev.ixleto.cyberware.CyberwareCommands.formatEddies(price))
                .withStyle(net.minecraft.ChatFormatting.YELLOW));
        // Описание предмета
        lines.accept(Component.translatable(
                "item.cyberware." + name + ".desc").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
    }

    /** «0.5» или «3» — без хвостовых нулей. */
    public static String formatCells(float cells) {
        // Whole values drop the fraction through an int cast: 3.0 becomes "3", while 2.5 stays
        // "2.5".
        return cells == Math.floor(cells) ? String.valueOf((int) cells) : String.valueOf(cells);
    }
}
