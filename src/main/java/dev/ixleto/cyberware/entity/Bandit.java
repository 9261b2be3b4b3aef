/*
 * Defines a hostile mob bound to one player's gig by an owner UUID and a gig token. setup fixes
 * its role once: the boss, faction and variant flags live in synced entity data so clients see
 * them, while owner, token and release time are server fields saved with the entity. Every 40
 * ticks, tick checks that link on the server. A released bandit leaves by age or when no player is
 * near, an ownerless one is discarded, and an owned one is discarded once its online owner's gig
 * rejects its token. Deaths are reported to Gigs.
 */
package dev.ixleto.cyberware.entity;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.implant.Gigs;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A gig bandit. One per gig may be a named boss. Bandits despawn with their
 * gig (gig token check), report their death to the gig, and once released
 * clean themselves up by age or distance instead.
 */
public class Bandit extends Monster {

    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.defineId(Bandit.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_BOSS =
            SynchedEntityData.defineId(Bandit.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_TYGERS =
            SynchedEntityData.defineId(Bandit.class, EntityDataSerializers.BOOLEAN);

    public static final int VARIANTS = 3;

    /** Released bandits leave once they are old or no player is near. */
    private static final double RELEASED_RANGE = 48.0;
    private static final long RELEASED_TICKS = 6000L; // 5 minutes

    /**
     * Player whose gig spawned this bandit; null makes tick discard it.
     */
    private UUID owner;
    /**
     * Gig token that Gigs.isActiveToken checks against the owner's current gig.
     */
    private long token;
    /**
     * Game time of release; 0 means still bound to the gig.
     */
    private long releasedAt;

    public Bandit(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Persistence stops ordinary mob despawning, so only the checks in tick remove a bandit.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ARMOR, 4.0);
    }

    public void setup(UUID owner, long token, boolean boss, int variant, boolean tygers,
                      String bossName) {
        this.owner = owner;
        this.token = token;
        entityData.set(DATA_BOSS, boss);
        entityData.set(DATA_TYGERS, tygers);
        // Bosses are always stored as variant 0, whatever variant is passed in.
        entityData.set(DATA_VARIANT, boss ? 0 : variant);
        if (tygers) {
            // Tygers carry a sword; their damage comes from the sword alone.
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            // A zero drop chance keeps the sword from dropping on death.
            setDropChance(EquipmentSlot.MAINHAND, 0f);
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(0.0);
            getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.33);
            // A Tygers boss gets this grunt name too, but the boss block below replaces it.
            setCustomName(Component.translatable(
                    "entity.cyberware.tyger.grunt"));
        }
        if (boss) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(70.0);
            // A Tygers boss gets base damage 3 on top of its sword; any other boss gets 8.
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(tygers ? 3.0 : 8.0);
            getAttribute(Attributes.SCALE).setBaseValue(1.15);
            // A given bossName wins; otherwise a default key is picked by faction.
            setCustomName(Component.translatable(
                    bossName != null ? bossName
                            : tygers ? "entity.cyberware.tyger.boss"
                            : "entity.cyberware.bandit.boss"));
            setCustomNameVisible(true);
        }
        // Runs last so the bandit starts at full health even after the boss raised its max health
        // to 70.
        setHealth(getMaxHealth());
    }

    public boolean isTygers() {
        return entityData.get(DATA_TYGERS);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Default variant 1 matches the fallback used when loading a save.
        builder.define(DATA_VARIANT, 1);
        builder.define(DATA_BOSS, false);
        builder.define(DATA_TYGERS, false);
    }

    public int variant() { return entityData.get(DATA_VARIANT); }

    public boolean isBoss() { return entityData.get(DATA_BOSS); }

    public UUID owner() { return owner; }

    public long token() { return token; }

    /** Detaches the bandit from its gig; it then despawns by age or distance. */
    public void release() {
        // Clamped to at least 1 because 0 in releasedAt means not released; a release at game time
        // 0 would otherwise leave the bandit bound.
        releasedAt = Math.max(1L, level().getGameTime());
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, false));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // setAlertOthers makes nearby bandits join in against whoever hurt this one.
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers(Bandit.class));
        // true requires line of sight for players; the gig-client goal below passes false, so
        // clients are targeted without it.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Bandits also go after gig clients.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, GigClient.class, false));
    }

    @Override
    public void tick() {
        super.tick();
        // Checks run only on the server and once every 40 ticks, two seconds at 20 ticks per
        // second.
        if (!(level() instanceof ServerLevel level) || tickCount % 40 != 0) {
            return;
        }
        // With RELEASED_TICKS at 6000, a bandit released at time 10000 is discarded at the first
        // check after time 16000, or sooner at any check with no player within 48 blocks.
        if (releasedAt > 0) {
            // Free for all: lifetime or distance, whichever comes first.
            if (level.getGameTime() - releasedAt > RELEASED_TICKS
                    || level.getNearestPlayer(this, RELEASED_RANGE) == null) {
                discard();
            }
            return;
        }
        // An unowned bandit, for example one loaded from a save without Owner, goes at its first
        // check.
        if (owner == null) {
            discard();
            return;
        }
        var server = level.getServer();
        ServerPlayer player = server.getPlayerList().getPlayer(owner);
        // An offline owner leaves the bandit in place, because the token can only be checked
        // against an online player; it is checked again 40 ticks later.
        if (player != null && !Gigs.isActiveToken(player, token)) {
            Cyberware.LOGGER.info("Bandit {} removed: gig of {} is no longer active (abandoned/reset/failed)",
                    getId(), player.getName().getString());
            discard();
        }
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (level() instanceof ServerLevel) {
            // Reported only on the server, after the base death handling.
            Gigs.onBanditDeath(this);
        }
    }

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        // Distance never despawns a bandit; the checks in tick decide.
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Variant", variant());
        output.putBoolean("Boss", isBoss());
        output.putBoolean("Tygers", isTygers());
        // storeNullable writes nothing for a null owner, and reading then gives null back.
        output.storeNullable("Owner", UUIDUtil.CODEC, owner);
        output.putLong("Token", token);
        output.putLong("ReleasedAt", releasedAt);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        entityData.set(DATA_VARIANT, input.getIntOr("Variant", 1));
        entityData.set(DATA_BOSS, input.getBooleanOr("Boss", false));
        entityData.set(DATA_TYGERS, input.getBooleanOr("Tygers", false));
        owner = input.read("Owner", UUIDUtil.CODEC).orElse(null);
        token = input.getLongOr("Token", 0L);
        // A missing ReleasedAt reads as 0, so the bandit is treated as still bound to its gig.
        releasedAt = input.getLongOr("ReleasedAt", 0L);
    }
}
