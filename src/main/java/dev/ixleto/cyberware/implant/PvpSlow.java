/*
 * Slows a player's time while fighting a time-slowed opponent. Damage between two server players
 * records a mutual hit, and update, run over the player list, turns recent hits into a factor that
 * is applied as attribute modifiers. LAST_HIT and FACTOR are shared static maps keyed by UUID,
 * which clear and clearAll empty. The current factor is read through factor and mirrored to the
 * client by the SLOWED flag.
 */
package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.Cyberware;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public final class PvpSlow
{
    // a pair of players stays in combat for 10 seconds after their last hit
    public static final int COMBAT_TICKS = 200;

    /**
     * Synced only to the slowed player itself; true while a factor below 1 is applied.
     */
    public static final AttachmentType<Boolean> SLOWED = AttachmentRegistry.create
    (
            Cyberware.id("pvp_slowed"),
            b -> b.syncWith(ByteBufCodecs.BOOL, AttachmentSyncPredicate.targetOnly())
    );

    private static final Identifier MODIFIER = Cyberware.id("pvp_time_slow");
    // player to opponent to game time of the last hit between them

    private static final Map<UUID, Map<UUID, Long>> LAST_HIT = new HashMap<>();
    // player to slow factor, removed when the factor reaches 1
    private static final Map<UUID, Float> FACTOR = new HashMap<>();

    private PvpSlow() {}

    public static void init()
    {
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamage, damageTaken, blocked) ->
        {
            if (!(entity instanceof ServerPlayer victim)) {
                return;
            }
            Entity attacker = source.getEntity();
            if (!(attacker instanceof ServerPlayer player) || player == victim) {
                return;
            }
            long now = victim.level().getGameTime();
            // Both directions are stored with the same game time, so each player counts the other
            // as an opponent until that record expires.
            LAST_HIT.computeIfAbsent(victim.getUUID(), id -> new HashMap<>()).put(player.getUUID(), now);
            LAST_HIT.computeIfAbsent(player.getUUID(), id -> new HashMap<>()).put(victim.getUUID(), now);
        });
    }

    public static void update(List<ServerPlayer> players)
    {
        for (ServerPlayer player : players)
        {
            float factor = 1.0f;
            Map<UUID, Long> hits = LAST_HIT.get(player.getUUID());

            // drop expired hits first
            if (hits != null)
            {
                long now = player.level().getGameTime();
                // A hit from game time 1000 is dropped once now exceeds 1200, since only a gap
                // greater than COMBAT_TICKS expires it.
                hits.values().removeIf(time -> now - time > COMBAT_TICKS);
                // the slowest opponent in range sets the factor, relative to own speed
                float selfFactor = TimeSlow.speedOf(player);
                double maxDistanceSqr = TimeSlow.SLOW_RADIUS * TimeSlow.SLOW_RADIUS;

                for (ServerPlayer enemy : players)
                {
                    float enemyFactor = TimeSlow.speedOf(enemy);

                    // Skips opponents who are not slowed, have no live hit with this player, are
                    // in another dimension, or stand farther than SLOW_RADIUS.
                    if (enemy == player || enemyFactor >= 1.0f || !hits.containsKey(enemy.getUUID()) || enemy.level() != player.level() || enemy.distanceToSqr(player) > maxDistanceSqr) {
                        continue;
                    }
                    // An opponent at 0.5 against a player at 1.0 gives 0.5, and one at 0.25
                    // against a player already at 0.5 also gives 0.5; a ratio above 1 never lowers
                    // the factor.
                    factor = Math.min(factor, enemyFactor / selfFactor);
                }
                if (hits.isEmpty()) {
                    LAST_HIT.remove(player.getUUID());
                }
            }
            // Runs for every listed player, so one with no hits gets factor 1 and loses any
            // earlier slow.
            apply(player, Math.min(1.0f, factor));
        }
    }

    // current slow factor, 1 when not slowed
    public static float factor(Player player) {
        return FACTOR.getOrDefault(player.getUUID(), 1.0f);
    }

    private static void apply(ServerPlayer player, float factor)
    {
        boolean slowed = factor < 1.0f;
        if (slowed)
        {
            FACTOR.put(player.getUUID(), factor);
        } else {
            FACTOR.remove(player.getUUID());
        }
        // ADD_MULTIPLIED_TOTAL multiplies the final value by 1 plus the amount, so factor 0.5
        // gives amount -0.5 and halves each attribute, while gravity gets 0.25 - 1 = -0.75.
        double scale = factor - 1.0;
        set(player, Attributes.MOVEMENT_SPEED, slowed, scale);
        set(player, Attributes.ATTACK_SPEED, slowed, scale);
        set(player, Attributes.BLOCK_BREAK_SPEED, slowed, scale);
        set(player, Attributes.JUMP_STRENGTH, slowed, scale);
        // gravity scales with the square of the time factor
        set(player, Attributes.GRAVITY, slowed, factor * factor - 1.0);

        // Writing only on change avoids resending the synced attachment every tick.
        if (player.getAttachedOrElse(SLOWED, false) != slowed) {
            player.setAttached(SLOWED, slowed);
        }
    }

    private static void set(ServerPlayer player, Holder<Attribute> attribute, boolean on, double scale)
    {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }

        // The existing modifier is compared by amount, so an unchanged factor leaves the attribute
        // alone and a new one replaces it in place.
        AttributeModifier current = instance.getModifier(MODIFIER);

        if (!on)
        {
            if (current != null) {
                instance.removeModifier(MODIFIER);
            }
        } else if (current == null || current.amount() != scale)
        {
            instance.addOrUpdateTransientModifier(new AttributeModifier(MODIFIER, scale, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Forgets one player's hits and factor; attribute modifiers already applied are not touched
     * here.
     */
    public static void clear(UUID player)
    {
        LAST_HIT.remove(player);
        FACTOR.remove(player);
    }

    public static void clearAll()
    {
        LAST_HIT.clear();
        FACTOR.clear();
    }
}
