/*
 * Two server tests, each on its own temporary world. One places every item of the neon creative
 * tab and checks the block that results. The other swaps the client's configuration-phase receiver
 * for the version payload to act as a matching client, a mismatching client and a client with no
 * receiver, then checks which ones get in. The version test restores the original receiver in its
 * finally block, because the receiver registry is global and joins in other tests depend on it.
 */
package dev.ixleto.cyberware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixleto.cyberware.block.NeonBlocks;
import dev.ixleto.cyberware.block.NeonSignBlock;
import dev.ixleto.cyberware.network.VersionPayload;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 16: neon signs placed from the Night City tab; job 15: the configuration-phase version check. */
class BlocksAndVersionTest {

    @Test
    void neonSignsArePlacedGlowingFromTheirTab(@TempDir Path dir) {
        MinecraftServer server = TestWorld.start(dir);
        try {
            ServerPlayer player = TestWorld.join(server, "Tester").getPlayer();
            ServerLevel level = server.overworld();
            player.getAbilities().instabuild = true;
            List<Item> tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(NeonBlocks.TAB_KEY.identifier())
                    .getDisplayItems().stream().map(ItemStack::getItem).toList();
            // The tab must list exactly NeonBlocks.ITEMS, in the same order.
            assertEquals(NeonBlocks.ITEMS, tab);
            for (int i = 0; i < tab.size(); i++) {
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(tab.get(i)));
                // Each sign goes on its own ground block, two apart along x, and lands at y 0 on
                // top, so earlier signs do not get in the way.
                BlockPos ground = new BlockPos(i * 2, -1, 5);
                TestWorld.use(player, ground);
                BlockState sign = level.getBlockState(ground.above());
                assertInstanceOf(NeonSignBlock.class, sign.getBlock(), tab.get(i).toString());
                // Every neon sign emits light level 10 and renders as emissive.
                assertEquals(10, sign.getLightEmission());
                assertTrue(sign.emissiveRendering(level, ground.above()));
                assertEquals(Direction.NORTH, sign.getValue(NeonSignBlock.FACING)); // faces the player standing north of it
            }
        } finally {
            server.stopServer();
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void versionCheckLetsTheSameVersionInAndKicksOthers(@TempDir Path dir) {
        MinecraftServer server = TestWorld.start(dir);
        // Unregistering returns the handler that was registered, here the mod client's own answer.
        // It is kept so it can be registered again and restored at the end.
        ClientConfigurationNetworking.ConfigurationPayloadHandler own =
                ClientConfigurationNetworking.unregisterGlobalReceiver(VersionPayload.TYPE.id());
        try {
            assertNotNull(own); // CyberwareClient's answer: this client's version
            ClientConfigurationNetworking.registerGlobalReceiver(VersionPayload.TYPE, own);
            Connection same = TestWorld.join(server, "Same");
            assertTrue(same.isConnected());
            assertNotNull(server.getPlayerList().getPlayerByName("Same"));
            same.getPlayer().connection.disconnect(net.minecraft.network.chat.Component.literal("bye"));

            ClientConfigurationNetworking.unregisterGlobalReceiver(VersionPayload.TYPE.id());
            // The replacement answers with a different version string, so the server must kick the
            // client and name both versions in the reason.
            ClientConfigurationNetworking.registerGlobalReceiver(VersionPayload.TYPE, (payload, context) ->
                    context.responseSender().sendPacket(new VersionPayload("0.0-other")));
            Connection other = TestWorld.join(server, "Other");
            assertFalse(other.isConnected());
            String reason = other.getDisconnectedReason().getString();
            assertTrue(reason.contains("версия мода не совпадает") && reason.contains("0.0-other")
                    && reason.contains(VersionCheck.VERSION), reason);

            ClientConfigurationNetworking.unregisterGlobalReceiver(VersionPayload.TYPE.id()); // cannot receive it
            Connection old = TestWorld.join(server, "Old");
            assertFalse(old.isConnected());
            // With no receiver the client cannot answer; the reason text differs from the mismatch
            // reason, and no player is created.
            assertTrue(old.getDisconnectedReason().getString().contains("старая сборка"));
            assertEquals(null, server.getPlayerList().getPlayerByName("Old"));
        } finally {
            // Unregistered first, because the try block may have left another receiver for the
            // same id in place.
            ClientConfigurationNetworking.unregisterGlobalReceiver(VersionPayload.TYPE.id());
            ClientConfigurationNetworking.registerGlobalReceiver(VersionPayload.TYPE, own);
            server.stopServer();
        }
    }
}
