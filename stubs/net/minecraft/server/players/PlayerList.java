// Stand-in for Minecraft's PlayerList (the host is not available here): only what the mod calls.
package net.minecraft.server.players;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jspecify.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * The players on the server. A player's data (position, health, inventory, persistent attachments)
 * is saved as JSON in {@code <world>/playerdata/<uuid>.json} and read back when they join again.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> getPlayers() {
        // Returns a copy, unlike Minecraft, which hands back the live list, so changes made to the
        // result never reach the players on the server.
        return List.copyOf(players);
    }

    public @Nullable ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public @Nullable ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getScoreboardName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Makes the player an operator (permission level 4, the game's default for ops). */
    public void op(ServerPlayer player) {
        // Only the UUID is kept, in memory, with no level and no file; Minecraft keeps ops in
        // ops.json with the server's configured level.
        ops.add(player.getUUID());
    }

    public boolean isOp(ServerPlayer player) {
        return ops.contains(player.getUUID());
    }

    /** Puts a configured connection's player into the overworld (saved data read back) and starts play. */
    public ServerPlayer placeNewPlayer(Connection connection, UUID uuid, String name) {
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, uuid, name);
        player.snapTo(0.5, 0.0, 0.5, 0.0F, 0.0F);
        load(player).ifPresent(player::load);
        ServerGamePacketListenerImpl listener = new ServerGamePacketListenerImpl(server, connection, player);
        players.add(player);
        level.addFreshEntity(player);
        listener.startPlay();
        return player;
    }

    private Path dataFile(UUID uuid) {
        return server.getWorldPath().resolve("playerdata").resolve(uuid + ".json");
    }

    /** The player's saved data, if any. */
    public Optional<ValueInput> load(ServerPlayer player) {
        Path file = dataFile(player.getUUID());
        if (!Files.exists(file)) return Optional.empty();
        try {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            return Optional.of(new ValueInput(JsonParser.parseString(text).getAsJsonObject()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save(ServerPlayer player) {
        JsonObject json = new JsonObject();
        player.saveWithoutId(new ValueOutput(json));
        Path file = dataFile(player.getUUID());
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveAll() {
        for (ServerPlayer p : players) save(p);
    }

    /** A disconnecting player: saved, then removed from the level. */
    public void remove(ServerPlayer player) {
        save(player);
        player.ejectPassengers();
        player.stopRiding();
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    public void removeAll() {
        for (ServerPlayer p : List.copyOf(players)) p.connection.disconnect(Component.translatable("multiplayer.disconnect.server_shutdown"));
    }

    /**
     * Respawns a player: a new ServerPlayer (same UUID and id) takes over the old one's state
     * ({@link ServerPlayer#restoreFrom}); COPY_FROM and AFTER_RESPAWN fire.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData, Entity.RemovalReason reason) {
        players.remove(old);
        old.remove(reason);
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, old.getUUID(), old.getScoreboardName());
        player.restoreFrom(old, keepAllPlayerData);
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(old, player, keepAllPlayerData);
        // This stub always respawns at the overworld origin; Minecraft uses the player's own
        // respawn point.
        player.snapTo(0.5, 0.0, 0.5, 0.0F, 0.0F);
        player.connection = old.connection;
        old.connection.player = player;
        players.add(player);
        level.addFreshEntity(player);
        player.connection.onRespawn(player);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, player, keepAllPlayerData);
        return player;
    }
}
