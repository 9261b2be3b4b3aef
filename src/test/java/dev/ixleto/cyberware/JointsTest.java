/*
 * Checks, via TimeSlow.shouldSkipTick, which entities skip server ticks while a player's
 * Sandevistan is running. The baseline is a world with no surge, where a nearby Songbird runs
 * every tick. After the toggle, two nearby Songbirds should each run about 15 of 100 ticks, on
 * different ticks from each other. The player, an entity beyond the radius, the player's mount and
 * the player's own rocket should never skip a tick. Each sample asks the skip check before
 * advancing the server one tick, so every answer reflects the state the previous tick left behind.
 */
package dev.ixleto.cyberware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import dev.ixleto.cyberware.entity.ModEntities;
import dev.ixleto.cyberware.entity.PlsRocket;
import dev.ixleto.cyberware.entity.Quadra;
import dev.ixleto.cyberware.entity.Songbird;
import dev.ixleto.cyberware.implant.Implants;
import dev.ixleto.cyberware.implant.Sandevistan;
import dev.ixleto.cyberware.implant.TimeSlow;
import dev.ixleto.cyberware.item.ModItems;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The time-slow joint (ServerLevelMixin): which entities skip a server tick while a Sandevistan runs, and how often. */
class JointsTest {
    /**
     * The entity is created with the COMMAND spawn reason and placed at height 0 with zero yaw and
     * pitch. It is positioned before addFreshEntity, so it enters the level at that spot.
     */
    private static <T extends Entity> T spawn(ServerLevel level, EntityType<T> type, double x, double z) {
        T e = type.create(level, EntitySpawnReason.COMMAND);
        e.snapTo(x, 0, z, 0, 0);
        level.addFreshEntity(e);
        return e;
    }

    /** How many of the next 200 ticks the entity runs. */
    private static int runs(MinecraftServer server, Entity e) {
        int runs = 0;
        for (int i = 0; i < 200; i++) {
            // A tick counts as run when the check returns false, and the check is asked before
            // tickServer. With no surge active, all 200 samples count.
            if (!TimeSlow.shouldSkipTick(e)) runs++;
            server.tickServer();
        }
        return runs;
    }

    @Test
    void sandevistanSlowsWhatIsNearAndNotPlayersTheirRidesOrTheirShots(@TempDir Path dir) {
        MinecraftServer server = TestWorld.start(dir);
        try {
            ServerLevel level = server.overworld();
            ServerPlayer p = TestWorld.join(server, "Runner").getPlayer();
            Songbird near = spawn(level, ModEntities.SONGBIRD, 10, 10);
            assertEquals(200, runs(server, near)); // no surge: the world runs
            Implants.install(p, ModItems.SANDEVISTAN_APOGEE);
            // The surge is switched on for the player who now carries the implant.
            Sandevistan.toggle(p);
            // One server tick passes after the toggle before any entity is sampled.
            server.tickServer();

            // The point (-20, 30) is about 36 blocks from the origin, inside the radius that the
            // far Songbird's comment measures against.
            Songbird other = spawn(level, ModEntities.SONGBIRD, -20, 30);
            Songbird far = spawn(level, ModEntities.SONGBIRD, 40, 40); // 56.6 blocks: out of the 48-block radius
            Quadra ridden = spawn(level, ModEntities.QUADRA, 3, 0);
            PlsRocket shot = spawn(level, ModEntities.PLS_ROCKET, 2, 2);
            // Owning the rocket and riding the Quadra are what put these two in the exempt group
            // checked below.
            shot.setOwner(p);
            p.startRiding(ridden, true);
            List<Boolean> nearTicks = new ArrayList<>(), otherTicks = new ArrayList<>();
            for (int i = 0; i < 100; i++) {
                nearTicks.add(!TimeSlow.shouldSkipTick(near));
                otherTicks.add(!TimeSlow.shouldSkipTick(other));
                // Exempt entities must run on every one of the 100 ticks. The entity's toString
                // becomes the failure message, so a failure names the entity that skipped.
                for (Entity e : List.of(p, far, ridden, shot)) assertFalse(TimeSlow.shouldSkipTick(e), e.toString());
                server.tickServer();
            }
            // 0.15 of the ticks each, out of step with one another
            assertEquals(15, nearTicks.stream().filter(b -> b).count(), 1);
            // The delta of 1 accepts 14 to 16 run ticks out of 100.
            assertEquals(15, otherTicks.stream().filter(b -> b).count(), 1);
            // Equal counts with unequal lists means the two Songbirds run on different ticks, not
            // in lockstep.
            assertNotEquals(nearTicks, otherTicks);

            near.invulnerableTime = 10; // a skipped tick still counts the hurt frames down
            // The skipped-tick hook is called directly on a single entity, and it should take
            // invulnerableTime from 10 to 9.
            TimeSlow.onSkippedTick(near);
            assertEquals(9, near.invulnerableTime);
        } finally {
            // Stopping in finally shuts the server down even when an assertion above fails.
            server.stopServer();
        }
    }
}
