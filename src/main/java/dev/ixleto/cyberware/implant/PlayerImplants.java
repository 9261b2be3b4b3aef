/*
 * Keeps each player's cyberware state in Fabric data attachments: installed implant names and
 * their tiers as parallel per-slot lists, an eddies balance, and a limit value. The installed
 * list, the tiers and the balance are saved, carried over on respawn and synced only to the owning
 * player; the limit is synced but neither saved nor copied. Readers pad or default missing data so
 * callers can index any slot below ImplantSlot.TOTAL. Writers store immutable copies, so every
 * change goes through set, setTierAt or setEddies.
 */
package dev.ixleto.cyberware.implant;

import com.mojang.serialization.Codec;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.item.ImplantItem;
import dev.ixleto.cyberware.item.ImplantTier;
import dev.ixleto.cyberware.network.EddiesGainPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerImplants
{
    // stored persistently as list of string id item.
    public static final AttachmentType<List<String>> INSTALLED = AttachmentRegistry.create
    (
            Cyberware.id("installed"),
            b -> b.persistent(Codec.STRING.listOf()).copyOnDeath()
            .syncWith(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), AttachmentSyncPredicate.targetOnly())
    );

    public static final AttachmentType<Integer> LIMIT = AttachmentRegistry.create
    (
            Cyberware.id("limit"),
            b -> b.syncWith(ByteBufCodecs.INT, AttachmentSyncPredicate.targetOnly())
    );

    /**
     * Indexed by slot like INSTALLED, so entry i is the tier of the implant named at position i.
     */
    public static final AttachmentType<List<Integer>> TIERS = AttachmentRegistry.create
    (
            Cyberware.id("tiers"),
            b -> b
            .persistent(Codec.INT.listOf()).copyOnDeath()
            .syncWith(ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), AttachmentSyncPredicate.targetOnly())
    );

    public static final AttachmentType<Integer> EDDIES = AttachmentRegistry.create
    (
            Cyberware.id("eddies"),
            b -> b.persistent(Codec.INT).copyOnDeath()
            .syncWith(ByteBufCodecs.INT, AttachmentSyncPredicate.targetOnly())
    );

    private PlayerImplants(){}

    /**
     * Calling it loads the class, which runs the static attachment registrations above.
     */
    public static void init() {}

    // installed implant names, padded with empty entries up to ImplantSlot.TOTAL
    public static List<String> get(AttachmentTarget player)
    {
        List<String> raw = player.getAttachedOrElse(INSTALLED, List.of());
        // Returns a mutable copy, so a caller may set a slot to "" and hand the whole list back to
        // set.
        List<String> out = new ArrayList<>(raw);
        while (out.size() < ImplantSlot.TOTAL) {
            out.add("");
        }
        return out;
    }

    // tier of the implant in given slot, 5 when no tier is stored for it
    public static int tierAt(AttachmentTarget player, int index)
    {
        List<Integer> tiers = player.getAttachedOrElse(TIERS, List.of());
        return index >= 0 && index < tiers.size() ? ImplantTier.clamp(tiers.get(index)) : ImplantTier.MAX;
    }

    public static int tier(AttachmentTarget player, ImplantItem item) {
        List<String> raw = player.getAttachedOrElse(INSTALLED, List.of());
        // indexOf finds the first slot holding this name; an implant that is not installed falls
        // back to MAX before the item's own clamp.
        int index = raw.indexOf(item.implantName());
        return item.clampTier(index < 0 ? ImplantTier.MAX : tierAt(player, index));
    }

    public static void setTierAt(AttachmentTarget player, int index, int tier)
    {
        List<Integer> tiers = new ArrayList<>(player.getAttachedOrElse(TIERS, List.of()));
        // Missing entries are padded with MAX so the index can be set; an index below 0 or past
        // the padded size still throws.
        while (tiers.size() < ImplantSlot.TOTAL) {
            tiers.add(ImplantTier.MAX);
        }
        tiers.set(index, ImplantTier.clamp(tier));
        player.setAttached(TIERS, List.copyOf(tiers));
    }

    
    public static int eddies(AttachmentTarget player)
    {
        return player.getAttachedOrElse(EDDIES, 0);
    }
    
    public static void setEddies(AttachmentTarget player, long amount)
    {
        int old = eddies(player);
        // The long amount is clamped into 0..Integer.MAX_VALUE, so a balance of 100 charged 150
        // (amount -50) is stored as 0 rather than going negative.
        int value = (int) Math.max(0, Math.min(Integer.MAX_VALUE, amount));
        player.setAttached(EDDIES, value);
        // Only a rise is announced, and only to a server player whose client can receive the
        // payload; going from 100 to 250 sends a gain of 150 with the new total 250.
        if (value > old && player instanceof ServerPlayer sp && ServerPlayNetworking.canSend(sp, EddiesGainPayload.TYPE)) {
            ServerPlayNetworking.send(sp, new EddiesGainPayload(value - old, value));
        }
    }

    public static void set(AttachmentTarget player, List<String> list)
    {
        player.setAttached(INSTALLED, List.copyOf(list));
    }
}
