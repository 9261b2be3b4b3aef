/*
 * Collects one packed int for each of seven ability implants into a list and stores it in a player
 * attachment that syncs only to that player. update gathers the values and writes only when the
 * list differs. pack encodes a timer's state, percent left and seconds left into one int, and
 * state, percentLeft and secondsLeft decode it.
 */
package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.Cyberware;

import java.util.List;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerPlayer;

/**
 * Condensed view of every ability implant for the on-screen HUD. One synced list, seven slots.
 */
public final class AbilityHud {

    public static final int SANDEVISTAN = 0;
    public static final int CAMO = 1;
    public static final int REFLEX = 2;
    public static final int KERENZIKOV = 3;
    public static final int SECOND_HEART = 4;
    public static final int BIOMONITOR = 5;
    public static final int ADRENALINE = 6;
    public static final int COUNT = 7;

    public static final int READY = 0;
    public static final int ACTIVE = 1;
    public static final int COOLDOWN = 2;

    public static final AttachmentType<List<Integer>> DATA = AttachmentRegistry.create(
            Cyberware.id("ability_hud"),
            builder -> builder.syncWith(ByteBufCodecs.INT.apply(ByteBufCodecs.list()),
                    AttachmentSyncPredicate.targetOnly()));

    private AbilityHud() {
    }

    public static void update(ServerPlayer player) {
        long now = player.level().getGameTime();
        // Entry positions match the slot constants SANDEVISTAN through ADRENALINE, so this order
        // must follow them.
        List<Integer> data = List.of(
                Sandevistan.hud(player),
                OpticalCamo.hud(player),
                ReflexRegulator.hud(player),
                Kerenzikov.hud(player),
                ImplantEffects.hud(player, SECOND_HEART, now),
                ImplantEffects.hud(player, BIOMONITOR, now),
                ImplantEffects.hud(player, ADRENALINE, now));
        // Skipping an equal list avoids resending unchanged data on every call.
        if (!data.equals(player.getAttached(DATA))) {
            player.setAttached(DATA, data);
        }
    }

    /** {@code left} ticks of a {@code max}-tick timer → {@code state | percentLeft<<2 | secondsLeft<<9}. */
    public static int pack(int activeLeft, int activeMax, int cooldownLeft, int cooldownMax) {
        // Active wins over cooldown; e.g. 30 of 100 active ticks gives 1 | 30<<2 | 2<<9 = 1145.
        if (activeLeft > 0) {
            return ACTIVE | percent(activeLeft, activeMax) << 2 | seconds(activeLeft) << 9;
        }
        if (cooldownLeft > 0) {
            return COOLDOWN | percent(cooldownLeft, cooldownMax) << 2 | seconds(cooldownLeft) << 9;
        }
        return READY;
    }

    /** Never drop to a true 0 — that would read as "ready / off". */
    private static int percent(int left, int max) {
        // Percent stays within 1..100, so it fits the 7 bits masked by percentLeft; Math.max(1,
        // max) prevents division by zero.
        return Math.max(1, Math.min(100, left * 100 / Math.max(1, max)));
    }

    private static int seconds(int ticks) {
        // Rounds up, so 21 ticks show as 2 seconds.
        return (ticks + 19) / 20;
    }

    public static int state(int packed) {
        return packed & 0x3;
    }

    public static int percentLeft(int packed) {
        return (packed >> 2) & 0x7F;
    }

    public static int secondsLeft(int packed) {
        // An unsigned shift returns every bit from 9 upward as the seconds.
        return packed >>> 9;
    }
}
