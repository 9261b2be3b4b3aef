/*
 * Defines an escort NPC tied to one player's gig by an owner UUID and a token, both saved with it.
 * Every 20 server ticks it checks the link. It is discarded if it has no owner or if its online
 * owner's gig no longer accepts its token. It jumps to the owner when they share its level and are
 * more than 20 blocks away. Between checks a follow goal walks it toward the owner. Damage from
 * players is refused, and a death is reported to Gigs.
 */
package dev.ixleto.cyberware.entity;

import dev.ixleto.cyberware.implant.Gigs;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Gig client - a named NPC that follows its owner while the gig is active
 * and despawns with the gig's token. Players can't hurt him; other damage
 * can kill him, which is reported to the gig.
 */
public class GigClient extends PathfinderMob {

    /**
     * Following starts beyond 3 blocks but only stops within 2, so the client doesn't flick
     * between following and idling at the edge.
     */
    private static final double FOLLOW_START = 3.0;
    /**
     * Beyond this distance the check in tick teleports the client to its owner.
     */
    private static final double TELEPORT = 20.0;

    private UUID owner;
    private long token;

    public GigClient(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Persistence stops ordinary despawning; tick's checks remove the client instead.
        setPersistenceRequired();
        setCustomName(Component.translatable("entity.cyberware.gig_client"));
        setCustomNameVisible(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    public void setup(UUID owner, long token) {
        this.owner = owner;
        this.token = token;
    }

    public UUID owner() {
        return owner;
    }

    public long token() {
        return token;
    }

    /**
     * Returns the owner only when they are online and in this same level, so following and
     * teleporting never cross dimensions.
     */
    private ServerPlayer ownerPlayer() {
        if (owner == null || !(level() instanceof ServerLevel level)) {
            return null;
        }
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
        return player != null && player.level() == level ? player : null;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Follow outranks looking at players, and since it holds the LOOK flag, that goal waits
        // while the client follows.
        goalSelector.addGoal(1, new FollowOwner());
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8f));
    }

    @Override
    public void tick() {
        super.tick();
        // Checks run only on the server, once every 20 ticks.
        if (!(level() instanceof ServerLevel level) || tickCount % 20 != 0) {
            return;
        }
        if (owner == null) {
            discard();
            return;
        }
        var server = level.getServer();
        ServerPlayer player = server.getPlayerList().getPlayer(owner);
        // An offline owner leaves the client in place until a later check can test the token.
        if (player != null && !Gigs.isActiveToken(player, token)) {
            discard(); // gig no longer active
            return;
        }
        ServerPlayer near = ownerPlayer();
        if (near != null && distanceTo(near) > TELEPORT) {
            snapTo(near.getX(), near.getY(), near.getZ(), getYRot(), 0f);
            // Stopping navigation drops the old path, so the client doesn't walk back to where it
            // was before the jump.
            getNavigation().stop();
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Players can't hurt the client.
        if (source.getEntity() instanceof Player) {
            return false;
        }
        // Any damage that isn't from a player goes through the normal handling and can kill the
        // client.
        return super.hurtServer(level, source, amount);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Let the gig know its client died.
        if (level() instanceof ServerLevel) {
            // Reported only on the server, after the base death handling.
            Gigs.onClientDeath(this);
        }
    }

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        // Distance never despawns the client.
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.storeNullable("Owner", UUIDUtil.CODEC, owner);
        output.putLong("Token", token);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        owner = input.read("Owner", UUIDUtil.CODEC).orElse(null);
        // A missing Token reads as 0.
        token = input.getLongOr("Token", 0L);
    }

    /**
     * Walks the client to its owner and keeps looking at them, requesting a new path every 10 goal
     * ticks.
     */
    private class FollowOwner extends Goal {

        private ServerPlayer target;
        /**
         * Countdown to the next path request.
         */
        private int repath;

        FollowOwner() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            target = ownerPlayer();
            // Also stores the owner as target for the other methods of this goal.
            return target != null && distanceTo(target) > FOLLOW_START;
        }

        @Override
        public boolean canContinueToUse() {
            // Keeps following until within 2 blocks or the owner is no longer alive.
            return target != null && target.isAlive()
                    && distanceTo(target) > 2.0;
        }

        @Override
        public void start() {
            // Starting at 0 makes the first tick request a path at once.
            repath = 0;
        }

        @Override
        public void stop() {
            // Halting navigation keeps the client from walking on after the goal ends.
            target = null;
            getNavigation().stop();
        }

        @Override
        public void tick() {
            getLookControl().setLookAt(target, 10f, getMaxHeadXRot());
            // Only every 10th call asks for a new path, so the route keeps up with a moving owner
            // without a path search on every call.
            if (--repath <= 0) {
                repath = 10;
                getNavigation().moveTo(target, 1.25);
            }
        }
    }
}
