package dev.ixleto.cyberware.implant;

import com.mojang.serialization.Codec;

import dev.ixleto.cyberware.CpSounds;
import dev.ixleto.cyberware.Cyberware;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/**
 * Уличная репутация (Street Cred). Уровень открывает всё более рискованные контракты:
 * I — безопасные, II — с риском, III — опасные.
 */
public final class StreetCred {

    /**
     * Levels 3 to 5 allow risk II and levels from 6 allow risk III; maxRisk and nextUnlock both
     * read these thresholds.
     */
    public static final int MAX_LEVEL = 50;
    public static final int RISK2_LEVEL = 3;
    public static final int RISK3_LEVEL = 6;
    /**
     * Saved with the player and kept after respawn. It syncs only to the player it belongs to.
     */
    public static final AttachmentType<Integer> XP = AttachmentRegistry.create(
            Cyberware.id("street_cred"),
            builder -> builder.persistent(Codec.INT).copyOnDeath()
                    .syncWith(ByteBufCodecs.VAR_INT, AttachmentSyncPredicate.targetOnly()));

    private StreetCred() {
    }

    public static void init() {
        // Зацепит загрузка класса.
    }

    /**
     * A player with no stored value counts as 0 XP, which is level 1.
     */
    public static int xp(AttachmentTarget target) {
        return target.getAttachedOrElse(XP, 0);
    }

    /** XP на переход с уровня level на следующий: 100, дальше +50 за каждый уровень. */
    public static int need(int level) {
        return 100 + (level - 1) * 50;
    }

    /** Суммарный XP, с которого стартует уровень (стартовый = 0). */
    public static int start(int level) {
        int total = 0;
        for (int l = 1; l < level; l++) {
            total += need(l);
        }
        return total;
    }

    /**
     * Result is from 1 to MAX_LEVEL. XP of 249 gives level 2 and 250 gives level 3.
     */
    public static int level(int xp) {
        int level = 1;
        while (level < MAX_LEVEL && xp >= start(level + 1)) {
            level++;
        }
        return level;
    }

    public static int level(AttachmentTarget target) {
        return level(xp(target));
    }

    /** Макс. допустимый риск контрактов на этом уровне (1..3). */
    public static int maxRisk(int level) {
        return level >= RISK3_LEVEL ? 3 : level >= RISK2_LEVEL ? 2 : 1;
    }

    /** С какого уровня откроется следующий тир (для подсказки), или 0, если уже максимум. */
    public static int nextUnlock(int level) {
        return level < RISK2_LEVEL ? RISK2_LEVEL : level < RISK3_LEVEL ? RISK3_LEVEL : 0;
    }

    /** XP за контракт по его типу. */
    public static int forGig(String type, int count) {
        return switch (type) {
            case "find" -> 80;
            case "escort" -> 160;
            // The reward grows with count; four targets give 60 + 60 = 120.
            case "clear" -> 60 + 15 * count;
            case "boss" -> 180;
            default -> 50;
        };
    }

    /** Начислить XP и сообщить; на повышении — звук и сообщение об уровне. */
    public static void add(ServerPlayer player, int amount) {
        if (amount <= 0) {
            return;
        }
        int oldLevel = level(player);
        set(player, (long) xp(player) + amount);
        int newLevel = level(player);
        player.sendOverlayMessage(Component.translatable("cyberware.cred.gain", amount));
        if (newLevel > oldLevel) {
            player.sendSystemMessage(Component.translatable("cyberware.cred.level_up", newLevel));
            player.connection.send(new ClientboundSoundPacket(
                    BuiltInRegistries.SOUND_EVENT.wrapAsHolder(CpSounds.CRED_LEVEL_UP),
                    SoundSource.PLAYERS, player.getX(), player.getY(), player.getZ(),
                    0.8F, 1.0F, player.getRandom().nextLong()));
            // Новый тир открылся — Фиксер подаёт голос
            if (maxRisk(newLevel) > maxRisk(oldLevel)) {
                FixerComms.note(player, Component.translatable("cyberware.msg.cred." + maxRisk(newLevel)));
            }
        }
    }

    public static void set(AttachmentTarget target, long xp) {
        // Clamped to 0..63700 so the stored level never passes MAX_LEVEL and the value fits in an
        // int.
        target.setAttached(XP, (int) Math.max(0, Math.min(start(MAX_LEVEL), xp)));
    }
}
