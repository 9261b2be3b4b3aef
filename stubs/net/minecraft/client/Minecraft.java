// Stand-in for Minecraft's Minecraft client (the host is not available here): only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.chat.report.ReportingContext;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import org.jspecify.annotations.Nullable;

/** The one client of the JVM: its player and level while connected. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    private @Nullable Connection connection;
    private boolean running = true;
    // The client's parts: window, input, GUI, renderers and sound (nothing is shown or heard).
    private final Window window = new Window(854, 480, 2);
    public File gameDirectory = new File(".");
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public @Nullable HitResult hitResult;
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(itemModelResolver);
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final ReportingContext reportingContext = new ReportingContext();

    protected Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The link to the server, or null when not connected. */
    public @Nullable Connection getConnection() {
        return connection != null && connection.isConnected() ? connection : null;
    }

    public void setConnection(@Nullable Connection connection) {
        this.connection = connection;
    }

    /**
     * One client tick: START_CLIENT_TICK, the player's keys (sent to the server), the level's entity copies and
     * the player (where it moved, and a vehicle it drives, are sent to the server), the open screen, the sounds,
     * END_CLIENT_TICK.
     */
    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (player != null) {
            player.input.tick();
            Connection c = getConnection();
            if (c != null && c.getPlayer() != null) c.getPlayer().setLastClientInput(player.input.keyPresses);
        }
        if (level != null) level.tickEntities();
        if (player != null) player.sendPosition();
        if (player != null && player.getControlledVehicle() instanceof Entity v
                && v.isLocalInstanceAuthoritative()) {
            Connection c = getConnection();
            if (c != null && c.getGameListener() != null) c.getGameListener().handleMoveVehicle(v); // the client drives it
        }
        Screen screen = gui.screen();
        if (screen != null) {
            screen.tick();
        }
        soundManager.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public DeltaTracker getDeltaTracker() {
        // Always a partial tick of 1 here; the game's timer gives the fraction of the tick elapsed
        // at each frame.
        return DeltaTracker.ONE;
    }

    public Window getWindow() {
        return window;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public ReportingContext getReportingContext() {
        return reportingContext;
    }

    /** In the integrated server's game, a pause screen pauses it. */
    public boolean isPaused() {
        // Any pause screen pauses here; the game pauses only a singleplayer world not opened to
        // LAN.
        return gui.screen() != null && gui.screen().isPauseScreen();
    }

    public boolean allowsMultiplayer() {
        // Always true here; the game refuses multiplayer for profiles not allowed to play it.
        return true;
    }

    /** Quits the game: the integrated server stops (the player is saved and leaves), and the client stops running. */
    public void stop() {
        running = false;
        Connection c = getConnection();
        if (c != null) c.getServer().stopServer();
    }

    public boolean isRunning() {
        return running;
    }

    /** Leaves the world: the server drops the player (saving it); the client forgets its player and level. */
    public void disconnectWithSavingScreen() {
        Connection c = getConnection();
        if (c == null) return;
        ServerPlayer p = c.getPlayer();
        if (p != null) p.connection.disconnect(Component.translatable("menu.savingLevel"));
        else c.disconnect(Component.translatable("menu.savingLevel"));
    }

    /** Writes the six panorama images into the folder; the stand-in draws nothing, so they are blank. */
    public Component grabPanoramixScreenshot(File folder) {
        try {
            for (int i = 0; i < 6; i++) {
                ImageIO.write(new BufferedImage(window.getWidth(), window.getWidth(), BufferedImage.TYPE_INT_RGB), "png",
                        new File(folder, "panorama_" + i + ".png"));
            }
            return Component.translatable("screenshot.success", Component.literal(folder.getName()));
        } catch (IOException e) {
            return Component.translatable("screenshot.failure", e.getMessage());
        }
    }
}
