/*
 * Drives two client hooks directly: ScanState's wheel handling while the scan key is held, and
 * CamoShimmer's choice of frame for a player's render state. The scanning test starts its own
 * server, joins a player with a deck and script slots, and stops the server in a finally block;
 * the camo test needs no world.
 */
package dev.ixleto.cyberware.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.implant.DeckScripts;
import dev.ixleto.cyberware.implant.Implants;
import dev.ixleto.cyberware.item.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The client joints: the scroll wheel while scanning (MouseHandlerMixin), the camo shimmer (LivingEntityRendererMixin). */
class ClientJointsTest {
    @Test
    void whileScanningTheWheelPicksTheScript(@TempDir Path dir) {
        Main.loadMods(dir);
        MinecraftServer server = Main.startServer(dir.resolve("world"));
        Minecraft mc = Minecraft.getInstance();
        try {
            ServerPlayer p = Connection.connectToLocalServer(server, mc, "Netrunner").getPlayer();
            Implants.install(p, ModItems.NETWATCH_NETDRIVER);
            // The empty slot is skipped, so the wheel cycles over three scripts, selected 0 to 2.
            p.setAttached(DeckScripts.SLOTS, List.of("ping", "", "overheat", "bait"));
            assertFalse(ScanState.onScroll(1)); // not scanning: the hotbar gets the wheel

            // Pressing Caps Lock and ticking starts scanning.
            mc.keyboardHandler.keyPress(0L, GLFW.GLFW_PRESS, new KeyEvent(GLFW.GLFW_KEY_CAPS_LOCK, 0, 0));
            mc.tick();
            assertTrue(ScanState.active());
            // A zero scroll is not taken.
            assertFalse(ScanState.onScroll(0));
            assertTrue(ScanState.onScroll(-1)); // down: the next script
            assertEquals(1, ScanState.selected());
            assertTrue(ScanState.onScroll(-1));
            assertTrue(ScanState.onScroll(-1)); // past the last filled slot, back to the first
            assertEquals(0, ScanState.selected());
            assertTrue(ScanState.onScroll(1)); // up from the first: the last
            assertEquals(2, ScanState.selected());

            mc.keyboardHandler.keyPress(0L, GLFW.GLFW_RELEASE, new KeyEvent(GLFW.GLFW_KEY_CAPS_LOCK, 0, 0));
            mc.tick();
            // Once the key is released, the wheel goes back to the hotbar.
            assertFalse(ScanState.onScroll(1));
        } finally {
            server.stopServer();
        }
    }

    @Test
    void aCamoPlayerWearsTheShimmerFrame() {
        AvatarRenderState state = new AvatarRenderState();
        state.ageInTicks = 37;
        assertFalse(CamoShimmer.isCamo(state));
        // The CAMO flag on the state turns the shimmer on.
        state.setData(CamoShimmer.CAMO, true);
        assertTrue(CamoShimmer.isCamo(state));
        // At age 37, 37 / 2 = 18 and 18 mod 16 = 2, so the frame is camo_2.
        assertEquals(RenderTypes.entityTranslucent(Cyberware.id("textures/entity/camo/camo_2.png")),
                CamoShimmer.renderType(state));
        state.ageInTicks = 33; // two ticks a frame, sixteen frames, then round again
        // At age 33, 33 / 2 = 16 and 16 mod 16 = 0, so the frame is camo_0.
        assertEquals(Cyberware.id("textures/entity/camo/camo_0.png"), CamoShimmer.renderType(state).texture());
    }
}
