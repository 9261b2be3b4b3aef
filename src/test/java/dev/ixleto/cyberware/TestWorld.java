package dev.ixleto.cyberware;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** What the tests share: the mod loaded and a server started, players joined, ticks, blocks used, payloads read. */
final class TestWorld {
    private TestWorld() {
    }

    /** Loads the mod (once per JVM; CyberwareClient registers the client's version answer) and starts dir/world. */
    static MinecraftServer start(Path dir) {
        Main.loadMods(dir);
        return Main.startServer(dir.resolve("world"));
    }

    /**
     * Joins a player under the given name; the returned connection records what reached the
     * client, which last() and the tests read.
     */
    static Connection join(MinecraftServer server, String name) {
        return Connection.connectToLocalServer(server, Minecraft.getInstance(), name);
    }

    /** Joins "Operator" and makes him an operator. */
    static Connection joinOperator(MinecraftServer server) {
        Connection c = join(server, "Operator");
        server.getPlayerList().op(c.getPlayer());
        return c;
    }

    /**
     * Ticks only the server, so the client's copies of entities and attachments lag until the
     * client ticks too.
     */
    static void tick(MinecraftServer server, int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** Uses the held item on the top face of the block at pos. */
    static void use(ServerPlayer p, BlockPos pos) {
        // The hit is at the block's centre on its top face, marked as not inside the block.
        p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The last payload of the class that reached the client, or null. */
    static <T> T last(Connection c, Class<T> cls) {
        List<T> all = c.receivedPayloads(cls);
        // An empty list gives null rather than throwing.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
