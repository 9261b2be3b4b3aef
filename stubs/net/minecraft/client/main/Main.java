// Stand-in for Minecraft's client Main (the host is not available here): the launcher of the stand-in.
package net.minecraft.client.main;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game as the stand-in plays it: reads fabric.mod.json, runs the mods' main (and, when
 * present, client) entrypoints, starts the integrated server with a level, joins one player through
 * the configuration phase, runs a few ticks, prints what was loaded and stops.
 */
public final class Main {
    private static boolean modsLoaded;
    private static final List<String> skippedClientEntrypoints = new ArrayList<>();

    private Main() {
    }

    /**
     * Loads the mods once per JVM with {@code gameDir} as the game folder: the "main" entrypoints'
     * onInitialize, then the "client" ones' onInitializeClient (a client class that is not on the
     * classpath is skipped).
     */
    public static synchronized void loadMods(Path gameDir) {
        if (modsLoaded) return;
        FabricLoader loader = FabricLoader.init(gameDir);
        Minecraft.getInstance().gameDirectory = gameDir.toFile();
        for (String name : loader.getEntrypointClassNames("main")) {
            ((ModInitializer) instantiate(name)).onInitialize();
        }
        for (String name : loader.getEntrypointClassNames("client")) {
            Class<?> cls;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException e) {
                skippedClientEntrypoints.add(name);
                continue;
            }
            if (ClientModInitializer.class.isAssignableFrom(cls)) {
                ((ClientModInitializer) instantiate(name)).onInitializeClient();
            } else {
                // A class that does not implement ClientModInitializer is also only recorded here,
                // where Fabric Loader would fail on it.
                skippedClientEntrypoints.add(name);
            }
        }
        // the client's resources load after the mods: the entity renderers are made
        Minecraft.getInstance().getEntityRenderDispatcher().onResourceManagerReload();
        modsLoaded = true;
    }

    private static Object instantiate(String name) {
        try {
            return Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + name, e);
        }
    }

    /** A started integrated server whose world lives in {@code worldDir}. */
    public static MinecraftServer startServer(Path worldDir) {
        MinecraftServer server = new MinecraftServer(worldDir);
        server.initServer();
        return server;
    }

    private static long count(Registry<?> registry, String namespace) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(namespace)).count();
    }

    public static void main(String[] args) {
        // Without --gameDir the folder is run, whereas the game's own launcher defaults to the
        // working folder itself.
        Path gameDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
        }
        loadMods(gameDir);
        for (String skipped : skippedClientEntrypoints) {
            System.out.println("Client entrypoint " + skipped + " is not on the classpath: skipped");
        }
        MinecraftServer server = startServer(gameDir.resolve("saves").resolve("world"));
        Connection connection = Connection.connectToLocalServer(server, Minecraft.getInstance(), "Player");
        if (connection.isConnected()) {
            System.out.println("Player joined: " + connection.getPlayer().getScoreboardName());
        } else {
            System.out.println("Player disconnected: " + connection.getDisconnectedReason().getString());
        }
        for (int i = 0; i < 20 && Minecraft.getInstance().isRunning(); i++) {
            server.tickServer();
            Minecraft.getInstance().tick();
        }
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            String id = mod.getMetadata().getId();
            System.out.println("Loaded " + id + " " + mod.getMetadata().getVersion().getFriendlyString()
                    + " from " + mod.getOrigin().getPaths().get(0));
            System.out.println("  blocks: " + count(BuiltInRegistries.BLOCK, id));
            System.out.println("  items: " + count(BuiltInRegistries.ITEM, id));
            System.out.println("  entity types: " + count(BuiltInRegistries.ENTITY_TYPE, id));
            System.out.println("  sounds: " + count(BuiltInRegistries.SOUND_EVENT, id));
            System.out.println("  effects: " + count(BuiltInRegistries.MOB_EFFECT, id));
            System.out.println("  creative tabs: " + count(BuiltInRegistries.CREATIVE_MODE_TAB, id));
            System.out.println("  client: " + KeyMappingHelper.registered().stream().filter(k -> k.getName().startsWith("key." + id + ".")).count()
                    + " key mappings, " + HudElementRegistry.order().stream().filter(h -> h.getNamespace().equals(id)).count()
                    + " HUD elements, " + Minecraft.getInstance().getEntityRenderDispatcher().renderers().keySet().stream()
                            .filter(t -> id.equals(BuiltInRegistries.ENTITY_TYPE.getKey(t).getNamespace())).count()
                    + " entity renderers");
        }
        int play = PayloadTypeRegistry.serverboundPlay().ids().size() + PayloadTypeRegistry.clientboundPlay().ids().size();
        int config = PayloadTypeRegistry.serverboundConfiguration().ids().size()
                + PayloadTypeRegistry.clientboundConfiguration().ids().size();
        System.out.println("  payload types: " + (play + config) + " (play: " + PayloadTypeRegistry.serverboundPlay().ids().size()
                + " serverbound, " + PayloadTypeRegistry.clientboundPlay().ids().size() + " clientbound; configuration: " + config + ")");
        System.out.println("  commands: " + server.getCommands().getDispatcher().getRoot().getChildren().size()
                + " (client: " + (ClientCommands.getActiveDispatcher() == null ? 0
                        : ClientCommands.getActiveDispatcher().getRoot().getChildren().size()) + ")");
        server.stopServer();
    }
}
