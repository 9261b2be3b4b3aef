/*
 * The first test loads mods, points the loader at another folder whose config sets a capacity of
 * 5, and checks that CyberwareConfig.load decides whether an implant fits. Its finally block
 * points the loader back and reloads, because the config is global state. The second test places
 * the ripperdoc chair as a player facing south and checks that it takes two blocks that are
 * removed together.
 */
package dev.ixleto.cyberware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixleto.cyberware.block.ModBlocks;
import dev.ixleto.cyberware.block.RipperdocChairBlock;
import dev.ixleto.cyberware.implant.Implants;
import dev.ixleto.cyberware.implant.PlayerImplants;
import dev.ixleto.cyberware.item.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.BedPart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config's capacity decides installs; the ripperdoc chair is placed and removed as two halves. */
class ConfigAndChairTest {

    @Test
    void configuredCapacityDecidesInstall(@TempDir Path dir) throws Exception {
        Main.loadMods(dir);
        Path other = dir.resolve("other");
        // From here on the config is read from, and written back to, the other folder.
        FabricLoader.init(other);
        Files.createDirectories(other.resolve("config"));
        Files.writeString(other.resolve("config/cyberware.json"), "{\"maxCapacity\": 5}");
        MinecraftServer server = Main.startServer(dir.resolve("world"));
        try {
            // Loaded after the file is written; until this call the earlier config stays in
            // effect.
            CyberwareConfig.load();
            ServerPlayer player = TestWorld.join(server, "Tester").getPlayer();
            assertEquals(Implants.InstallResult.OVER_LIMIT, Implants.install(player, ModItems.LYNX_PAWS)); // needs 6
            Files.delete(other.resolve("config/cyberware.json"));
            CyberwareConfig.load(); // absent: default 100, written back
            assertEquals(Implants.InstallResult.OK, Implants.install(player, ModItems.LYNX_PAWS));
            // The reloaded default was written back to the same file.
            assertTrue(Files.readString(other.resolve("config/cyberware.json")).contains("100"));
            // the installed list is synced to the client's own player
            List<String> seen = Minecraft.getInstance().player.getAttached(PlayerImplants.INSTALLED);
            assertTrue(seen.contains(ModItems.LYNX_PAWS.implantName()));
        } finally {
            server.stopServer();
            FabricLoader.init(dir);
            CyberwareConfig.load();
        }
    }

    @Test
    void chairIsPlacedAndRemovedWhole(@TempDir Path dir) {
        MinecraftServer server = TestWorld.start(dir);
        try {
            ServerPlayer player = TestWorld.join(server, "Tester").getPlayer();
            ServerLevel level = server.overworld();
            // Standing at z -1.5 and facing south, the player places the chair at the origin with
            // its head one block further south.
            player.snapTo(0.5, 0, -1.5, 0.0F, 0.0F); // looking south
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.RIPPERDOC_CHAIR_ITEM));
            BlockPos ground = new BlockPos(0, -1, 0);
            TestWorld.use(player, ground);
            BlockPos foot = new BlockPos(0, 0, 0);
            BlockPos head = foot.south();
            assertEquals(BedPart.FOOT, level.getBlockState(foot).getValue(RipperdocChairBlock.PART));
            assertEquals(BedPart.HEAD, level.getBlockState(head).getValue(RipperdocChairBlock.PART));
            assertEquals(Direction.SOUTH, level.getBlockState(head).getValue(RipperdocChairBlock.FACING));
            // Placing the chair uses up the item in hand.
            assertTrue(player.getMainHandItem().isEmpty());
            // Removing only the head takes the foot with it.
            level.removeBlock(head, false);
            assertTrue(level.getBlockState(foot).isAir());
        } finally {
            server.stopServer();
        }
    }
}
