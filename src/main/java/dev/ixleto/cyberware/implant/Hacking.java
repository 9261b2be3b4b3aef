package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.entity.Songbird;
import dev.ixleto.cyberware.item.ModScripts;
import dev.ixleto.cyberware.item.ScriptItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Server-side scheduler for script uploads: a hacker picks a target and a script,
 * the upload runs for a number of ticks, then the script's effect is applied.
 */
public final class Hacking {
    /** The target must stay inside this range (plus a small slack) while uploading. */
    public static final double RANGE = 30.0D;

    /**
     * Both send and tick allow RANGE + RANGE_SLACK, so a target 32 blocks away can still be chosen
     * and kept.
     */
    private static final double RANGE_SLACK = 3.0D;
    /** Ticks of a lost line-of-sight tolerated before the upload aborts. */
    private static final int LOST_TICKS = 10;
    /** With a stealth deck the victim gets no warning until the upload reaches this share. */
    private static final float STEALTH_WARN_FROM = 0.2F;

    /**
     * The upload in progress as seen by the hacker: the target entity id, the
     * script's index and the percentage done.
     */
    public static final AttachmentType<List<Integer>> UPLOAD = AttachmentRegistry.create(
            Cyberware.id("upload"),
            builder -> builder.syncWith(ByteBufCodecs.INT.apply(ByteBufCodecs.list()), AttachmentSyncPredicate.targetOnly()));

    /**
     * The warning the victim sees: the percentage of the uploading script and its
     * index in the registry.
     */
    public static final AttachmentType<List<Integer>> HACKED = AttachmentRegistry.create(
            Cyberware.id("hacked"),
            builder -> builder.syncWith(ByteBufCodecs.INT.apply(ByteBufCodecs.list()), AttachmentSyncPredicate.targetOnly()));

    /**
     * Like UPLOAD and HACKED, synced only to the player it is attached to.
     */
    public static final AttachmentType<List<Integer>> PING = AttachmentRegistry.create(
            Cyberware.id("ping"),
            builder -> builder.syncWith(ByteBufCodecs.INT.apply(ByteBufCodecs.list()), AttachmentSyncPredicate.targetOnly()));

    /** One in-flight upload. */
    private static final class Upload {
        /** The UUID of the hacker who started the upload. */
        final UUID hacker;
        /** The entity id of the target. */
        final int targetId;
        /** The script that will be applied to the victim. */
        final ScriptItem script;
        /** The number of ticks the upload takes from start to finish. */
        final int total;
        /** If true, the victim gets no warning before STEALTH_WARN_FROM. */
        final boolean stealth;
        /** Ticks left until the script lands. */
        int left;
        /** The number of consecutive ticks without line of sight to the target. */
        int lost;

        Upload(UUID hacker, int targetId, ScriptItem script, boolean stealth) {
            this.hacker = hacker;
            this.targetId = targetId;
            this.script = script;
            // Clamped to at least one tick, so a script with zero or negative upload ticks still
            // lasts a tick and sync never divides by zero.
            total = Math.max(1, script.uploadTicks());
            left = total;
            this.stealth = stealth;
        }
    }

    /** At most one upload runs per hacker, keyed by the hacker's UUID. */
    private static final Map<UUID, Upload> UPLOADS = new HashMap<>();

    private Hacking() {
    }

    /** Registers the two passes which drive the upload and the effects it applies. */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(Hacking::tick);
        ServerTickEvents.END_SERVER_TICK.register(ScriptEffects::tick);
    }

    /** Drops the player's upload and running script effects. */
    public static void clear(UUID id) {
        UPLOADS.remove(id);
        ScriptEffects.clear(id);
    }

    /** Aborts this player's running upload and clears both sides' HUD data; spent RAM is not refunded. */
    public static void cancel(ServerPlayer player) {
        // Removing first makes a repeated cancel a no-op.
        Upload upload = UPLOADS.remove(player.getUUID());
        if (upload == null) {
            return;
        }
        player.setAttached(UPLOAD, List.of());
        // The victim is looked up only in the hacker's current level.
        if (player.level().getEntity(upload.targetId) instanceof ServerPlayer victim) {
            victim.setAttached(HACKED, List.of());
        }
    }

    /** Forgets every running upload. */
    public static void clearAll() {
        UPLOADS.clear();
    }

    /**
     * Whether a script can be uploaded to this entity right now: a living entity
     * that is alive, not the hacker, not a Songbird and not a spectator. Used both
     * when choosing a target and when validating the current one.
     */
    public static boolean canTarget(Entity hacker, Entity target) {
        return target instanceof LivingEntity living
                && living.isAlive()
                && target != hacker
                && !(target instanceof Songbird)
                && !target.isSpectator();
    }

    /**
     * Starts an upload of the named script to the chosen entity, if the player has
     * a deck holding that script, no upload running, a valid target in range and
     * sight, and enough RAM.
     */
    public static void send(ServerPlayer player, int entityId, String scriptName) {
        ScriptItem script = ModScripts.byName(scriptName);
        Cyberdeck.Deck deck = Cyberdeck.deck(player);
        // Unknown script, no deck or a script the deck does not hold fail silently, with no
        // message to the player.
        if (script == null || deck == null || !DeckScripts.get(player).contains(scriptName)) {
            return;
        }
        // A second send while one runs is refused; it never replaces the running upload.
        if (UPLOADS.containsKey(player.getUUID())) {
            say(player, Component.translatable("cyberware.hack.busy"));
            return;
        }
        Entity target = player.level().getEntity(entityId);
        // canTarget is false for a null entity, so the short-circuit keeps distanceTo and
        // hasLineOfSight from seeing null.
        if (!canTarget(player, target)
                || player.distanceTo(target) > RANGE + RANGE_SLACK
                || !player.hasLineOfSight(target)) {
            say(player, Component.translatable("cyberware.hack.no_target"));
            return;
        }
        // RAM is only spent once the target has been validated.
        if (!Cyberdeck.spend(player, script.ram())) {
            say(player, Component.translatable("cyberware.hack.no_ram",
                    script.ram(), Cyberdeck.ram(player)));
            return;
        }
        // Stealth is fixed when the upload starts; changing decks later does not affect it.
        Upload upload = new Upload(player.getUUID(), entityId, script,
                deck.ability() == Cyberdeck.Ability.STEALTH);
        UPLOADS.put(player.getUUID(), upload);
        // Syncing at once shows 0% on the hacker's HUD: left equals total, so done is 0.
        sync(player, target, upload);
    }

    /** Advances every running upload by one tick. */
    private static void tick(MinecraftServer server) {
        // The explicit iterator lets finish remove entries while the map is walked.
        Iterator<Upload> it = UPLOADS.values().iterator();
        while (it.hasNext()) {
            Upload upload = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(upload.hacker);
            // The target is looked up in every level, so that both sides are cleaned up when either is gone.
            Entity target = null;
            for (ServerLevel level : server.getAllLevels()) if (target == null) target = level.getEntity(upload.targetId);
            // player may be null here; finish checks for it.
            if (player == null || !player.isAlive() || Cyberdeck.deck(player) == null) {
                // Hacker gone, dead or without a deck: drop the upload silently.
                finish(player, target, it);
                continue;
            }
            // canTarget rejects null before target.level() is read, and the level check runs
            // before distanceTo.
            if (!canTarget(player, target) || target.level() != player.level()
                    || player.distanceTo(target) > RANGE + RANGE_SLACK) {
                // Target out of range or no longer valid: the upload is lost.
                say(player, Component.translatable("cyberware.hack.lost", upload.script.displayName()));
                finish(player, target, it);
                continue;
            }
            // Short breaks in line of sight are tolerated; a longer one loses the upload.
            upload.lost = player.hasLineOfSight(target) ? 0 : upload.lost + 1;
            if (upload.lost > LOST_TICKS) {
                say(player, Component.translatable("cyberware.hack.lost", upload.script.displayName()));
                finish(player, target, it);
                continue;
            }
            // The tick is counted only after every check passes; a one-tick script lands on the
            // first tick.
            if (--upload.left <= 0) {
                // The entry and HUD data are cleared before the effect runs. The cast holds
                // because canTarget required a LivingEntity.
                finish(player, target, it);
                ScriptEffects.apply(player, (LivingEntity) target, upload.script);
            } else {
                sync(player, target, upload);
            }
        }
    }

    /** Clean up both sides after the upload concludes, either with success or not. */
    private static void finish(ServerPlayer player, Entity target, Iterator<Upload> it) {
        it.remove();
        if (player != null && !player.getAttachedOrElse(UPLOAD, List.of()).isEmpty()) {
            player.setAttached(UPLOAD, List.of());
        }
        if (target instanceof ServerPlayer victim
                && !victim.getAttachedOrElse(HACKED, List.of()).isEmpty()) {
            victim.setAttached(HACKED, List.of());
        }
    }

    /** Updates the synced attachments so that both HUDs show the current progress. */
    private static void sync(ServerPlayer player, Entity target, Upload upload) {
        // With total 100 and left 25, done is 0.75 and percent 75. 100% is never synced, since
        // left 0 finishes instead.
        float done = 1.0F - upload.left / (float) upload.total;
        int percent = Math.round(done * 100.0F);
        int index = ModScripts.index(upload.script);
        List<Integer> data = List.of(upload.targetId, index, percent);
        // Only set the attachment when the data changed, to avoid needless syncs.
        if (!data.equals(player.getAttached(UPLOAD))) {
            player.setAttached(UPLOAD, data);
        }
        if (!(target instanceof ServerPlayer victim)) {
            return;
        }
        // With total 100 the victim sees nothing while left is above 80 and is first warned at
        // left 80, where done is 0.2.
        if (upload.stealth && done < STEALTH_WARN_FROM) {
            // A stealth upload stays hidden from the victim until STEALTH_WARN_FROM.
        } else {
            List<Integer> warn = List.of(percent, index);
            if (!warn.equals(victim.getAttached(HACKED))) {
                victim.setAttached(HACKED, warn);
            }
        }
    }

    /**
     * The true flag sends the message to the action bar rather than chat.
     */
    static void say(ServerPlayer player, Component message) {
        player.sendSystemMessage(message, true);
    }

}
