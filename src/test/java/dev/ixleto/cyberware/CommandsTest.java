/*
 * One server and one operator connection are shared by all tests, started before and stopped after
 * the class, so world state such as spawned NPCs and gig spots carries over between tests. type
 * runs a command line through the server's dispatcher as the given player and returns the text of
 * the last system chat packet that arrived during the call, or null if none did. near finds
 * entities of exactly one class within 16 blocks of the operator. Tests check reply fragments
 * together with the entities, spots and player values the commands change.
 */
package dev.ixleto.cyberware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixleto.cyberware.entity.Aerondight;
import dev.ixleto.cyberware.entity.Fixer;
import dev.ixleto.cyberware.entity.FoodVendor;
import dev.ixleto.cyberware.entity.Hella;
import dev.ixleto.cyberware.entity.Netrunner;
import dev.ixleto.cyberware.entity.Quadra;
import dev.ixleto.cyberware.entity.Shion;
import dev.ixleto.cyberware.entity.Songbird;
import dev.ixleto.cyberware.implant.Gigs;
import dev.ixleto.cyberware.implant.Implants;
import dev.ixleto.cyberware.implant.PlayerImplants;
import dev.ixleto.cyberware.implant.StreetCred;
import dev.ixleto.cyberware.item.ModFoods;
import dev.ixleto.cyberware.item.ModItems;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14: the operator commands, typed into the server by an operator (and by a player who is not one). */
class CommandsTest {
    private static MinecraftServer server;
    private static Connection opConnection;
    private static ServerPlayer op;

    @BeforeAll
    static void start(@TempDir Path dir) {
        server = TestWorld.start(dir);
        opConnection = TestWorld.joinOperator(server);
        op = opConnection.getPlayer();
    }

    @AfterAll
    static void stop() {
        server.stopServer();
    }

    /** Types the line as the player does; returns the last chat line the command sent back. */
    private static String type(Connection connection, String line) {
        // Packets received before the command are skipped by index, so only replies to this
        // command count.
        int before = connection.received().size();
        // The sublist is read straight after this call, so replies are expected to be in
        // received() by the time it returns.
        server.getCommands().performPrefixedCommand(connection.getPlayer().createCommandSourceStack(), line);
        List<Packet<?>> got = connection.received().subList(before, connection.received().size());
        String reply = null;
        for (Packet<?> packet : got) {
            // Later chat lines overwrite earlier ones, so the last one wins.
            if (packet instanceof ClientboundSystemChatPacket chat) reply = chat.content().getString();
        }
        return reply;
    }

    private static <T extends Entity> List<T> near(Class<T> cls) {
        // getEntitiesOfClass also matches subclasses; the exact-class predicate leaves them out.
        return server.overworld().getEntitiesOfClass(cls, op.getBoundingBox().inflate(16), e -> e.getClass() == cls);
    }

    @Test
    void npcsSpawnAndGo() {
        for (String npc : List.of("ripperdoc", "netrunner", "fixer")) {
            assertTrue(type(opConnection, "/cyberware " + npc + " spawn").contains("поставлен"), npc);
        }
        assertNotNull(Songbird.find(server));
        assertNotNull(Netrunner.find(server));
        assertNotNull(Fixer.find(server));
        // Spawning a second ripperdoc replaces the first, so exactly one is found nearby.
        type(opConnection, "/cyberware ripperdoc spawn"); // one ripperdoc: the old one goes
        assertEquals(1, near(Songbird.class).size());
        for (String npc : List.of("ripperdoc", "netrunner", "fixer")) {
            assertTrue(type(opConnection, "/cyberware " + npc + " remove").endsWith("убран"), npc);
        }
        assertNull(Songbird.find(server));
        assertNull(Netrunner.find(server));
        assertNull(Fixer.find(server));
        assertTrue(near(Songbird.class).isEmpty());
        // Removing an NPC that is not placed gets its own reply instead of the removal reply.
        assertTrue(type(opConnection, "/cyberware fixer remove").endsWith("не был поставлен"));

        type(opConnection, "/cyberware vendor spawn bunraku");
        assertEquals(ModFoods.Shop.BUNRAKU, near(FoodVendor.class).get(0).shop());
        // An unknown shop name gets a reply that begins by naming that shop.
        assertTrue(type(opConnection, "/cyberware vendor spawn sushi").startsWith("Нет магазина sushi"));
        type(opConnection, "/cyberware vendor remove");
        assertTrue(near(FoodVendor.class).isEmpty());
        // With no vendor left, removing again gives the no-vendor reply, matched exactly.
        assertEquals("Рядом нет торговца", type(opConnection, "/cyberware vendor remove"));
    }

    @Test
    void vehiclesAreDelivered() {
        // Map.of has no set iteration order, but each delivery is checked on its own: one car of
        // its class near the operator.
        Map<String, Class<? extends Entity>> cars = Map.of("quadra", Quadra.class, "aerondight", Aerondight.class,
                "shion", Shion.class, "hella", Hella.class);
        cars.forEach((name, cls) -> {
            type(opConnection, "/cyberware vehicle " + name);
            assertEquals(1, near(cls).size(), name);
        });
    }

    @Test
    void gigSpotsAddListRemove() {
        // The arguments are type, gang, then the rest of the line as the spot's name, spaces
        // included; the first spot gets index 0 and the operator's block position.
        String added = type(opConnection, "/cyberware gigspot add combat tygers Old dock 7");
        assertTrue(added.startsWith("Точка #0 добавлена"), added);
        assertEquals(new Gigs.Spot(Gigs.COMBAT, "Old dock 7", op.blockPosition(), Gigs.TYGERS), Gigs.spots(server).get(0));
        assertTrue(type(opConnection, "/cyberware gigspot list").contains("#0 combat \"Old dock 7\" tygers"));
        // An unknown spot type is refused, as the reply's prefix shows.
        assertTrue(type(opConnection, "/cyberware gigspot add heist tygers Vault").startsWith("Тип:"));
        // Spots are removed by index; an index with no spot is refused.
        assertEquals("Нет точки с таким номером", type(opConnection, "/cyberware gigspot remove 3"));
        assertEquals("Точка убрана: Old dock 7", type(opConnection, "/cyberware gigspot remove 0"));
        assertTrue(Gigs.spots(server).isEmpty());
    }

    @Test
    void eddiesAndCredAreSet() {
        assertEquals("Эдди: €$ 12500", type(opConnection, "/cyberware eddies 12500"));
        assertEquals(12500, PlayerImplants.eddies(op));
        // formatEddies gives the same text for an int and a long of equal value.
        assertEquals(CyberwareCommands.formatEddies(12500), CyberwareCommands.formatEddies(12500L));
        // StreetCred.start(level) gives the xp at which that level begins; setting exactly that
        // amount must put the player on that level.
        int xp = StreetCred.start(StreetCred.RISK2_LEVEL);
        type(opConnection, "/cyberware cred " + xp);
        assertEquals(xp, StreetCred.xp(op));
        assertEquals(StreetCred.RISK2_LEVEL, StreetCred.level(op));
        // A negative amount is refused by the integer argument's lower bound, with Brigadier's own
        // message.
        assertTrue(type(opConnection, "/cyberware eddies -5").startsWith("Integer must not be less than 0"));
    }

    @Test
    void implantInstalledOrRefusedWithReason() {
        // Commands take the implant by the name implantName returns.
        String name = ModItems.REFLEX_REGULATOR.implantName();
        assertEquals("Установлен: " + name, type(opConnection, "/cyberware install " + name));
        assertTrue(Implants.isInstalled(op, ModItems.REFLEX_REGULATOR));
        // A second install is refused, and the reply names the reason from the install result.
        assertEquals(name + " не установлен: уже установлен", type(opConnection, "/cyberware install " + name));
        assertEquals("Нет импланта chrome", type(opConnection, "/cyberware install chrome"));
    }

    @Test
    void nonOperatorIsRefused() {
        Connection guest = TestWorld.join(server, "Guest");
        int eddies = PlayerImplants.eddies(guest.getPlayer());
        // The guest has no operator rights, so the dispatcher reports the command as unknown and
        // his eddies stay unchanged.
        assertTrue(type(guest, "/cyberware eddies 999").startsWith("Unknown or incomplete command"));
        assertEquals(eddies, PlayerImplants.eddies(guest.getPlayer()));
        // Whatever ripperdoc exists beforehand, even none, must be the same one after the guest's
        // attempt.
        Songbird ripperdoc = Songbird.find(server);
        type(guest, "/cyberware ripperdoc spawn");
        assertEquals(ripperdoc, Songbird.find(server));
        guest.getPlayer().connection.disconnect(Component.literal("bye"));
    }
}
