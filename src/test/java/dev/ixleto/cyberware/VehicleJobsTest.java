/*
 * Runs the vehicle features end to end with a real server and client in one JVM. Before each test,
 * a fresh world starts in a new temp directory, "Driver" joins, and an autofixer terminal is
 * placed at a fixed spot; after each test, keys are released, the screen is closed and the server
 * stops. Client input goes through the keyboard and mouse handlers and is then ticked. Payloads
 * sent with ClientPlayNetworking are asserted on straight after the send, so the checks depend on
 * the server handling them at once. Assertions read server state (eddies, owned list, live
 * vehicles, played sounds) and the client's side (attachments, entity views, drawn HUD text,
 * received packets).
 */
package dev.ixleto.cyberware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixleto.cyberware.block.ModBlocks;
import dev.ixleto.cyberware.client.AutofixerScreen;
import dev.ixleto.cyberware.client.VehicleCallScreen;
import dev.ixleto.cyberware.client.VehicleSounds;
import dev.ixleto.cyberware.entity.Hella;
import dev.ixleto.cyberware.entity.ModEntities;
import dev.ixleto.cyberware.entity.Shion;
import dev.ixleto.cyberware.entity.vehicle.Vehicle;
import dev.ixleto.cyberware.entity.vehicle.VehicleCatalog;
import dev.ixleto.cyberware.implant.PlayerImplants;
import dev.ixleto.cyberware.network.AutofixerBuyPayload;
import dev.ixleto.cyberware.network.AutofixerOpenPayload;
import dev.ixleto.cyberware.network.VehicleCallPayload;
import dev.ixleto.cyberware.network.VehicleFavoritePayload;
import dev.ixleto.cyberware.network.VehicleHornPayload;
import dev.ixleto.cyberware.network.VehicleLightsPayload;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Job 13: the autofixer terminal, buying, calling and driving a vehicle; the purchase, call and driving rules. */
class VehicleJobsTest {

    /**
     * The purchase test stands the player at x 0.5, about 4.5 blocks from here, where buying
     * works. It also stands the player at x 20.5, about 24.5 blocks away, where buying is refused,
     * so the accepted range lies between those distances.
     */
    private static final BlockPos TERMINAL = new BlockPos(-4, 0, 0);
    /**
     * The client is one shared instance, so its screen and held keys outlive a test; stop() clears
     * both.
     */
    private final Minecraft mc = Minecraft.getInstance();
    /**
     * The server-side handles are set again by join() before every test.
     */
    private MinecraftServer server;
    private Connection connection;
    private ServerPlayer player;
    private ServerLevel level;

    /**
     * JUnit gives each test its own temp dir, so every test starts on a new world. Block flag 3
     * updates neighbours and sends the change to clients.
     */
    @BeforeEach
    void join(@TempDir Path dir) {
        server = TestWorld.start(dir);
        connection = TestWorld.join(server, "Driver");
        player = connection.getPlayer();
        level = server.overworld();
        level.setBlock(TERMINAL, ModBlocks.AUTOFIXER_TERMINAL.defaultBlockState(), 3);
    }

    @AfterEach
    void stop() {
        // Held keys such as W, S or Shift would otherwise stay down in the shared client and steer
        // the next test.
        KeyMapping.releaseAll();
        mc.gui.setScreen(null);
        server.stopServer();
    }

    /**
     * Sends the GLFW key code with scancode 0 and no modifiers. Nothing is ticked here, so callers
     * tick whenever per-tick code must see the key.
     */
    private void key(int glfwKey, boolean down) {
        mc.keyboardHandler.keyPress(0, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, new KeyEvent(glfwKey, 0, 0));
    }

    /**
     * One client tick with the key down and one after release makes a short press. The call test
     * relies on this shortness to call the favourite instead of opening the list.
     */
    private void tap(int glfwKey) {
        key(glfwKey, true);
        mc.tick();
        key(glfwKey, false);
        mc.tick();
    }

    /**
     * Six ticks held is long enough to count as a hold, so the selection screen opens instead of a
     * car being called. The assertion fails at once if that threshold changes.
     */
    private void holdCallKey() {
        key(GLFW.GLFW_KEY_Z, true);
        for (int i = 0; i < 6; i++) mc.tick();
        key(GLFW.GLFW_KEY_Z, false);
        mc.tick();
        assertInstanceOf(VehicleCallScreen.class, mc.gui.screen());
    }

    /**
     * Steps client and server in lockstep. One step is enough for a mount or dismount to show on
     * both sides, as the tests assert.
     */
    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            mc.tick();
            server.tickServer();
        }
    }

    private List<Vehicle> cars() {
        // The copy freezes the result, so later ticks cannot change what an assertion sees.
        // getFirst() on an empty list throws, so callers make sure a car was called first.
        return List.copyOf(level.getEntities(EntityTypeTest.forClass(Vehicle.class), v -> !v.isRemoved()));
    }

    private boolean overlay(String key) {
        // Scans every packet received since joining, so any earlier matching action-bar message
        // also counts.
        return connection.received().stream().anyMatch(p -> p instanceof ClientboundSystemChatPacket c
                && c.overlay() && c.content().equals(Component.translatable(key)));
    }

    private long horns() {
        // Counted exactly, which is what lets the cooldown and driver-only rules be checked.
        return level.playedSounds.stream().filter(s -> s.sound() == CpSounds.CAR_HORN).count();
    }

    @Test
    void buyCallAndDriveFromTheTerminal() {
        // One use of the block yields exactly one open payload, and the client shows the autofixer
        // screen.
        TestWorld.use(player, TERMINAL);
        assertEquals(1, connection.receivedPayloads(AutofixerOpenPayload.class).size());
        assertInstanceOf(AutofixerScreen.class, mc.gui.screen());
        // Closed so that later keys and clicks go to the game rather than to the shop.
        mc.gui.setScreen(null);

        PlayerImplants.setEddies(player, 20_000);
        ClientPlayNetworking.send(new AutofixerBuyPayload(VehicleCatalog.HELLA.id()));
        // The expected balance comes from the catalog price, so a price change does not break it.
        // The owned list must also reach the client's copy of the player.
        assertEquals(20_000 - VehicleCatalog.HELLA.price(), PlayerImplants.eddies(player));
        assertEquals(List.of("hella"), mc.player.getAttached(VehicleCatalog.OWNED));

        mc.player.setYRot(-90.0F); // the client's player turns east (+x); the server learns it on the next tick
        holdCallKey(); // held: the call screen opens, nothing is called
        assertTrue(cars().isEmpty());
        // a double click on the car's row calls it (at the default window the list's rows lie above y 140)
        for (int y = 140; y > 0 && cars().isEmpty(); y--) {
            // The handler takes window pixels, and y * 2.0 converts a GUI row at scale 2 (x 420 is
            // GUI column 210). The loop climbs one GUI row at a time from 140 and stops as soon as
            // a car exists. Two presses at the same point make the double click.
            mc.mouseHandler.onMove(0L, 420, y * 2.0);
            mc.mouseHandler.onButton(0L, new MouseButtonInfo(0, 0), GLFW.GLFW_PRESS);
            mc.mouseHandler.onButton(0L, new MouseButtonInfo(0, 0), GLFW.GLFW_PRESS);
        }
        // Calling a car also closes the screen.
        assertNull(mc.gui.screen());
        Hella car = assertInstanceOf(Hella.class, cars().getFirst());
        // The car must be within 8 blocks yet more than 4 blocks east of the player, in front of
        // the facing set above.
        assertTrue(car.position().distanceTo(player.position()) < 8 && car.getX() > player.getX() + 4, car.position()::toString);
        assertEquals(player.getUUID(), car.owner());

        player.interactOn(car, InteractionHand.MAIN_HAND, car.position());
        assertSame(car, player.getVehicle());
        ticks(1); // the client's copy of the car gets its rider
        // The client's entity with the same id is a separate object from the server's car.
        Vehicle view = (Vehicle) mc.level.getEntity(car.getId());
        assertNotSame(car, view);
        assertSame(view, mc.player.getControlledVehicle());
        double x0 = car.getX();
        key(GLFW.GLFW_KEY_W, true);
        // With W held, 40 paired ticks are needed before the car gains more than a block in x.
        ticks(40); // past the engine's cranking
        assertTrue(car.getX() > x0 + 1, () -> "moved to " + car.position()); // yaw -90: forward is +x
        assertTrue(view.forwardSpeed() > 0);
        // the engine sounds read the car on the client: a gear and revs while driving forward
        assertTrue(VehicleSounds.gear(view) > 0 && VehicleSounds.rpm(view) > 0,
                () -> "gear " + VehicleSounds.gear(view) + ", rpm " + VehicleSounds.rpm(view));

        // A tap of H gives one horn sound on the server, and a tap of B switches the server car's
        // lights on.
        tap(GLFW.GLFW_KEY_H);
        assertEquals(1, horns());
        tap(GLFW.GLFW_KEY_B);
        assertTrue(car.lightsOn());
        server.tickServer(); // the server's tick sends the lights to the client's copy

        // the vehicle HUD reads the speed and the lights on the client
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        // Collects every text the GUI would draw, at full partial tick, into g.
        mc.gui.extractRenderState(g, DeltaTracker.ONE);
        // Forward speed is in blocks per tick, and 72 is 20 ticks a second times 3.6, taking a
        // block as a metre. For example, a speed of 0.5 shows "36".
        String kmh = Integer.toString(Math.round((float) Math.abs(view.forwardSpeed()) * 72.0F));
        assertTrue(g.texts().contains(kmh), g.texts()::toString);
        // Only the start of the lights line is checked; whatever follows the label is not.
        assertTrue(g.texts().stream().anyMatch(t -> t.startsWith(Component.translatable("cyberware.hud.lights").getString())),
                g.texts()::toString);

        // Shift gets the driver out, on the server and in the client's view
        key(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        // Shift stays down (stop() releases it), and one paired tick unseats the driver on both
        // sides.
        ticks(1);
        assertNull(player.getVehicle());
        assertNull(mc.player.getVehicle());
    }

    @Test
    void purchaseNeedsTheTerminalNearAndTheMoney() {
        PlayerImplants.setEddies(player, 30_000);
        // Even with enough eddies, buying before the terminal was used leaves nothing owned.
        ClientPlayNetworking.send(new AutofixerBuyPayload("hella")); // no terminal used yet
        assertTrue(VehicleCatalog.owned(player).isEmpty());
        TestWorld.use(player, TERMINAL);
        PlayerImplants.setEddies(player, 10_000);
        ClientPlayNetworking.send(new AutofixerBuyPayload("hella")); // 12 000 needed
        // 10,000 is below the 12,000 price, so the refusal shows on the action bar and the balance
        // stays as it was.
        assertTrue(overlay("cyberware.autofixer.poor"));
        assertEquals(10_000, PlayerImplants.eddies(player));

        PlayerImplants.setEddies(player, 30_000);
        // About 24.5 blocks from the terminal; the refusal is checked only through the still-empty
        // owned list.
        player.snapTo(20.5, 0, 0.5, 0, 0); // away from the terminal
        ClientPlayNetworking.send(new AutofixerBuyPayload("hella"));
        assertTrue(VehicleCatalog.owned(player).isEmpty());

        // Back to about 4.5 blocks away, which counts as near.
        player.snapTo(0.5, 0, 0.5, 0, 0);
        ClientPlayNetworking.send(new AutofixerBuyPayload("hella"));
        ClientPlayNetworking.send(new AutofixerBuyPayload("hella")); // owned: not paid twice
        ClientPlayNetworking.send(new AutofixerBuyPayload("no_such_car"));
        // 30,000 minus one 12,000 purchase leaves 18,000, so the repeat and the unknown id cost
        // nothing.
        assertEquals(18_000, PlayerImplants.eddies(player));
        assertEquals(List.of("hella"), VehicleCatalog.owned(player));

        // The terminal had been used, yet with the block gone the next purchase is refused.
        level.removeBlock(TERMINAL, false); // the terminal is gone
        ClientPlayNetworking.send(new AutofixerBuyPayload("shion"));
        assertEquals(List.of("hella"), VehicleCatalog.owned(player));
    }

    @Test
    void callPicksTheFavouriteKeepsOneCarAndWaits() {
        // With nothing owned, the default call only shows the "none" message.
        ClientPlayNetworking.send(VehicleCallPayload.DEFAULT);
        assertTrue(overlay("cyberware.vehicle.call.none"));

        // Set straight on the server to skip buying. The list's order makes shion the last bought.
        player.setAttached(VehicleCatalog.OWNED, List.of("hella", "shion"));
        ClientPlayNetworking.send(new VehicleFavoritePayload("aerondight")); // not owned: ignored
        // favorite() reads as the empty string while no favourite is set.
        assertEquals("", VehicleCatalog.favorite(player));
        ClientPlayNetworking.send(new VehicleFavoritePayload("hella"));
        // The favourite also reaches the client's copy of the player.
        assertEquals("hella", mc.player.getAttached(VehicleCatalog.FAVORITE));
        tap(GLFW.GLFW_KEY_Z); // a short tap calls the favourite, not the last bought
        assertInstanceOf(Hella.class, cars().getFirst());

        // Sent straight after a call, so the cooldown still holds and the Hella stays.
        ClientPlayNetworking.send(new VehicleCallPayload("shion")); // cooldown
        assertInstanceOf(Hella.class, cars().getFirst());
        // Sixty paired ticks end the cooldown, so the next refusal is down to ownership alone.
        ticks(60);
        ClientPlayNetworking.send(new VehicleCallPayload("aerondight")); // not owned
        assertInstanceOf(Hella.class, cars().getFirst());
        holdCallKey(); // the list starts at the favourite; the wheel moves one row down, Enter calls that car
        // A vertical value of -1 is one notch of the wheel down, from the hella row to the shion
        // row.
        mc.mouseHandler.onScroll(0L, 0, -1);
        // The open screen takes Enter at once, without a tick.
        key(GLFW.GLFW_KEY_ENTER, true);
        key(GLFW.GLFW_KEY_ENTER, false);
        // The new car replaces the earlier one rather than adding a second.
        assertEquals(1, cars().size()); // the earlier car is taken away
        Shion shion = assertInstanceOf(Shion.class, cars().getFirst());

        ticks(60);
        player.interactOn(shion, InteractionHand.MAIN_HAND, shion.position());
        ClientPlayNetworking.send(new VehicleCallPayload("hella")); // not while riding
        assertSame(shion, cars().getFirst());

        key(GLFW.GLFW_KEY_LEFT_SHIFT, true); // Shift gets out
        ticks(1);
        key(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        // Sending the favourite already set clears it, and the server's attachment becomes null.
        ClientPlayNetworking.send(new VehicleFavoritePayload("hella")); // the favourite again: cleared
        assertNull(player.getAttached(VehicleCatalog.FAVORITE));
        ClientPlayNetworking.send(VehicleCallPayload.DEFAULT); // the last bought
        // Default with no favourite calls the last bought; a new Shion entity replaces the old
        // one, even though it is the same model.
        assertInstanceOf(Shion.class, cars().getFirst());
        assertTrue(shion.isRemoved());
    }

    @Test
    void onlyTheDriverUsesHornAndLightsAndTheCarResponds() {
        player.setAttached(VehicleCatalog.OWNED, List.of("hella"));
        ClientPlayNetworking.send(VehicleCallPayload.DEFAULT);
        Vehicle car = cars().getFirst();
        ClientPlayNetworking.send(VehicleHornPayload.INSTANCE); // not in the car
        ClientPlayNetworking.send(VehicleLightsPayload.INSTANCE);
        assertEquals(0, horns());
        // Horn and lights are ignored while the player is not in the car.
        assertFalse(car.lightsOn());

        ticks(12);
        player.interactOn(car, InteractionHand.MAIN_HAND, car.position());
        ClientPlayNetworking.send(VehicleHornPayload.INSTANCE);
        ClientPlayNetworking.send(VehicleHornPayload.INSTANCE); // within the horn's cooldown
        // The second horn falls inside the cooldown, so only one sound plays.
        assertEquals(1, horns());
        server.tickServer();
        ClientPlayNetworking.send(VehicleLightsPayload.INSTANCE);
        ClientPlayNetworking.send(VehicleLightsPayload.INSTANCE);
        // After two requests from the driver, the lights end off, as an even number of toggles
        // leaves them.
        assertFalse(car.lightsOn());

        // throttle, then the brake key stops it and backs up (the driver's client moves it); parked without a driver it stays put
        Vehicle view = (Vehicle) mc.level.getEntity(car.getId());
        key(GLFW.GLFW_KEY_W, true);
        ticks(20);
        // Throttle is read on the client's view, since the driver's client moves the car.
        assertTrue(view.forwardSpeed() > 0.1);
        key(GLFW.GLFW_KEY_W, false);
        key(GLFW.GLFW_KEY_S, true);
        ticks(60);
        // Sixty ticks on S are enough to stop the car and then move it backwards.
        assertTrue(view.forwardSpeed() < 0);
        key(GLFW.GLFW_KEY_S, false);
        key(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        ticks(1);
        key(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        // Only the server ticks here. The position is taken and then compared after one more tick,
        // so a parked car with no driver must not drift.
        TestWorld.tick(server, 40);
        Vec3 parked = car.position();
        server.tickServer();
        assertEquals(parked, car.position());

        // someone else's locked car does not open; the owner leaving takes his car away
        Vehicle other = ModEntities.HELLA.create(level, EntitySpawnReason.COMMAND);
        other.setOwner(UUID.randomUUID());
        other.setLocked(true);
        other.snapTo(10, 0, -10, 0, 0);
        level.addFreshEntity(other);
        player.interactOn(other, InteractionHand.MAIN_HAND, other.position());
        // Mounting is refused, and the locked message shows instead.
        assertFalse(player.isPassenger());
        assertTrue(overlay("cyberware.vehicle.locked"));
        player.connection.disconnect(Component.literal("bye"));
        // Twenty server ticks after the owner disconnects, his called car is gone.
        TestWorld.tick(server, 20);
        assertTrue(car.isRemoved());
    }
}
