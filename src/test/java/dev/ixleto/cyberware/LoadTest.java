/*
 * Checks that the mod loads through its main entrypoint and that its registrations exist with a
 * player connected. Mods are loaded first from a temporary directory. Then the config is read, and
 * it should leave a cyberware.json holding maxCapacity 100. Next a server is started and a client
 * named Tester joins through the configuration phase, after which 20 ticks run. Finally the count
 * helper tallies each registry's entries in the mod's namespace, and the custom payload types are
 * checked for each direction and phase.
 */
package dev.ixleto.cyberware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixleto.cyberware.block.NeonBlocks;
import dev.ixleto.cyberware.entity.ModEntities;
import dev.ixleto.cyberware.network.RipperInstallPayload;
import dev.ixleto.cyberware.network.RipperOpenPayload;
import dev.ixleto.cyberware.network.VersionPayload;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntitySpawnReason;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: the mod loads through fabric.mod.json's main entrypoint, with a player joined. */
class LoadTest {

    private static long count(Registry<?> registry) {
        // Only keys whose namespace equals Cyberware.MOD_ID are counted, so vanilla and other
        // mods' entries never change the totals; a registry with none yields 0.
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(Cyberware.MOD_ID)).count();
    }

    @Test
    void loadsConfigAndRegistersEverything(@TempDir Path dir) throws Exception {
        Main.loadMods(dir);
        // the config: written with its default where it was absent, 100 read back
        Path config = FabricLoader.getInstance().getConfigDir().resolve("cyberware.json");
        // The file's existence is asserted only after load, because load writes the default when
        // the file is absent.
        CyberwareConfig.load();
        assertTrue(Files.exists(config));
        // This reads the raw JSON on disk, while the next line checks the value the mod itself
        // parsed; both must be 100.
        assertEquals(100, JsonParser.parseString(Files.readString(config)).getAsJsonObject().get("maxCapacity").getAsInt());
        assertEquals(100, CyberwareConfig.maxCapacity());

        // a client of the same version joins through the configuration phase
        MinecraftServer server = Main.startServer(dir.resolve("world"));
        Connection connection = TestWorld.join(server, "Tester");
        // The supplier builds the disconnect reason only when the assertion fails, so the failure
        // message shows why the join was dropped.
        assertTrue(connection.isConnected(), () -> String.valueOf(connection.getDisconnectedReason()));
        assertNotNull(Minecraft.getInstance().player);
        TestWorld.tick(server, 20);

        // There should be one block per neon item plus three others; with the 25 neon items
        // asserted next, that is 28.
        assertEquals(3 + NeonBlocks.ITEMS.size(), count(BuiltInRegistries.BLOCK));
        assertEquals(25, NeonBlocks.ITEMS.size());
        // Items must outnumber those 28 blocks, so at least one item has no block of its own.
        assertTrue(count(BuiltInRegistries.ITEM) > 3 + NeonBlocks.ITEMS.size());
        assertEquals(12, count(BuiltInRegistries.ENTITY_TYPE));
        assertNotNull(ModEntities.SONGBIRD.create(server.overworld(), EntitySpawnReason.COMMAND));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(Cyberware.id("jingle_money")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(Cyberware.id("cp.sandevistan_on")));
        assertTrue(count(BuiltInRegistries.MOB_EFFECT) > 0);
        assertEquals(2, count(BuiltInRegistries.CREATIVE_MODE_TAB));
        // Each payload is looked up in the registry for its own direction and phase: install is
        // serverbound play, open is clientbound play, and the version check is clientbound
        // configuration.
        assertTrue(PayloadTypeRegistry.serverboundPlay().contains(RipperInstallPayload.TYPE.id()));
        assertTrue(PayloadTypeRegistry.clientboundPlay().contains(RipperOpenPayload.TYPE.id()));
        assertTrue(PayloadTypeRegistry.clientboundConfiguration().contains(VersionPayload.TYPE.id()));
        server.stopServer();
    }
}
