package dev.ixleto.cyberware.entity.vehicle;

import com.mojang.serialization.Codec;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.block.ModBlocks;
import dev.ixleto.cyberware.entity.Aerondight;
import dev.ixleto.cyberware.entity.Hella;
import dev.ixleto.cyberware.entity.Quadra;
import dev.ixleto.cyberware.entity.Shion;
import dev.ixleto.cyberware.implant.PlayerImplants;
import dev.ixleto.cyberware.network.AutofixerOpenPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The vehicle dealership. Players buy vehicles at an Autofixer terminal and can then call
 * any vehicle they own.
 */
public final class VehicleCatalog {
    /**
     * One vehicle in the shop.
     *
     * @param id The id of the vehicle.
     * @param brand The name of the brand.
     * @param price The price in eddies.
     * @param spawn The function that spawns the entity for a caller.
     */
    public record Entry(String id, String brand, int price, Function<ServerPlayer, Vehicle> spawn) {}

    /**
     * The Quadra V-Tech car.
     */
    public static final Entry QUADRA_VTECH = new Entry(
        "quadra_vtech",
        "quadra",
        69_000,
        Quadra::spawn
    );

    /**
     * The Rayfield Aerondight car.
     */
    public static final Entry AERONDIGHT = new Entry(
        "aerondight",
        "rayfield",
        155_000,
        Aerondight::spawn
    );

    /**
     * The Mizutani Shion car.
     */
    public static final Entry SHION = new Entry(
        "shion",
        "mizutani",
        57_000,
        Shion::spawn
    );

    /**
     * The Archer Hella car.
     */
    public static final Entry HELLA = new Entry(
        "hella",
        "archer",
        12_000,
        Hella::spawn
    );

    /**
     * The catalog of vehicles.
     */
    public static final List<Entry> ENTRIES = List.of(QUADRA_VTECH, AERONDIGHT, SHION, HELLA);

    private VehicleCatalog() {}

    /**
     * This method inits the catalog, making the static field registration to be initialized.
     */
    public static void init() {}

    /**
     * This method finds the vehicle by id. Returns null when there is no such thing.
     *
     * @param id The id of the preferred vehicle.
     * @return The catalog entry, or null.
     */
    public static Entry byId(String id) {
        // This is a linear scan, and the first match wins, so ids must be unique. A null id
        // matches nothing and gives null.
        for (var entry : ENTRIES) {
            if (entry.id.equals(id)) {
                return entry;
            }
        }

        return null;
    }

    /**
     * This method reads the ids of the vehicles the player has bought.
     *
     * @param player The entity of the player.
     * @return The ids of the owned vehicles.
     */
    public static List<String> owned(Player player) {
        // A player who never bought anything gets an empty unmodifiable list. Callers copy it
        // before changing it, as buy() does.
        return player.getAttachedOrElse(OWNED, List.of());
    }

    /**
     * This method checks whether the player owns the chosen vehicle.
     *
     * @param player The entity of the player.
     * @param entry The chosen vehicle.
     * @return The owner status.
     */
    public static boolean owns(Player player, Entry entry) {
        return owned(player).contains(entry.id);
    }

    /**
     * The terminal each player last opened is kept in memory only and replaced on every open().
     * buy() does nothing for a player without an entry here.
     */
    private static final Map<UUID, BlockPos> TERMINALS = new HashMap<>();

    /**
     * This method remembers the terminal the player is using and opens the dealership menu.
     *
     * @param player The entity of the player.
     * @param terminal The position of the terminal.
     */
    public static void open(ServerPlayer player, BlockPos terminal) {
        // Calling immutable() keeps the stored position fixed even if the caller later reuses a
        // mutable position.
        TERMINALS.put(player.getUUID(), terminal.immutable());
        ServerPlayNetworking.send(player, AutofixerOpenPayload.INSTANCE);
    }

    /**
     * This method buys the chosen vehicle, as long as the player is still near the terminal
     * they opened and can pay for it.
     *
     * @param player The entity of the player.
     * @param id The id of the chosen vehicle.
     */
    public static void buy(ServerPlayer player, String id) {
        var entry = byId(id);
        var terminal = TERMINALS.get(player.getUUID());

        if (entry == null || terminal == null) {
            return;
        }

        // The purchase only goes through while the terminal block is still in place and the player
        // stands within 10 blocks of its center; 100 is that distance squared (10 × 10).
        if (!player.level().getBlockState(terminal).is(ModBlocks.AUTOFIXER_TERMINAL)
            || player.distanceToSqr(Vec3.atCenterOf(terminal)) > 100.0) {
            return;
        }

        // Already owned, nothing to buy.
        if (owns(player, entry)) {
            return;
        }

        var balance = PlayerImplants.eddies(player);

        // A balance equal to the price is enough. For example, 69,000 eddies buys the Quadra and
        // leaves 0.
        if (balance < entry.price) {
            player.sendOverlayMessage(Component.translatable("cyberware.autofixer.poor"));

            return;
        }

        // Pay.
        PlayerImplants.setEddies(player, balance - entry.price);

        // Add the vehicle to the owned list, as the most recent one.
        var list = new ArrayList<>(owned(player));

        // Removing before adding keeps each id once and moves it to the end, so the last element
        // is the newest purchase that call() falls back to.
        list.remove(entry.id);
        list.add(entry.id);

        // A fresh unmodifiable list is stored instead of changing the old one in place.
        player.setAttached(OWNED, List.copyOf(list));

        // A null player here plays the sound to everyone in range, the buyer included.
        player.level().playSound(
            null,
            player.getX(),
            player.getY(),
            player.getZ(),
            SoundEvents.PLAYER_LEVELUP,
            SoundSource.PLAYERS,
            0.6F,
            1.4F
        );

        player.sendSystemMessage(Component.translatable(
            "cyberware.autofixer.bought",
            Component.translatable("cyberware.vehicle." + entry.id)
        ));
    }

    /**
     * Cooldown in ticks, so the player could not spam the delivery.
     */
    private static final int CALL_COOLDOWN = 60;

    /**
     * This holds the game time of each player's last successful call, in memory only.
     */
    private static final Map<UUID, Long> LAST_CALL = new HashMap<>();

    /**
     * The favorite vehicle of the player.
     *
     * @param player The entity of the player.
     * @return The id of the favorite vehicle. Returns empty string if the player hasn't set one.
     */
    public static String favorite(Player player) {
        return player.getAttachedOrElse(FAVORITE, "");
    }

    /**
     * This method toggles the favorite vehicle: choosing the current favorite clears it,
     * choosing another owned vehicle makes it the favorite.
     *
     * @param player The entity of the player.
     * @param id The id of the chosen vehicle.
     */
    public static void favorite(ServerPlayer player, String id) {
        // Choosing the current favorite again clears it. An id that is neither the favorite nor
        // owned leaves it unchanged.
        if (id.equals(favorite(player))) {
            player.removeAttached(FAVORITE);

            return;
        }

        if (owned(player).contains(id)) {
            player.setAttached(FAVORITE, id);
        }
    }

    /**
     * This method spawns an owned vehicle for the player. With an empty id it picks the
     * favorite vehicle, or else the most recently bought one.
     *
     * @param player The entity of the player.
     * @param id The id of the chosen vehicle, or empty.
     */
    public static void call(ServerPlayer player, String id) {
        var list = owned(player);

        // An empty list is reported to the player. The riding and cooldown checks after it fail
        // without a message.
        if (list.isEmpty()) {
            player.sendOverlayMessage(Component.translatable("cyberware.vehicle.call.none"));

            return;
        }

        // No calling while riding something.
        if (player.isPassenger()) {
            return;
        }

        var now = player.level().getGameTime();
        var last = LAST_CALL.get(player.getUUID());

        // At 20 ticks a second, 60 ticks is 3 seconds: a call at tick 1000 blocks further calls
        // until tick 1060. Rejected calls get no message.
        if (last != null && now - last < CALL_COOLDOWN) {
            return;
        }

        if (id.isEmpty()) {
            // The favorite wins only while it is still owned; otherwise the last element, the most
            // recent purchase, is used. The list is not empty here, so size() - 1 is at least 0.
            id = list.contains(favorite(player)) ? favorite(player) : list.get(list.size() - 1);
        }

        if (!list.contains(id)) {
            return;
        }

        var entry = byId(id);

        // Owned ids are stored with the player and may name no catalog entry. Such a call does
        // nothing.
        if (entry == null) {
            return;
        }

        var car = entry.spawn.apply(player);

        // A failed spawn does not start the cooldown, so the player can try again at once from
        // another spot.
        if (car == null) {    // No spawn space.
            player.sendOverlayMessage(Component.translatable("cyberware.vehicle.call.no_room"));

            return;
        }

        // Only a successful spawn records the time, so the cooldown counts from the last vehicle
        // actually delivered.
        LAST_CALL.put(player.getUUID(), now);

        player.sendOverlayMessage(Component.translatable("cyberware.vehicle.call.done"));
    }

    /**
     * This method drops the terminal and cooldown state kept for the player.
     *
     * @param player The UUID of the player.
     */
    public static void forget(UUID player) {
        // Ownership and favorite are attachments and are kept. Only the in-memory maps are
        // cleared, so the next call starts with no cooldown.
        TERMINALS.remove(player);
        LAST_CALL.remove(player);
    }

    /**
     * The ids of all the vehicles the player has bought, oldest first.
     */
    public static final AttachmentType<List<String>> OWNED = AttachmentRegistry.create(
        Cyberware.id("owned_vehicles"),
        builder -> builder
            .persistent(Codec.STRING.listOf())
            .copyOnDeath()
            .syncWith(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), AttachmentSyncPredicate.targetOnly())
    );

    /**
     * The id of the player's favorite vehicle.
     */
    public static final AttachmentType<String> FAVORITE = AttachmentRegistry.create(
        Cyberware.id("favorite_vehicle"),
        builder -> builder
            .persistent(Codec.STRING)
            .copyOnDeath()
            .syncWith(ByteBufCodecs.STRING_UTF8, AttachmentSyncPredicate.targetOnly())
    );
}
