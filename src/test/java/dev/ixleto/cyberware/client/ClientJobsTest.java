/*
 * Runs the mod's client side against a single server started once for the whole class: one static
 * temp dir, the world "client-world" and a player "Client". Screens, spawned entities, placed
 * blocks, eddies, chat and screenshots therefore carry from one test into the next, and tests
 * close the screen before depending on it. Screens open through real key presses, or through
 * server-side interactions whose payloads open them on the client. frame() renders one full frame
 * and hands back what was drawn, so the texts can be checked. Other tests check the HUD elements,
 * entity types and mixins against fixed counts, render every mod entity and the terminal, and run
 * the panorama command.
 */
package dev.ixleto.cyberware.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ixleto.cyberware.CpSounds;
import dev.ixleto.cyberware.block.ModBlocks;
import dev.ixleto.cyberware.entity.ModEntities;
import dev.ixleto.cyberware.implant.Breach;
import dev.ixleto.cyberware.implant.Implants;
import dev.ixleto.cyberware.item.ModItems;
import dev.ixleto.cyberware.network.BreachStatePayload;
import dev.ixleto.cyberware.network.EddiesGainPayload;
import dev.ixleto.cyberware.network.FixerCallPayload;
import dev.ixleto.cyberware.network.GigTrackPayload;
import dev.ixleto.cyberware.network.RipperOperationPayload;
import dev.ixleto.cyberware.network.RipperResultPayload;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The client side as the start joins it: keys, server-opened screens, HUD, title/death screens, renderers, commands. */
class ClientJobsTest {
    @TempDir
    static Path dir;
    /**
     * These handles are set once in join() and shared by all tests.
     */
    private static final Minecraft MC = Minecraft.getInstance();
    private static MinecraftServer server;
    private static Connection connection;
    private static ServerPlayer player;

    @BeforeAll
    static void join() {
        Main.loadMods(dir);
        server = Main.startServer(dir.resolve("client-world"));
        connection = Connection.connectToLocalServer(server, MC, "Client");
        player = connection.getPlayer();
        // A non-null client player shows that the join reached the client.
        assertNotNull(MC.player);
    }

    @AfterAll
    static void stop() {
        MC.gui.setScreen(null);
        server.stopServer();
    }

    /**
     * Press and release both happen before the tick, and one call acts as one tap; an open screen
     * sees the key at once.
     */
    private static void press(int key) {
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_PRESS, new KeyEvent(key, 0, 0));
        MC.keyboardHandler.keyPress(0L, GLFW.GLFW_RELEASE, new KeyEvent(key, 0, 0));
        MC.tick();
    }

    private static GuiGraphicsExtractor frame() {
        // Renders with full partial tick. lastFrame() returns what that render recorded, including
        // its texts.
        MC.gameRenderer.render(DeltaTracker.ONE, true);
        return MC.gameRenderer.lastFrame();
    }

    /**
     * Each spawn lands 1.5 blocks east of the player. Nothing removes the entities, so they pile
     * up over the class.
     */
    private static <T extends Entity> T spawn(EntityType<T> type) {
        ServerLevel level = server.overworld();
        T entity = type.create(level, EntitySpawnReason.COMMAND);
        entity.snapTo(player.getX() + 1.5, player.getY(), player.getZ(), 0.0F, 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    /** Places the block by the player and uses it. */
    private static void useNew(BlockPos pos, Block block) {
        // Flag 3 updates neighbours and clients. The block is then used on its top face with the
        // held item.
        server.overworld().setBlock(pos, block.defaultBlockState(), 3);
        player.gameMode.useItemOn(player, server.overworld(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static void rightClick(Entity entity) {
        player.interactOn(entity, InteractionHand.MAIN_HAND, entity.position());
    }

    /**
     * Polls up to 100 times at 20 ms, about two seconds. A timeout returns quietly, so the caller
     * must assert afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    void keysAndServerOpenedScreens() throws Exception {
        // K opens the implant screen in its non-ripper mode.
        press(GLFW.GLFW_KEY_K);
        assertInstanceOf(ImplantScreen.class, MC.gui.screen());
        assertFalse(((ImplantScreen) MC.gui.screen()).isRipper());
        frame();
        press(GLFW.GLFW_KEY_ESCAPE);
        assertNull(MC.gui.screen());
        press(GLFW.GLFW_KEY_J);
        assertInstanceOf(MessagesScreen.class, MC.gui.screen());
        frame();
        press(GLFW.GLFW_KEY_J); // the messages key closes the messenger again
        assertNull(MC.gui.screen());

        rightClick(spawn(ModEntities.SONGBIRD));
        // The cast throws if the songbird opened some other screen; the ripper flag must be set.
        assertTrue(((ImplantScreen) MC.gui.screen()).isRipper());
        assertFalse(frame().texts().isEmpty());
        rightClick(spawn(ModEntities.NETRUNNER));
        assertInstanceOf(NetrunnerScreen.class, MC.gui.screen());
        frame();
        rightClick(spawn(ModEntities.FIXER));
        assertInstanceOf(FixerScreen.class, MC.gui.screen());
        frame();

        // a food shop click buys through the server; without eddies its refusal shows on the open screen
        rightClick(spawn(ModEntities.FOOD_VENDOR));
        assertInstanceOf(FoodShopScreen.class, MC.gui.screen());
        frame();
        // The reply count taken before clicking lets the scan stop at the first new reply.
        int results = connection.receivedPayloads(RipperResultPayload.class).size();
        // Steps 4 GUI units across a 427 by 240 area, doubled into window pixels, at most 107 by
        // 60 = 6,420 clicks. Each click is a press with no release.
        for (int y = 0; y < 240 && connection.receivedPayloads(RipperResultPayload.class).size() == results; y += 4) {
            for (int x = 0; x < 427 && connection.receivedPayloads(RipperResultPayload.class).size() == results; x += 4) {
                MC.mouseHandler.onMove(0L, x * 2.0, y * 2.0);
                MC.mouseHandler.onButton(0L, new MouseButtonInfo(0, 0), GLFW.GLFW_PRESS);
            }
        }
        List<RipperResultPayload> replies = connection.receivedPayloads(RipperResultPayload.class);
        // Exactly one new reply is expected, since the scan stops at the first.
        assertEquals(results + 1, replies.size());
        RipperResultPayload reply = replies.get(replies.size() - 1);
        assertFalse(reply.ok());
        // The refusal's message must be drawn on the shop that is still open.
        assertTrue(frame().texts().contains(reply.message().getString()));

        // Placed three blocks east of the player, then used.
        useNew(player.blockPosition().offset(3, 0, 0), ModBlocks.AUTOFIXER_TERMINAL);
        assertInstanceOf(AutofixerScreen.class, MC.gui.screen());
        frame();

        Implants.install(player, ModItems.RAVEN_MICROCYBER); // breaching needs a cyberdeck
        useNew(player.blockPosition().offset(-3, 0, 0), ModBlocks.ACCESS_POINT);
        assertInstanceOf(BreachScreen.class, MC.gui.screen());
        int states = connection.receivedPayloads(BreachStatePayload.class).size();
        // Tries the top row's columns 0 to 7 until one pick yields a new state. The assert then
        // demands exactly one.
        for (int col = 0; col < 8 && connection.receivedPayloads(BreachStatePayload.class).size() == states; col++) {
            Breach.pick(player, 0, col); // a first pick on the top row, as the screen's click sends it
        }
        assertEquals(states + 1, connection.receivedPayloads(BreachStatePayload.class).size());
        assertInstanceOf(BreachScreen.class, MC.gui.screen());
        frame();
        // Escape closes the breach screen.
        press(GLFW.GLFW_KEY_ESCAPE);
        assertNull(MC.gui.screen());
    }

    @Test
    void hudElementsDraw() throws Exception {
        // Closes any screen the previous test left open.
        MC.gui.setScreen(null);
        ServerPlayNetworking.send(player, RipperOperationPayload.INSTANCE);
        ServerPlayNetworking.send(player, new EddiesGainPayload(500, 500));
        ServerPlayNetworking.send(player, new GigTrackPayload(true, "delivery", 0, "Watson", 0,
                Optional.of(player.blockPosition().offset(0, 0, -40)), 0, 0, 1));
        ServerPlayNetworking.send(player, new FixerCallPayload(List.of(Component.literal("Got a job for you, choom."))));
        // One client tick handles the four payloads sent from the server.
        MC.tick();
        Thread.sleep(700); // the reboot and transfer popups show their text after a moment
        // Only the HUD elements in the "cyberware" namespace are kept. The 8 below must change
        // whenever one is added or removed.
        List<String> ours = HudElementRegistry.order().stream().filter(id -> id.getNamespace().equals("cyberware"))
                .map(Object::toString).toList();
        assertEquals(8, ours.size());
        GuiGraphicsExtractor g = frame();
        assertTrue(g.texts().contains(Component.translatable("cyberware.reboot.title").getString()));
        assertTrue(g.texts().contains(Component.translatable("cyberware.money.transfer").getString()));
        assertTrue(g.texts().contains(Component.translatable("entity.cyberware.fixer").getString()));
        // The gig title built from the type "delivery" and index 0 is drawn in upper case and
        // shows here as its key.
        assertTrue(g.texts().stream().anyMatch(t -> t.equals("CYBERWARE.GIG.DELIVERY.0.TITLE")));
    }

    @Test
    void titleAndDeathScreens() throws Exception {
        // waitFor renders frames until the offline text appears; the assert after it fails if it
        // never does.
        MC.gui.setScreen(new CyberTitleScreen());
        String offline = Component.translatable("cyberware.title.offline").getString();
        waitFor(() -> frame().texts().contains(offline)); // the stand-in reaches no server
        assertTrue(frame().texts().contains(offline));
        MC.tick();

        // After one tick and one frame, the death screen has the DEATH sound playing.
        CyberDeathScreen death = new CyberDeathScreen(Component.literal("flatlined"), false, MC.player);
        MC.gui.setScreen(death);
        MC.tick();
        frame();
        assertTrue(MC.getSoundManager().playing().stream().anyMatch(sound -> sound.getSound() == CpSounds.DEATH));
        MC.gui.setScreen(null);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void renderersAndMixins() throws Exception {
        EntityRenderDispatcher dispatcher = MC.getEntityRenderDispatcher();
        CameraRenderState camera = new CameraRenderState();
        SubmitNodeCollector collector = new SubmitNodeCollector();
        List<EntityType<?>> ours = BuiltInRegistries.ENTITY_TYPE.stream()
                .filter(t -> BuiltInRegistries.ENTITY_TYPE.getKey(t).getNamespace().equals("cyberware")).toList();
        // Twelve mod entity types; each needs a renderer, and one is spawned, extracted and
        // submitted.
        assertEquals(12, ours.size());
        for (EntityType<?> type : ours) {
            assertTrue(dispatcher.renderers().containsKey(type), type.toString());
            EntityRenderState state = dispatcher.extractEntity(spawn(type), 1.0F);
            dispatcher.submit(state, camera, 0, 0, 0, new PoseStack(), collector);
        }
        // The player renderer must carry the mod's ArmLayer.
        assertTrue(dispatcher.getPlayerRenderer(MC.player).layers().stream().anyMatch(l -> l instanceof ArmLayer));
        dispatcher.submit(dispatcher.extractEntity(MC.player, 1.0F), camera, 0, 0, 0, new PoseStack(), collector);

        BlockPos pos = player.blockPosition().offset(0, 0, 3);
        server.overworld().setBlock(pos, ModBlocks.AUTOFIXER_TERMINAL.defaultBlockState(), 3);
        // Builds the renderers afresh from a context over the dispatcher. The raw type lets the
        // block entity be passed, hence the suppressed warnings.
        BlockEntityRenderer renderer = BlockEntityRenderers.createBlockEntityRenderers(
                new BlockEntityRendererProvider.Context(dispatcher)).get(ModBlocks.AUTOFIXER_TERMINAL_ENTITY);
        assertInstanceOf(AutofixerTerminalRenderer.class, renderer);
        var terminalState = renderer.createRenderState();
        // Extracts with a camera at Vec3.ZERO and null as the last argument.
        renderer.extractRenderState(server.overworld().getBlockEntity(pos), terminalState, 1.0F, Vec3.ZERO, null);
        renderer.submit(terminalState, new PoseStack(), collector, camera);

        JsonElement config;
        // Reads the client mixin list from the classpath. Class.forName throws if a listed name
        // has no class.
        try (var in = getClass().getResourceAsStream("/cyberware.client.mixins.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        Set<String> listed = new HashSet<>();
        for (JsonElement name : config.getAsJsonObject().getAsJsonArray("client")) {
            listed.add(name.getAsString());
            Class.forName("dev.ixleto.cyberware.client.mixin." + name.getAsString());
        }
        // Resolves the mixin package under the location CyberwareClient was loaded from, which
        // works only when that location is a directory of classes.
        Path mixins = Path.of(CyberwareClient.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve("dev/ixleto/cyberware/client/mixin");
        try (Stream<Path> files = Files.list(mixins)) {
            // Nested classes (names with "$") are dropped and ".class" is stripped. Files and list
            // must match both ways.
            assertEquals(files.map(p -> p.getFileName().toString()).filter(n -> !n.contains("$"))
                    .map(n -> n.replace(".class", "")).collect(Collectors.toSet()), listed);
        }
    }

    @Test
    void panoramaCommand() {
        MC.gui.setScreen(null);
        File shots = new File(MC.gameDirectory, "screenshots");
        // Counts existing screenshot entries, since earlier runs may have left some.
        int before = shots.exists() ? shots.list().length : 0;
        MC.getConnection().sendCommand("cyberpanorama");
        // Two client ticks are enough for the command's screenshots to be written.
        MC.tick();
        MC.tick();
        File[] folders = shots.listFiles();
        assertNotNull(folders);
        assertEquals(before + 1, folders.length);
        List<File> latest = new ArrayList<>(List.of(folders));
        // A null comparator sorts Files by their path names, and the last is taken as the new
        // folder, which must hold six files.
        latest.sort(null);
        assertEquals(6, latest.get(latest.size() - 1).list().length);
        List<Component> chat = MC.gui.getChat().messages();
        // The last chat line begins with the string "screenshot.success".
        assertTrue(chat.get(chat.size() - 1).getString().startsWith("screenshot.success"));
    }
}
