// Stand-in for Minecraft's Player (the host is not available here): only what the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

import java.util.UUID;

/** A player: name, inventory (the hands read it), abilities, food, item cooldowns. */
public abstract class Player extends Avatar {
    /**
     * Keeps inventory, abilities, food data and item cooldowns in plain fields; each tick counts
     * down cooldowns and picks up touched items.
     */
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private int score;

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.uuid = uuid;
        this.name = name;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.ATTACK_SPEED)
                .add(Attributes.ATTACK_KNOCKBACK).add(Attributes.LUCK).add(Attributes.BLOCK_INTERACTION_RANGE)
                .add(Attributes.ENTITY_INTERACTION_RANGE).add(Attributes.BLOCK_BREAK_SPEED).add(Attributes.SNEAKING_SPEED)
                .add(Attributes.FOLLOW_RANGE);
    }

    public String getScoreboardName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    /** Looking through a spyglass. */
    public boolean isScoping() {
        return isUsingItem() && net.minecraft.resources.Identifier.withDefaultNamespace("spyglass")
                .equals(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(getUseItem().getItem()));
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public Component getDisplayName() {
        return getCustomName() != null ? getCustomName() : getName();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    /**
     * Reads the instabuild ability here; in the game, a server player's creative mode comes from
     * its game mode.
     */
    public boolean isCreative() {
        return abilities.instabuild;
    }

    /** The client's own player answers true. */
    public boolean isLocalPlayer() {
        return false;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /**
     * Drops the message in this stub, whereas the game sends it to a server player's chat.
     */
    public void sendSystemMessage(Component message) {
    }

    public void sendOverlayMessage(Component message) {
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    @Override
    public boolean isPushable() {
        return !isSpectator();
    }

    @Override
    public boolean isPickable() {
        return !isSpectator() && !isRemoved();
    }

    // the hands read the inventory: main hand = selected hotbar slot, offhand = slot 40, armour = 36-39
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelectedItem();
            case OFFHAND -> inventory.getItem(Inventory.SLOT_OFFHAND);
            case FEET -> inventory.getItem(36);
            case LEGS -> inventory.getItem(37);
            case CHEST -> inventory.getItem(38);
            case HEAD -> inventory.getItem(39);
            default -> super.getItemBySlot(slot);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.getSelectedSlot(), stack);
            case OFFHAND -> inventory.setItem(Inventory.SLOT_OFFHAND, stack);
            case FEET -> inventory.setItem(36, stack);
            case LEGS -> inventory.setItem(37, stack);
            case CHEST -> inventory.setItem(38, stack);
            case HEAD -> inventory.setItem(39, stack);
            default -> super.setItemSlot(slot, stack);
        }
    }

    /** Throws the stack in front of the player as an item entity. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        // The includeThrowerName argument is ignored and the throw has no random wobble; the game
        // records the thrower when it is true.
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack.copy());
        item.setDeltaMovement(getLookAngle().scale(0.3));
        item.setPickUpDelay(40);
        stack.setCount(0);
        if (!level().isClientSide()) level().addFreshEntity(item);
        return item;
    }

    /** The game's attack: damage from ATTACK_DAMAGE (plus the held item's), knockback from ATTACK_KNOCKBACK. */
    public void attack(Entity target) {
        // Damage is the attribute value alone: no attack-strength scaling, critical hit, sweep or
        // enchantment bonus, all of which the game applies.
        if (!(level() instanceof ServerLevel level) || !target.isAlive() && !(target instanceof LivingEntity)) return;
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurtServer(level, damageSources().playerAttack(this), damage);
        if (hurt) {
            setLastHurtMob(target);
            double kb = getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (target instanceof LivingEntity living && kb > 0) {
                living.knockback(kb * 0.5, Math.sin(getYRot() * Math.PI / 180), -Math.cos(getYRot() * Math.PI / 180));
            }
        }
    }

    /** The game's right click on an entity: the entity's own interaction. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand, Vec3 location) {
        return entity.interact(this, hand, location);
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    /** Moves, then picks up the items it touches. */
    @Override
    public void aiStep() {
        super.aiStep();
        touchItems();
    }

    protected void touchItems() {
        if (level().isClientSide() || isSpectator()) return;
        for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
            if (!item.isRemoved()) item.playerTouch(this);
        }
    }

    @Override
    protected void tickDeath() {
        deathTime++;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Only the inventory, selected slot, food level and saturation are saved; the game also
        // saves abilities, experience and score.
        super.addAdditionalSaveData(output);
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack s = inventory.getItem(i);
            if (s.isEmpty()) continue;
            com.google.gson.JsonObject o = ItemStack.CODEC.encode(s).getAsJsonObject();
            o.addProperty("Slot", i);
            items.add(o);
        }
        output.json().add("Inventory", items);
        output.putInt("SelectedItemSlot", inventory.getSelectedSlot());
        output.putInt("foodLevel", foodData.getFoodLevel());
        output.putFloat("foodSaturationLevel", foodData.getSaturationLevel());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        inventory.clearContent();
        if (input.json().has("Inventory")) {
            for (com.google.gson.JsonElement e : input.json().getAsJsonArray("Inventory")) {
                int slot = e.getAsJsonObject().get("Slot").getAsInt();
                inventory.setItem(slot, ItemStack.CODEC.decode(e));
            }
        }
        inventory.setSelectedSlot(input.getIntOr("SelectedItemSlot", 0));
        foodData.setFoodLevel(input.getIntOr("foodLevel", 20));
        foodData.setSaturation(input.getFloatOr("foodSaturationLevel", 5.0F));
    }
}
