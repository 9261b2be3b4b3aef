package dev.ixleto.cyberware.entity;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.network.RipperOpenPayload;

import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The Ripper - an invincible mob that never moves and opens the ripper screen when used.
 *
 * <p>There is exactly one living Songbird; its UUID lives on an overworld attachment so the limit survives restarts and
 * entity discards.
 */
public class Songbird extends PathfinderMob {

    /**
     * Reach in blocks for using the Songbird; isNear allows an extra half block on top of this.
     */
    public static final double USE_DISTANCE = 6.0;

    /** Attachment storing the UUID of the living Songbird instance. */
    public static final AttachmentType<UUID> RIPPER =
        AttachmentRegistry.create(Cyberware.id("ripper"), b -> b.persistent(UUIDUtil.CODEC));

    private static final int PHRASES = 5;

    public Songbird(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        setInvulnerable(true);
        setPersistenceRequired();
        setCustomName(Component.translatable("entity.cyberware.songbird"));
        setCustomNameVisible(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero movement speed keeps it in place, and full knockback resistance stops hits from
        // shoving it.
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 20.0)
            .add(Attributes.MOVEMENT_SPEED, 0.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /** Loads the class so the attachment gets registered. */
    public static void init() {
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 8.0F, 1.0F));
        goalSelector.addGoal(2, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        // enforce a single, UUID-persistent instance: drop any stray instance that is not the registered one
        if (level() instanceof ServerLevel level && tickCount % 20 == 0 && uniqueSlot() != null) {
            UUID current = level.getServer().overworld().getAttached(uniqueSlot());
            // The UUID always lives on the overworld, even when this instance is in another
            // dimension.
            if (!getUUID().equals(current)) discard();
        }
    }

    /** Override seam for subclasses: each returns its own registry slot. */
    protected AttachmentType<UUID> uniqueSlot() {
        // Subclasses returning their own slot are checked against that attachment; find, spawn and
        // remove only use RIPPER.
        return RIPPER;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // only act server side and within reach
        if (player instanceof ServerPlayer ply && distanceTo(player) <= USE_DISTANCE) {
            onUse(ply);
        }
        // Consumes the interaction even when out of reach or on the client, where onUse is not
        // called.
        return InteractionResult.SUCCESS;
    }

    /** Interaction effect: says a random phrase and opens the ripper screen. */
    protected void onUse(ServerPlayer player) {
        // Picks 1 to PHRASES inclusive, so the keys run phrase.1 to phrase.5.
        int phrase = 1 + random.nextInt(PHRASES);
        player.sendSystemMessage(Component.translatable("cyberware.ripper.say", getDisplayName(),
            Component.translatable("cyberware.ripper.phrase." + phrase)));
        ServerPlayNetworking.send(player, new RipperOpenPayload(getId()));
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Only damage tagged as bypassing invulnerability can hurt it.
        return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    /** The current living instance, or {@code null} if none is registered or loaded. */
    public static Songbird find(MinecraftServer server) {
        UUID id = server.overworld().getAttached(RIPPER);
        if (id == null) return null;
        // The entity may be in any dimension. Returns null if its chunk is not loaded.
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(id) instanceof Songbird ripper) return ripper;
        }
        return null;
    }

    /** Replaces the instance with a new one at the player's position. */
    public static Songbird spawn(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // If create then returns null, the old instance is already gone and the registry stays
        // empty.
        remove(server);
        ServerLevel level = player.level();
        Songbird ripper = ModEntities.SONGBIRD.create(level, EntitySpawnReason.COMMAND);
        if (ripper == null) return null;
        float yaw = player.getYRot() + 180.0F; // face the player
        ripper.snapTo(player.getX(), player.getY(), player.getZ(), yaw, 0.0F);
        ripper.setYHeadRot(yaw);
        ripper.setYBodyRot(yaw);
        // Registered before it is added, so its first tick check already sees a matching UUID.
        server.overworld().setAttached(RIPPER, ripper.getUUID());
        level.addFreshEntity(ripper);
        return ripper;
    }

    /** Discards the instance and forgets the registry. Returns {@code true} if one was registered. */
    public static boolean remove(MinecraftServer server) {
        Songbird ripper = find(server);
        // Read before removeAttached, otherwise this would always be false.
        boolean had = server.overworld().getAttached(RIPPER) != null;
        server.overworld().removeAttached(RIPPER);
        if (ripper != null) ripper.discard();
        return had;
    }

    /** Server-side proximity check for a player interacting with the model. */
    public static boolean isNear(ServerPlayer player) {
        Songbird ripper = find(player.level().getServer());
        // Same level is required because distanceTo ignores dimensions.
        return ripper != null && ripper.level() == player.level()
            && ripper.distanceTo(player) <= USE_DISTANCE + 0.5;
    }
}
