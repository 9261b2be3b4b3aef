/*
 * Drives one integrated server and the in-process client through key presses, ticks and direct
 * calls, then checks ability state on the server player and the attachments the client sees. Mods
 * load once for the class into a shared temporary directory. Each test starts its server lazily
 * through join, and the after-each hook stops it, so tests do not share a running world. press and
 * tick make up each step: press makes the client send the key's payload, and tick lets the server
 * act on it. lastChat reads the server's reply as the last system chat packet the client received.
 */
package dev.ixleto.cyberware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixleto.cyberware.client.CyberTitleScreen;
import dev.ixleto.cyberware.client.ScanState;
import dev.ixleto.cyberware.entity.ModEntities;
import dev.ixleto.cyberware.entity.Songbird;
import dev.ixleto.cyberware.implant.DeckScripts;
import dev.ixleto.cyberware.implant.FixerComms;
import dev.ixleto.cyberware.implant.Gigs;
import dev.ixleto.cyberware.implant.ImplantStats;
import dev.ixleto.cyberware.implant.Implants;
import dev.ixleto.cyberware.implant.OpticalCamo;
import dev.ixleto.cyberware.implant.PlayerImplants;
import dev.ixleto.cyberware.implant.Sandevistan;
import dev.ixleto.cyberware.implant.StreetCred;
import dev.ixleto.cyberware.implant.TimeSlow;
import dev.ixleto.cyberware.item.ModItems;
import dev.ixleto.cyberware.network.ActivateCamoPayload;
import dev.ixleto.cyberware.network.ArmAnimPayload;
import dev.ixleto.cyberware.network.ArmReadyPayload;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Jobs 4, 5 and 17: Sandevistan (R), optical camo (G) as its player and others see it, and what is cleared or kept through leave, death and stop. */
class AbilitiesAndLifecycleTest {
    /**
     * Shared by every test: mods load from it once, and each world is a subfolder named by the
     * test.
     */
    @TempDir
    static Path dir;
    /**
     * Null until the first join of a test. A test that stops the server itself sets it back to
     * null, so its next join starts a fresh server on the same world folder.
     */
    private MinecraftServer server;

    @BeforeAll
    static void load() {
        Main.loadMods(dir);
    }

    @AfterEach
    void stop() {
        // Guards tests that end before any join.
        if (server != null) server.stopServer();
    }

    private ServerPlayer join(String world, String name) {
        // Only the first join of a test starts a server; later joins, even under another world
        // name, go to the one already running.
        if (server == null) server = Main.startServer(dir.resolve(world));
        return TestWorld.join(server, name).getPlayer();
    }

    /** Presses and releases the key, then the client ticks (the key's payload goes out). */
    private static void press(int key) {
        Minecraft mc = Minecraft.getInstance();
        // Press and release are both sent before the tick, so each call is a single tap and no key
        // stays down between calls.
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_PRESS, new KeyEvent(key, 0, 0));
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_RELEASE, new KeyEvent(key, 0, 0));
        mc.tick();
    }

    private void tick(int n) {
        TestWorld.tick(server, n);
    }

    private static String lastChat() {
        Connection c = Minecraft.getInstance().getConnection();
        // Only system chat packets count. When there are none, the empty string is returned, so
        // assertions compare against text rather than null.
        List<ClientboundSystemChatPacket> chat = c.received().stream()
                .filter(ClientboundSystemChatPacket.class::isInstance).map(ClientboundSystemChatPacket.class::cast).toList();
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1).content().getString();
    }

    @Test
    void sandevistanSlowsTheWorldThenCoolsDown() {
        ServerPlayer p = join("sande", "Runner");
        // Before any implant is installed the key is refused, and the reply compared is the
        // message key string.
        press(GLFW.GLFW_KEY_R);
        assertEquals("cyberware.msg.os_not_installed", lastChat());
        assertEquals(Implants.InstallResult.OK, Implants.install(p, ModItems.SANDEVISTAN_APOGEE));
        // A Songbird five blocks away is the bystander whose ticks the slowdown should skip.
        Songbird near = ModEntities.SONGBIRD.create(server.overworld(), EntitySpawnReason.COMMAND);
        near.snapTo(5, 0, 5, 0, 0);
        server.overworld().addFreshEntity(near);

        press(GLFW.GLFW_KEY_R);
        tick(1);
        assertTrue(Sandevistan.isActive(p));
        assertEquals(TimeSlow.MODE_SANDEVISTAN, Minecraft.getInstance().player.getAttachedOrElse(TimeSlow.MODE, 0));
        // Counts over 100 server ticks how often the bystander may run; a factor of 0.15 gives 15,
        // and the assertion allows one tick of slack either way.
        int runs = 0;
        for (int i = 0; i < 100; i++) {
            if (!TimeSlow.shouldSkipTick(near)) runs++;
            tick(1);
        }
        assertEquals(15, runs, 1); // 0.15 of the world's ticks
        // Ticking the full maximum on top of the 101 ticks already run ensures the surge has
        // ended, whatever time it had left.
        tick(Sandevistan.MAX_ACTIVE_TICKS);
        assertFalse(Sandevistan.isActive(p)); // the surge ran out
        assertEquals(TimeSlow.MODE_NONE, Minecraft.getInstance().player.getAttachedOrElse(TimeSlow.MODE, 0));
        assertFalse(TimeSlow.shouldSkipTick(near));
        // Pressing again right after the surge ends hits the cooldown instead of restarting the
        // surge.
        press(GLFW.GLFW_KEY_R);
        assertFalse(Sandevistan.isActive(p));
        assertEquals("cyberware.msg.os_cooldown", lastChat());
    }

    @Test
    void opticalCamoHidesThePlayerUntilItRunsOut() {
        ServerPlayer p = join("camo", "Ghost");
        Implants.install(p, ModItems.OPTICAL_CAMO);
        press(GLFW.GLFW_KEY_G);
        tick(1);
        assertTrue(Minecraft.getInstance().player.getAttachedOrElse(TimeSlow.CAMO_ACTIVE, false));
        assertTrue(p.hasEffect(MobEffects.INVISIBILITY));
        press(GLFW.GLFW_KEY_G); // toggled off early
        tick(1);
        assertFalse(Minecraft.getInstance().player.getAttachedOrElse(TimeSlow.CAMO_ACTIVE, false));
        assertFalse(p.hasEffect(MobEffects.INVISIBILITY));
        tick(20); // the short cooldown of a brief use
        // This press must start camo again; the full duration for the player's installed tier is
        // then ticked so it runs out by itself.
        press(GLFW.GLFW_KEY_G);
        tick(ImplantStats.camoDuration(ImplantStats.tier(p, ModItems.OPTICAL_CAMO)));
        assertFalse(OpticalCamo.isActive(p));
        assertFalse(Minecraft.getInstance().player.getAttachedOrElse(TimeSlow.CAMO_ACTIVE, false));
        assertEquals("cyberware.msg.camo_off", lastChat());
    }

    @Test
    void anotherPlayersCamoAndArmMovesReachTheClient() {
        // The ghost joins first so that the client's own player can later become the watcher while
        // the ghost stays on the server.
        ServerPlayer ghost = join("others", "Ghost");
        Implants.install(ghost, ModItems.OPTICAL_CAMO);
        Implants.install(ghost, ModItems.MANTIS_BLADES);
        press(GLFW.GLFW_KEY_G);
        tick(1);
        join("others", "Watcher"); // the client now plays the watcher; the ghost stays, its own client's packets below
        Minecraft mc = Minecraft.getInstance();
        // The watcher's client-side copy of the ghost, looked up by the server id, carries the
        // synced camo flag.
        Entity seen = mc.level.getEntity(ghost.getId());
        assertTrue(seen.getAttachedOrElse(TimeSlow.CAMO_ACTIVE, false));
        // the watcher's scan does not find him ahead while he is camouflaged
        Implants.install(mc.getConnection().getPlayer(), ModItems.TETRATRONIC_RIPPLER);
        ghost.snapTo(0.5, 0, 3.5, 0, 0); // the watcher looks south, at him
        tick(1);
        // Caps Lock is held down, not released, while the scan runs; it is released at the end of
        // the test.
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_PRESS, new KeyEvent(GLFW.GLFW_KEY_CAPS_LOCK, 0, 0));
        mc.tick();
        assertTrue(ScanState.active());
        // While camouflaged, the ghost is not chosen as the scan target even though he stands in
        // the watcher's view.
        assertNull(ScanState.target());
        // The arm is readied before the swing is sent as the ghost, and the swing's relay is shown
        // by its sound playing on the watcher's client.
        ServerPlayNetworking.handle(ghost, ArmReadyPayload.INSTANCE);
        ServerPlayNetworking.handle(ghost, new ArmAnimPayload((byte) 0, (byte) 0)); // a blade swing, relayed
        assertTrue(mc.getSoundManager().playing().stream().anyMatch(sound -> sound.getSound() == CpSounds.MANTIS_SWING));
        // A second camo activation toggles camo off.
        ServerPlayNetworking.handle(ghost, ActivateCamoPayload.INSTANCE);
        tick(1);
        assertFalse(seen.getAttachedOrElse(TimeSlow.CAMO_ACTIVE, false));
        // The scan target is recomputed on a client tick, so one is needed before the ghost can be
        // found.
        mc.tick();
        assertSame(seen, ScanState.target()); // seen again, he is targeted
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_RELEASE, new KeyEvent(GLFW.GLFW_KEY_CAPS_LOCK, 0, 0));
    }

    @Test
    void stateIsClearedAndProgressKept() {
        ServerPlayer p = join("life", "Merc");
        Implants.install(p, ModItems.SANDEVISTAN_APOGEE);
        Implants.install(p, ModItems.OPTICAL_CAMO);
        // Every kind of progress is set to a non-default value, so a reset of any one of them
        // shows up in the comparison of kept().
        PlayerImplants.setEddies(p, 12345);
        p.setAttached(DeckScripts.SLOTS, List.of("ping", "overheat"));
        StreetCred.set(p, 777);
        Gigs.Gig gig = new Gigs.Gig(Gigs.DELIVERY, 1, "docks", new BlockPos(10, 0, 10), new BlockPos(12, 0, 9),
                900, 2, 42L, 0);
        p.setAttached(Gigs.STATE, new Gigs.State(List.of(gig), 3, Optional.of(gig), 1, 0));
        FixerComms.note(p, Component.literal("Meet me at the docks"));
        // Snapshot taken before death, compared after each of the later transitions.
        Object[] kept = kept(p);

        // death: the client shows the death screen until its respawn; the surge stops, everything else comes along
        Minecraft mc = Minecraft.getInstance();
        // The surge is started before death so the test can check that dying stops it.
        Sandevistan.toggle(p);
        p.kill(server.overworld());
        assertInstanceOf(DeathScreen.class, mc.gui.screen());
        p.connection.disconnect(Component.literal("bye")); // left dead, he comes back to the death screen
        assertNull(mc.gui.screen());
        join("life", "Merc");
        assertInstanceOf(DeathScreen.class, mc.gui.screen());
        mc.player.respawn();
        assertNull(mc.gui.screen());
        // Respawning gives a new ServerPlayer object, so later checks read the connection's
        // current player, not p.
        ServerPlayer np = mc.getConnection().getPlayer();
        assertFalse(Sandevistan.isActive(np));
        assertEquals(0, Sandevistan.hud(np));
        // Arrays compare by identity, so both are wrapped in lists to compare element by element.
        assertEquals(List.of(kept), List.of(kept(np)));

        // leaving: the camo state goes; joining again reads everything back
        OpticalCamo.toggle(np);
        np.connection.disconnect(Component.literal("bye"));
        assertNull(mc.player); // the client left the world
        assertNull(mc.level);
        // np is still readable after the disconnect; a hud of 0 shows that the camo state was
        // dropped when he left.
        assertEquals(0, OpticalCamo.hud(np));
        ServerPlayer back = join("life", "Merc");
        assertFalse(OpticalCamo.isActive(back));
        assertEquals(List.of(kept), List.of(kept(back)));

        // server stop: all state goes, the saved player comes back on the next start
        Sandevistan.toggle(back);
        server.stopServer();
        // Nulling the field makes the next join start a new server on the same world folder, and
        // that server reads the saved player.
        server = null;
        // The old player object no longer reports the surge once the server that ran it has
        // stopped.
        assertFalse(Sandevistan.isActive(back));
        assertEquals(List.of(kept), List.of(kept(join("life", "Merc"))));

        // the title screen's quit stops the game, and the integrated server with it
        mc.gui.setScreen(new CyberTitleScreen());
        // Sweeps the cursor up the column at x 80, clicking at each step, until a click hits quit
        // and the client stops running; the loop also ends at the top edge.
        for (int y = 239; y > 0 && mc.isRunning(); y--) {
            mc.mouseHandler.onMove(0L, 80, y * 2.0);
            mc.mouseHandler.onButton(0L, new MouseButtonInfo(0, 0), GLFW.GLFW_PRESS);
        }
        assertFalse(mc.isRunning());
        assertNull(mc.getConnection());
        // The server here is the one restarted by the join above; quitting the game has emptied
        // its player list.
        assertTrue(server.getPlayerList().getPlayers().isEmpty());
    }

    /**
     * Everything expected to survive death, leaving and restart: implants, eddies, deck scripts,
     * street cred xp, gig state, and only the count of fixer messages, not the messages
     * themselves.
     */
    private static Object[] kept(ServerPlayer p) {
        return new Object[] {PlayerImplants.get(p), PlayerImplants.eddies(p), DeckScripts.get(p), StreetCred.xp(p),
                p.getAttached(Gigs.STATE), p.getAttached(FixerComms.COMMS).log().size()};
    }
}
