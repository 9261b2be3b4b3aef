/*
 * Registers the single parcel item when the class loads and builds contract parcels that carry a
 * token in custom data. create sets translated name and lore from the contract type and stores the
 * token plus a delivery flag; token reads it back, returning 0 for any other item. Delivery
 * parcels can be opened once with right-click: on the server an opened flag is written into custom
 * data, a random contents line is sent to chat and a sound plays.
 */
package dev.ixleto.cyberware.item;

import dev.ixleto.cyberware.CpSounds;
import dev.ixleto.cyberware.Cyberware;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;

/**
 * Посылка фиксера для контрактов. Посылку доставки можно один раз открыть ПКМ —
 * в чат приходит случайное содержимое.
 */
public class GigParcelItem extends Item {

    public static final ResourceKey<Item> KEY = ResourceKey.create(Registries.ITEM, Cyberware.id("gig_parcel"));
    public static final GigParcelItem ITEM = Registry.register(BuiltInRegistries.ITEM, KEY,
            new GigParcelItem(new Item.Properties().stacksTo(1).setId(KEY)));

    /** Число вариантов содержимого посылки. */
    private static final int CONTENTS = 4;

    public GigParcelItem(Item.Properties properties) {
        super(properties);
    }

    public static void init() {
        // Зацепит загрузка класса — регистрация предмета выше.
    }

    /** Посылка контракта; открывать можно только тип delivery. */
    public static ItemStack create(String type, int variant, String spot, long token) {
        // The name key comes from type and variant, so type "delivery" with variant 2 uses
        // item.cyberware.gig_parcel.delivery.2; spot fills the lore's destination line.
        ItemStack stack = new ItemStack(ITEM);
        stack.set(DataComponents.ITEM_NAME,
                Component.translatable("item.cyberware.gig_parcel." + type + "." + variant));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.translatable("item.cyberware.gig_parcel.from"),
                Component.translatable("item.cyberware.gig_parcel." + type + ".to", spot))));
        CompoundTag tag = new CompoundTag();
        tag.putLong("token", token);
        // Only the exact type "delivery" makes the parcel openable.
        tag.putBoolean("delivery", "delivery".equals(type));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static long token(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Non-parcel items, missing custom data and a missing key all give 0, so a parcel created
        // with token 0 reads the same as no token.
        return stack.is(ITEM) && data != null ? data.copyTag().getLongOr("token", 0) : 0;
    }

    public static boolean opened(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Unlike token, this does not check the item type.
        return data != null && data.copyTag().getBooleanOr("opened", false);
    }

    @Override
    public InteractionResult use(Level level, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Открывать можно только посылки доставки.
        if (data == null || !data.copyTag().getBooleanOr("delivery", false)) {
            return InteractionResult.PASS;
        }
        // Opening changes item data and picks the contents, so it is done only on the server.
        if (!level.isClientSide()) {
            if (opened(stack)) {
                user.sendSystemMessage(Component.translatable("cyberware.gig.parcel.already"));
            } else {
                // copyTag returns a copy, so the edited tag must be set back onto the stack for
                // the opened flag to stick.
                CompoundTag tag = data.copyTag();
                tag.putBoolean("opened", true);
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                // pick falls in 1..CONTENTS, i.e. keys cyberware.gig.parcel.contents.1 to .4.
                int pick = 1 + level.getRandom().nextInt(CONTENTS);
                user.sendSystemMessage(Component.translatable("cyberware.gig.parcel.opened",
                        Component.translatable("cyberware.gig.parcel.contents." + pick)));
                // A null player argument plays the sound to everyone nearby, the opener included.
                level.playSound(null, user.blockPosition(), CpSounds.PARCEL_OPEN,
                        user.getSoundSource(), 1F, 1F);
            }
        }
        // SUCCESS is returned on the client too, and for a parcel that was already opened.
        return InteractionResult.SUCCESS;
    }
}
