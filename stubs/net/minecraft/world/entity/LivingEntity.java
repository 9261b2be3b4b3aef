// Stand-in for Minecraft's LivingEntity (the host is not available here): only what the mod calls.
package net.minecraft.world.entity;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A living entity: health, absorption, effects, attributes (computed from base and modifiers),
 * equipment, hurt cooldown and death. Damage and death fire Fabric's living-entity events.
 */
public abstract class LivingEntity extends Entity {
    /**
     * Keeps health and absorption in plain fields instead of the game's synced entity data, and
     * defineSynchedData registers nothing, so no living state reaches clients.
     */
    private final AttributeMap attributes;
    private float health;
    private float absorptionAmount;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    public int invulnerableTime;
    protected float lastHurt;
    public int hurtTime;
    public int deathTime;
    protected boolean dead;
    private float yHeadRot;
    public float yBodyRot;
    private @Nullable LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private int lastHurtMobTimestamp;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    protected boolean jumping;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    private @Nullable InteractionHand usedHand;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT).add(Attributes.SCALE).add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.FALL_DAMAGE_MULTIPLIER).add(Attributes.JUMP_STRENGTH);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // === attributes === //

    public AttributeMap getAttributes() {
        return attributes;
    }

    public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getScale() {
        return attributes.hasAttribute(Attributes.SCALE) ? (float) getAttributeValue(Attributes.SCALE) : 1.0F;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return super.getDimensions(pose).scale(getScale());
    }

    @Override
    public float maxUpStep() {
        return attributes.hasAttribute(Attributes.STEP_HEIGHT) ? (float) getAttributeValue(Attributes.STEP_HEIGHT) : 0.6F;
    }

    // === health === //

    public float getHealth() {
        return Math.min(health, getMaxHealth());
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) setHealth(getHealth() + amount);
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        double max = attributes.hasAttribute(Attributes.MAX_ABSORPTION) ? getAttributeValue(Attributes.MAX_ABSORPTION) : 0;
        this.absorptionAmount = (float) Mth.clamp(amount, 0.0, max);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    // === rotation === //

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float rot) {
        this.yHeadRot = rot;
    }

    @Override
    public void setYBodyRot(float rot) {
        this.yBodyRot = rot;
    }

    // === effects === //

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    /**
     * Unlike the game, this adds the effect without checking whether this entity can be affected,
     * so effect immunities do not apply.
     */
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.get(instance.getEffect());
        if (old == null) {
            activeEffects.put(instance.getEffect(), instance);
            updateInvisibilityStatus();
            instance.getEffect().value().onEffectStarted(this, instance.getAmplifier());
            instance.getEffect().value().addAttributeModifiers(this, instance.getAmplifier());
            return true;
        }
        if (old.update(instance)) {
            old.getEffect().value().addAttributeModifiers(this, old.getAmplifier());
            return true;
        }
        return false;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    /** The effects decide the invisible flag, which the game syncs to the clients. */
    private void updateInvisibilityStatus() {
        setInvisible(hasEffect(net.minecraft.world.effect.MobEffects.INVISIBILITY));
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance old = activeEffects.remove(effect);
        if (old == null) return false;
        updateInvisibilityStatus();
        effect.value().removeAttributeModifiers(this);
        return true;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        for (Holder<MobEffect> e : List.copyOf(activeEffects.keySet())) removeEffect(e);
        return any;
    }

    protected void tickEffects() {
        if (!(level() instanceof ServerLevel server)) return;
        for (MobEffectInstance inst : List.copyOf(activeEffects.values())) {
            if (activeEffects.get(inst.getEffect()) != inst) continue;
            if (!inst.tick(server, this)) removeEffect(inst.getEffect());
        }
    }

    // === equipment and item use === //

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    /** Equipment changed since the last tick: the old item's attribute modifiers go, the new one's apply. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = lastEquipment.getOrDefault(slot, ItemStack.EMPTY), now = getItemBySlot(slot);
            if (ItemStack.isSameItemSameComponents(old, now)) continue;
            lastEquipment.put(slot, now.copy());
            old.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).forEach(slot, (a, m) -> {
                if (attributes.hasAttribute(a)) getAttribute(a).removeModifier(m.id());
            });
            now.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).forEach(slot, (a, m) -> {
                if (attributes.hasAttribute(a)) getAttribute(a).addOrUpdateTransientModifier(m);
            });
        }
    }

    /**
     * Always RIGHT here; in the game each subclass decides, and a player's main arm follows their
     * setting.
     */
    public HumanoidArm getMainArm() {
        return mainArm;
    }

    /**
     * The game records the swing and, on a server, sends it to watching clients; this body does
     * nothing.
     */
    public void swing(InteractionHand hand) {
        // the swing is only drawn
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getUseDuration(this);
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        usedHand = null;
        useItemRemaining = 0;
    }

    /** Finishes the item in use (eats the food): the item's finishUsingItem result goes back to the hand. */
    public void completeUsingItem() {
        if (useItem.isEmpty() || usedHand == null) return;
        InteractionHand hand = usedHand;
        ItemStack result = useItem.finishUsingItem(level(), this);
        if (result != useItem) setItemInHand(hand, result);
        stopUsingItem();
    }

    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        // Compares stack identity, so an equal replacement stack ends the use; the game compares
        // only the item, keeps going with the new stack and runs the item's per-tick use.
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        if (--useItemRemaining <= 0) completeUsingItem();
    }

    // === combat === //

    public @Nullable LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtMob(Entity target) {
        lastHurtMobTimestamp = tickCount;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public int getArmorValue() {
        return attributes.hasAttribute(Attributes.ARMOR) ? Mth.floor(getAttributeValue(Attributes.ARMOR)) : 0;
    }

    /** The game's armor formula. */
    protected float getDamageAfterArmorAbsorb(DamageSource source, float damage) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return damage;
        float armor = getArmorValue();
        float toughness = attributes.hasAttribute(Attributes.ARMOR_TOUGHNESS) ? (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS) : 0;
        float f = 2.0F + toughness / 4.0F;
        float g = Mth.clamp(armor - damage / f, armor * 0.2F, 20.0F);
        return damage * (1.0F - g / 25.0F);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        float base = amount;
        float dealt;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
            dealt = amount;
        }
        // Only armor reduces damage here; the game also applies Resistance, protection
        // enchantments and shield blocking.
        dealt = getDamageAfterArmorAbsorb(source, dealt);
        float absorbed = Math.min(absorptionAmount, dealt);
        absorptionAmount -= absorbed;
        float toHealth = dealt - absorbed;
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
            living.setLastHurtMob(this);
        }
        if (toHealth > 0) setHealth(getHealth() - toHealth);
        Entity direct = source.getDirectEntity();
        if (direct != null && !source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            double dx = direct.getX() - getX(), dz = direct.getZ() - getZ();
            knockback(0.4, dx, dz);
        }
        if (isDeadOrDying()) {
            if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, dealt)) {
                if (getHealth() <= 0.0F) setHealth(1.0F);
            } else {
                die(source);
            }
        }
        if (!isDeadOrDying()) ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, base, dealt, false);
        return true;
    }

    public void knockback(double strength, double dx, double dz) {
        double resist = attributes.hasAttribute(Attributes.KNOCKBACK_RESISTANCE) ? getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) : 0;
        strength *= 1.0 - resist;
        if (strength <= 0) return;
        Vec3 d = new Vec3(dx, 0, dz).normalize().scale(strength);
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x / 2 - d.x, onGround() ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - d.z);
    }

    /**
     * Unlike the game, this drops no loot or experience and sends clients no death event; only the
     * flag and the Fabric events result.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        Entity killer = source.getEntity();
        if (level() instanceof ServerLevel server) {
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
            if (killer != null) {
                ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker().afterKilledOtherEntity(server, killer, this, source);
            }
        }
    }

    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** Undead: healing hurts them and harming heals them. */
    public boolean isInvertedHealAndHarm() {
        return getType().builtInRegistryHolder().is(net.minecraft.tags.EntityTypeTags.UNDEAD);
    }

    public boolean isDead() {
        return dead;
    }

    protected void tickDeath() {
        // Removes on either side, where the game removes only on the server, after telling clients
        // to show the death particles.
        if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    // === ticking === //

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        if (health > getMaxHealth()) health = getMaxHealth();
        detectEquipmentUpdates();
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        tickEffects();
        updatingUsingItem();
        aiStep();
    }

    /** Jumps when asked on the ground, then moves by the velocity against blocks, with gravity and drag, unless riding. */
    public void aiStep() {
        if (isPassenger() || noPhysics) return;
        if (jumping && onGround()) jumpFromGround();
        Vec3 v = getDeltaMovement();
        if (Math.abs(v.x) < 0.003) v = new Vec3(0, v.y, v.z);
        if (Math.abs(v.z) < 0.003) v = new Vec3(v.x, v.y, 0);
        if (v.lengthSqr() > 0) move(MoverType.SELF, v);
        v = getDeltaMovement();
        double gravity = attributes.hasAttribute(Attributes.GRAVITY) ? getAttributeValue(Attributes.GRAVITY) : 0.08;
        // Ground friction is fixed at 0.6 and there is no movement input or water and lava
        // physics; the game uses the friction of the block below.
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        setDeltaMovement(v.x * friction, (v.y - gravity) * 0.98, v.z * friction);
    }

    /** Leaves the ground with an upward speed of the player's jump strength. */
    protected void jumpFromGround() {
        Vec3 v = getDeltaMovement();
        // Takes the raw jump strength; the game scales it by the block's jump factor, adds Jump
        // Boost and gives sprint jumps a forward push.
        setDeltaMovement(v.x, Math.max(getAttributeValue(Attributes.JUMP_STRENGTH), v.y), v.z);
    }

    // === saving === //

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Saves only these two values; the game also saves effects, attributes, hurt and death
        // timers and more.
        output.putFloat("Health", health);
        output.putFloat("AbsorptionAmount", absorptionAmount);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        health = input.getFloatOr("Health", getMaxHealth());
        absorptionAmount = input.getFloatOr("AbsorptionAmount", 0);
    }
}
