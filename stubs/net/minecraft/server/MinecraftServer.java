// Stand-in for Minecraft's MinecraftServer (the host is not available here): only what the mod calls.
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The integrated server: the overworld and the End, the player list and the tick loop. A start or a
 * test plays the game's part with {@link #initServer()}, {@link #tickServer()} and {@link #stopServer()}.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private Commands commands;
    private int tickCount;
    private boolean running;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.playerList = new PlayerList(this);
    }

    /** Creates the commands and the levels and starts: SERVER_STARTING, then SERVER_STARTED. */
    public boolean initServer() {
        commands = new Commands(Commands.CommandSelection.INTEGRATED, new CommandBuildContext()); // fires CommandRegistrationCallback
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        // Only the overworld and the End exist here; Minecraft also creates the Nether.
        levels.put(Level.END, new ServerLevel(this, Level.END));
        for (ServerLevel level : levels.values()) {
            Path file = levelFile(level);
            if (Files.exists(file)) {
                try {
                    level.load(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        return true;
    }

    /** One tick: START_SERVER_TICK, every level's tick, END_SERVER_TICK. */
    public void tickServer() {
        tickCount++;
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (ServerLevel level : List.copyOf(levels.values())) level.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Stops: SERVER_STOPPING, players saved and disconnected, SERVER_STOPPED. */
    public void stopServer() {
        if (!running) return;
        running = false;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        playerList.saveAll();
        playerList.removeAll();
        saveAllChunks();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    private Path levelFile(ServerLevel level) {
        return worldDir.resolve("dimensions").resolve(level.dimension().identifier().getNamespace())
                .resolve(level.dimension().identifier().getPath() + ".json");
    }

    /** Saves every level (time, attachments, blocks, entities) under the world folder. */
    public void saveAllChunks() {
        for (ServerLevel level : levels.values()) {
            Path file = levelFile(level);
            try {
                Files.createDirectories(file.getParent());
                // Each level is saved as one JSON file here, not in Minecraft's region files.
                Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(level.save()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public Path getWorldPath() {
        return worldDir;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public int getTickCount() {
        return tickCount;
    }
}
