/*
 * Defines a shop NPC whose shop kind is kept as the Shop ordinal in synced data, so clients know
 * it, and saved by the shop's string id. Any number of vendors may exist. setShop also renames the
 * vendor after the shop's translation key. Using it sends a phrase, then sends the client a
 * payload with this entity's id and shop ordinal to open the shop screen. Static helpers spawn a
 * vendor facing a player or remove the nearest one.
 */
package dev.ixleto.cyberware.entity;

import dev.ixleto.cyberware.item.ModFoods;
import dev.ixleto.cyberware.network.FoodShopOpenPayload;

import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Food vendor. One mob type, the shop kind travels in synced data. Right
 * click opens the food shop screen.
 */
public class FoodVendor extends Songbird {

    private static final EntityDataAccessor<Integer> DATA_SHOP =
            SynchedEntityData.defineId(FoodVendor.class, EntityDataSerializers.INT);

    private static final int PHRASES = 3;

    public FoodVendor(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // The synced shop already holds its default 0 here, so the first name comes from whatever
        // Shop.byIndex(0) returns.
        updateName();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SHOP, 0);
    }

    public ModFoods.Shop shop() {
        return ModFoods.Shop.byIndex(entityData.get(DATA_SHOP));
    }

    public void setShop(ModFoods.Shop shop) {
        // The stored ordinal has to match what byIndex decodes in shop().
        entityData.set(DATA_SHOP, shop.ordinal());
        updateName();
    }

    private void updateName() {
        setCustomName(Component.translatable("entity.cyberware.vendor." + shop().id));
    }

    @Override
    protected AttachmentType<UUID> uniqueSlot() {
        // Returning null opts this type out of the single-instance slot the fixer uses.
        return null; // many allowed
    }

    @Override
    protected void onUse(ServerPlayer player) {
        String shop = shop().id;
        // Picks a phrase from 1 to 3 for this shop's id.
        int phrase = 1 + random.nextInt(PHRASES);
        player.sendSystemMessage(Component.translatable("cyberware.ripper.say",
                getDisplayName(),
                Component.translatable("cyberware.vendor." + shop + ".phrase." + phrase)));
        // The client receives the entity id and the shop ordinal, not the string id.
        ServerPlayNetworking.send(player,
                new FoodShopOpenPayload(getId(), shop().ordinal()));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Saved by string id rather than ordinal, so saves don't depend on the order the shops are
        // declared in.
        output.putString("Shop", shop().id);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key reads as NOODLE's id, and an id that byId doesn't know also falls back to
        // NOODLE below.
        ModFoods.Shop shop = ModFoods.Shop.byId(
                input.getStringOr("Shop", ModFoods.Shop.NOODLE.id));
        setShop(shop != null ? shop : ModFoods.Shop.NOODLE);
    }

    /** Spawns a vendor of the given shop, facing the player. */
    public static FoodVendor spawn(ServerPlayer player, ModFoods.Shop shop) {
        ServerLevel level = player.level();
        FoodVendor vendor = ModEntities.FOOD_VENDOR.create(level, EntitySpawnReason.COMMAND);
        if (vendor == null) {
            return null;
        }
        // The shop is set before addFreshEntity, so the vendor enters the world already named.
        vendor.setShop(shop);
        float yaw = player.getYRot() + 180f;
        vendor.snapTo(player.getX(), player.getY(), player.getZ(), yaw, 0f);
        vendor.setYHeadRot(yaw);
        vendor.setYBodyRot(yaw);
        level.addFreshEntity(vendor);
        return vendor;
    }

    /** Removes the nearest vendor within 5 blocks, if any. */
    public static FoodVendor removeNearest(ServerPlayer player) {
        FoodVendor nearest = null;
        // The search box reaches 5 blocks past the player's own box on each axis.
        for (FoodVendor vendor : player.level().getEntitiesOfClass(FoodVendor.class,
                player.getBoundingBox().inflate(5.0))) {
            // The strict less-than keeps the first vendor found when two are the same distance
            // away.
            if (nearest == null || vendor.distanceTo(player) < nearest.distanceTo(player)) {
                nearest = vendor;
            }
        }
        if (nearest != null) {
            nearest.discard();
        }
        // Returns the discarded vendor, or null when none was in range.
        return nearest;
    }
}
