/*
 * Plays street jobs through a live server with one joined client: buying from a food vendor and
 * eating, taking and finishing the fixer's gigs, his texts and calls, and street-cred levels. The
 * server, connection and player are created once and shared by every test, and reset restores
 * their state before each test so the order of tests does not matter. Client actions go to the
 * server as payloads through ClientPlayNetworking, and what the server sent back is read with
 * last(). Server time moves with ticks or tickServer, and client input is handled by ticking
 * Minecraft itself.
 */
package dev.ixleto.cyberware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixleto.cyberware.client.FixerCallHud;
import dev.ixleto.cyberware.client.FoodShopScreen;
import dev.ixleto.cyberware.client.MessagesScreen;
import dev.ixleto.cyberware.entity.Bandit;
import dev.ixleto.cyberware.entity.Fixer;
import dev.ixleto.cyberware.entity.FoodVendor;
import dev.ixleto.cyberware.implant.FixerComms;
import dev.ixleto.cyberware.implant.FoodEffects;
import dev.ixleto.cyberware.implant.Gigs;
import dev.ixleto.cyberware.implant.PlayerImplants;
import dev.ixleto.cyberware.implant.StreetCred;
import dev.ixleto.cyberware.item.GigParcelItem;
import dev.ixleto.cyberware.item.ModFoods;
import dev.ixleto.cyberware.network.FixerCallEndPayload;
import dev.ixleto.cyberware.network.FixerCallPayload;
import dev.ixleto.cyberware.network.FixerMessagesPayload;
import dev.ixleto.cyberware.network.FixerOpenPayload;
import dev.ixleto.cyberware.network.FixerReplyPayload;
import dev.ixleto.cyberware.network.FixerTakePayload;
import dev.ixleto.cyberware.network.FoodBuyPayload;
import dev.ixleto.cyberware.network.FoodShopOpenPayload;
import dev.ixleto.cyberware.network.GigTrackPayload;
import dev.ixleto.cyberware.network.RipperResultPayload;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Jobs 10-12: food vendors, the fixer's gigs and his comms, played by a joined player. */
class StreetJobsTest {
    /**
     * Started once in start and shared across all tests, so anything a test changes on the server,
     * world or player has to be undone in reset.
     */
    private static MinecraftServer server;
    private static Connection connection;
    /**
     * The server-side player of the joined connection; the tests act on it directly and check its
     * eddies, cred and inventory.
     */
    private static ServerPlayer p;

    @BeforeAll
    static void start(@TempDir Path dir) {
        server = TestWorld.start(dir);
        connection = TestWorld.join(server, "Street");
        p = connection.getPlayer();
    }

    @AfterAll
    static void stop() {
        server.stopServer();
    }

    @BeforeEach
    void reset() {
        // Each gig and comms attachment is removed rather than emptied, so the next test begins
        // with no active gig and no message log.
        p.removeAttached(Gigs.STATE);
        p.removeAttached(FixerComms.COMMS);
        StreetCred.set(p, 0);
        PlayerImplants.setEddies(p, 0);
        p.getInventory().clearContent();
        p.removeAllEffects();
        // Back to the origin, where Fixer.spawn later places the fixer; spot distances such as the
        // docks at x=40 are measured from here.
        p.snapTo(0.5, 0, 0.5, 0, 0);
        // Gig spots live on the overworld, not the player, so they would carry into the next test
        // unless removed.
        server.overworld().removeAttached(Gigs.SPOTS);
        Fixer.remove(server);
        FixerCallHud.reset();
        // Releases keys left down by press, so a J, Y or N from one test cannot trigger again in
        // the next.
        KeyMapping.releaseAll();
    }

    private static <T> T last(Class<T> cls) {
        return TestWorld.last(connection, cls);
    }

    /**
     * Sums stack sizes over every slot holding the same item. isSameItem ignores components, so an
     * opened parcel still counts; stacks of 3 and 5 give 8.
     */
    private static int count(ItemStack kind) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (ItemStack.isSameItem(p.getInventory().getItem(i), kind)) n += p.getInventory().getItem(i).getCount();
        }
        return n;
    }

    /**
     * Index of the first slot holding the item, or -1; callers pass the result straight to
     * setSelectedSlot or removeItemNoUpdate, so the item must be there.
     */
    private static int slot(ItemStack kind) {
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (ItemStack.isSameItem(p.getInventory().getItem(i), kind)) return i;
        }
        return -1;
    }

    private static void ticks(int n) {
        TestWorld.tick(server, n);
    }

    private static void press(int key) {
        // Registers one click on whatever mapping is bound to this GLFW key, and the client tick
        // that follows handles it.
        KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(key));
        Minecraft.getInstance().tick();
    }

    /** Right-clicks the fixer and returns the board that reached the client. */
    private static FixerOpenPayload board() {
        p.interactOn(Fixer.find(server), InteractionHand.MAIN_HAND, p.position());
        return last(FixerOpenPayload.class);
    }

    @Test
    void job10FoodVendorSellsAndFoodTakesEffect() {
        FoodVendor vendor = FoodVendor.spawn(p, ModFoods.Shop.DRINKS);
        p.interactOn(vendor, InteractionHand.MAIN_HAND, vendor.position());
        // The open payload carries the vendor's entity id and the shop as an ordinal, and the
        // client responds by showing FoodShopScreen.
        assertEquals(new FoodShopOpenPayload(vendor.getId(), ModFoods.Shop.DRINKS.ordinal()), last(FoodShopOpenPayload.class));
        assertTrue(Minecraft.getInstance().gui.screen() instanceof FoodShopScreen);

        PlayerImplants.setEddies(p, 100);
        ClientPlayNetworking.send(new FoodBuyPayload(vendor.getId(), "nicola", 1));
        ClientPlayNetworking.send(new FoodBuyPayload(vendor.getId(), "nicola", 5));
        // Two orders of 1 and 5 make 6 cans; the later note that 40 remain means 6 × price took 60
        // of the 100.
        assertEquals(100 - 6 * ModFoods.NICOLA.price(), PlayerImplants.eddies(p));
        assertEquals(6, count(new ItemStack(ModFoods.NICOLA)));
        assertTrue(last(RipperResultPayload.class).ok());
        // 5 x 16 = 80 > 40 left: refused; a dish of another vendor and a count of 2 are ignored
        ClientPlayNetworking.send(new FoodBuyPayload(vendor.getId(), "spunky_monkey", 5));
        assertFalse(last(RipperResultPayload.class).ok());
        ClientPlayNetworking.send(new FoodBuyPayload(vendor.getId(), "gyoza", 1));
        ClientPlayNetworking.send(new FoodBuyPayload(vendor.getId(), "nicola", 2));
        // Still 40: the refused order, the dish from another menu and the count of 2 charged
        // nothing.
        assertEquals(40, PlayerImplants.eddies(p));
        assertEquals(0, count(new ItemStack(ModFoods.SPUNKY_MONKEY)) + count(new ItemStack(ModFoods.GYOZA)));

        // a drink hydrates: exhaustion builds up 20% slower, and at full rate without it
        assertEquals(1.0F, FoodEffects.exhaustion(p, 1.0F));
        p.getInventory().setSelectedSlot(slot(new ItemStack(ModFoods.NICOLA)));
        // useItem only starts drinking; completeUsingItem finishes it at once instead of waiting
        // out the use time.
        p.gameMode.useItem(p, server.overworld(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertTrue(p.isUsingItem());
        p.completeUsingItem();
        assertEquals(5, count(new ItemStack(ModFoods.NICOLA)));
        assertTrue(p.hasEffect(FoodEffects.HYDRATED));
        // 1.0 scaled by 0.8 while HYDRATED is active.
        assertEquals(0.8F, FoodEffects.exhaustion(p, 1.0F), 1e-6);
        p.removeEffect(FoodEffects.HYDRATED);
        assertEquals(1.0F, FoodEffects.exhaustion(p, 1.0F));

        // a meal on an empty stomach: food back, nourished (+5% max health)
        p.getFoodData().setFoodLevel(10);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModFoods.TONKOTSU_RAMEN));
        p.gameMode.useItem(p, server.overworld(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
        p.completeUsingItem();
        // From 10 to 18 means the ramen restored 8 food points.
        assertEquals(18, p.getFoodData().getFoodLevel());
        assertTrue(p.hasEffect(FoodEffects.NOURISHED));
        // 21 is the player's base max health of 20 raised by 5%.
        assertEquals(21.0, p.getAttributeValue(Attributes.MAX_HEALTH), 1e-6);
        vendor.discard();
    }

    @Test
    void job11FixerGigsPayEddiesAndCred() {
        Fixer.spawn(p);
        // Docks lie 40 blocks east of the fixer, the lair 40 south; only the delivery fits risk 1.
        Gigs.addSpot(server, new Gigs.Spot(Gigs.DELIVERY, "docks", new BlockPos(40, 0, 0)));
        Gigs.addSpot(server, new Gigs.Spot(Gigs.COMBAT, "lair", new BlockPos(0, 0, 40)));

        // level 1: only the delivery is offered
        FixerOpenPayload board = board();
        assertEquals(List.of("docks"), board.gigs().stream().map(FixerOpenPayload.Offer::spot).toList());
        int reward = board.gigs().get(0).reward();
        ClientPlayNetworking.send(new FixerTakePayload(0));
        assertEquals(Gigs.DELIVERY, last(GigTrackPayload.class).gigType());
        ItemStack parcel = new ItemStack(GigParcelItem.ITEM);
        assertEquals(1, count(parcel));
        p.snapTo(40.5, 0, 0.5, 0, 0);
        // Ten ticks let the server see the player at the spot, take the parcel and start the
        // fixer's call.
        ticks(10);
        assertEquals(0, count(parcel));
        assertFalse(last(GigTrackPayload.class).active());
        assertEquals(3, last(FixerCallPayload.class).lines().size());
        ClientPlayNetworking.send(new FixerCallEndPayload(true));
        // The reward was read from the board before taking, so it can be compared with the eddies
        // paid.
        assertEquals(reward, PlayerImplants.eddies(p));
        assertEquals(StreetCred.forGig(Gigs.DELIVERY, 0), StreetCred.xp(p));

        // level 3 opens risk 2: the combat gig, its gang spawned on arrival and killed
        StreetCred.set(p, StreetCred.start(3));
        // Index 0 is the docks, added first, so the lair is the only spot left and its COMBAT spot
        // comes back as a CLEAR offer.
        Gigs.removeSpot(server, 0);
        p.snapTo(0.5, 0, 0.5, 0, 0);
        FixerOpenPayload.Offer clear = board().gigs().get(0);
        assertEquals(Gigs.CLEAR, clear.type());
        ClientPlayNetworking.send(new FixerTakePayload(0));
        // z=30.5 is still about 9.5 blocks short of the lair, close enough for the gang to spawn.
        p.snapTo(0.5, 0, 30.5, 0, 0);
        ticks(10);
        ServerLevel level = server.overworld();
        // Searches 16 blocks around the lair; every bandit the offer counted must be there.
        List<Bandit> gang = level.getEntitiesOfClass(Bandit.class, new AABB(new BlockPos(0, 0, 40)).inflate(16));
        assertEquals(clear.count(), gang.size());
        // 1000 damage from a player attack kills each bandit and credits the kill to p.
        for (Bandit b : gang) b.hurtServer(level, level.damageSources().playerAttack(p), 1000.0F);
        assertTrue(gang.stream().noneMatch(Bandit::isAlive));
        assertFalse(last(GigTrackPayload.class).active());
        ClientPlayNetworking.send(new FixerCallEndPayload(true));
        assertEquals(reward + clear.reward(), PlayerImplants.eddies(p));
        // Cred adds to the level-3 start; the gig's share grows with the number of bandits.
        assertEquals(StreetCred.start(3) + StreetCred.forGig(Gigs.CLEAR, clear.count()), StreetCred.xp(p));

        // level 6 opens risk 3: the escort; the Tygers' swords cut the client down and the gig is lost, unpaid
        StreetCred.set(p, StreetCred.start(6));
        Gigs.removeSpot(server, 0);
        Gigs.addSpot(server, new Gigs.Spot(Gigs.ESCORT, "escort", new BlockPos(0, 0, -40)));
        p.snapTo(0.5, 0, 0.5, 0, 0);
        assertEquals(Gigs.ESCORT, board().gigs().get(0).type());
        ClientPlayNetworking.send(new FixerTakePayload(0));
        p.getAbilities().instabuild = true; // the goons leave a creative player alone and go for the client
        p.snapTo(0.5, 0, -39.5, 0, 0);
        // Up to 600 ticks, stopping as soon as the gig is no longer tracked.
        for (int i = 0; i < 600 && last(GigTrackPayload.class).active(); i++) server.tickServer();
        p.getAbilities().instabuild = false;
        assertFalse(last(GigTrackPayload.class).active());
        // Unchanged eddies show the lost escort paid nothing.
        assertEquals(reward + clear.reward(), PlayerImplants.eddies(p));
    }

    @Test
    void job12FixerMessagesAndCalls() {
        Gigs.addSpot(server, new Gigs.Spot(Gigs.DELIVERY, "docks", new BlockPos(40, 0, 0)));
        // Runs to the next multiple of 100 ticks, when the fixer texts offers: at tick 237 it runs
        // 63 ticks, at 300 a full 100.
        ticks(100 - server.getTickCount() % 100); // the fixer texts his offers
        List<FixerMessagesPayload.Msg> log = last(FixerMessagesPayload.class).log();
        assertEquals("offers", log.get(0).replies());
        press(GLFW.GLFW_KEY_J);
        assertTrue(Minecraft.getInstance().gui.screen() instanceof MessagesScreen);
        // Answers message 0 with option 2.
        ClientPlayNetworking.send(new FixerReplyPayload(0, 2));
        log = last(FixerMessagesPayload.class).log();
        // All three entries now have empty replies, so nothing in the log can be answered again.
        assertEquals(List.of("", "", ""), log.stream().map(FixerMessagesPayload.Msg::replies).toList());
        assertEquals(Component.translatable("cyberware.msg.reply.offers.2"), log.get(1).text());
        assertTrue(log.get(1).mine());
        // A second answer to message 0 adds nothing to the log.
        ClientPlayNetworking.send(new FixerReplyPayload(0, 1)); // answered once only
        assertEquals(3, last(FixerMessagesPayload.class).log().size());

        // accepted (Y): the call plays out and ends; pay and cred, the log untouched
        FixerComms.call(p, Gigs.DELIVERY, false, 1000, 50);
        press(GLFW.GLFW_KEY_Y);
        // Ticks the client until the call has played out and pay arrives, at most 600 ticks.
        for (int i = 0; i < 600 && PlayerImplants.eddies(p) == 0; i++) Minecraft.getInstance().tick();
        assertEquals(1000, PlayerImplants.eddies(p));
        assertEquals(50, StreetCred.xp(p));
        assertEquals(3, last(FixerMessagesPayload.class).log().size());
        // declined (N): still paid, its lines go to the log, the last one answerable
        FixerComms.call(p, Gigs.DELIVERY, false, 500, 50);
        List<Component> lines = last(FixerCallPayload.class).lines();
        press(GLFW.GLFW_KEY_N);
        // N pays at once, with no ticks: 1000 + 500.
        assertEquals(1500, PlayerImplants.eddies(p));
        log = last(FixerMessagesPayload.class).log();
        // The call's lines become entries 3 to 5 of the log, after the three from the texts.
        assertEquals(lines, log.subList(3, 6).stream().map(FixerMessagesPayload.Msg::text).toList());
        assertEquals("call", log.get(5).replies());
    }

    @Test
    void rewardOpenedParcelPaysHalfAndNoParcelNoPay() {
        Fixer.spawn(p);
        Gigs.addSpot(server, new Gigs.Spot(Gigs.DELIVERY, "docks", new BlockPos(40, 0, 0)));
        int reward = board().gigs().get(0).reward();
        ClientPlayNetworking.send(new FixerTakePayload(0));
        // The parcel is taken out of the inventory, so arriving finds nothing to hand over.
        ItemStack parcel = p.getInventory().removeItemNoUpdate(slot(new ItemStack(GigParcelItem.ITEM)));
        p.snapTo(40.5, 0, 0.5, 0, 0);
        ticks(20); // no parcel: the gig stays open
        assertTrue(last(GigTrackPayload.class).active());
        p.setItemInHand(InteractionHand.MAIN_HAND, parcel);
        // Using the parcel opens it; it is carried to the spot opened.
        p.gameMode.useItem(p, server.overworld(), parcel, InteractionHand.MAIN_HAND); // opened on the way
        assertTrue(GigParcelItem.opened(p.getMainHandItem()));
        ticks(10);
        assertFalse(last(GigTrackPayload.class).active());
        ClientPlayNetworking.send(new FixerCallEndPayload(true));
        // Half the reward cut down to tens by integer division: 250 gives 125, then 12, then 120.
        assertEquals(reward / 2 / 10 * 10, PlayerImplants.eddies(p));
        assertEquals(StreetCred.forGig(Gigs.DELIVERY, 0) / 2, StreetCred.xp(p));
    }

    @Test
    void findGoodsDroppedFromAFullInventoryArePickedUpAndBroughtBack() {
        Fixer.spawn(p);
        // Level 3 reaches risk 2, the level the FIND offer needs here.
        StreetCred.set(p, StreetCred.start(3));
        Gigs.addSpot(server, new Gigs.Spot(Gigs.FIND, "stash", new BlockPos(40, 0, 0)));
        FixerOpenPayload.Offer find = board().gigs().get(0);
        assertEquals(Gigs.FIND, find.type());
        ClientPlayNetworking.send(new FixerTakePayload(0));
        // Fills all 36 main inventory slots so the found goods cannot go in.
        for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        p.snapTo(40.5, 0, 0.5, 0, 0);
        // Looking straight down on the client; the tick that follows sends it to the server before
        // the server ticks.
        Minecraft.getInstance().player.setXRot(90.0F); // he looks down
        Minecraft.getInstance().tick();
        ticks(10); // found with a full inventory: the goods drop at his feet
        ItemStack parcel = new ItemStack(GigParcelItem.ITEM);
        assertEquals(0, count(parcel));
        p.getInventory().setItem(0, ItemStack.EMPTY);
        // 50 ticks clear the 40-tick pick-up delay once slot 0 is free.
        ticks(50); // past the pick-up delay (40 ticks) he takes them
        assertEquals(1, count(parcel));
        p.snapTo(0.5, 0, 0.5, 0, 0);
        // At the origin, right-clicking the fixer hands in the goods and ends the gig.
        p.interactOn(Fixer.find(server), InteractionHand.MAIN_HAND, p.position());
        assertFalse(last(GigTrackPayload.class).active());
        ClientPlayNetworking.send(new FixerCallEndPayload(true));
        assertEquals(find.reward(), PlayerImplants.eddies(p));
    }

    @Test
    void credLevelsUnlockRisk() {
        // Level thresholds: 100 xp reaches level 2, 250 level 3, 1000 level 6, while 999 is still
        // 5.
        assertEquals(List.of(1, 1, 2, 2, 3, 5, 6), List.of(0, 99, 100, 249, 250, 999, 1000).stream()
                .map(StreetCred::level).toList());
        // Levels 1–2 give risk 1, 3–5 risk 2, 6 and up risk 3.
        assertEquals(List.of(1, 1, 2, 2, 3, 3), List.of(1, 2, 3, 5, 6, 50).stream().map(StreetCred::maxRisk).toList());
        // Negative xp is held at 0 and Long.MAX_VALUE at MAX_LEVEL.
        StreetCred.set(p, -5);
        assertEquals(0, StreetCred.xp(p));
        StreetCred.set(p, Long.MAX_VALUE);
        assertEquals(StreetCred.MAX_LEVEL, StreetCred.level(p));
        // crossing into level 3 opens risk 2: the fixer says so
        StreetCred.set(p, 240);
        // 240 + 20 = 260 passes 250, so level 3 is reached and the fixer's message about risk 2
        // ends the log.
        StreetCred.add(p, 20);
        assertEquals(3, StreetCred.level(p));
        List<FixerMessagesPayload.Msg> log = last(FixerMessagesPayload.class).log();
        assertEquals(Component.translatable("cyberware.msg.cred.2"), log.get(log.size() - 1).text());
    }

    @Test
    void offersFollowSpotsCredAndDay() {
        Fixer.spawn(p);
        // "near" is 5 blocks from the fixer and is never offered.
        Gigs.addSpot(server, new Gigs.Spot(Gigs.DELIVERY, "near", new BlockPos(5, 0, 0)));
        Gigs.addSpot(server, new Gigs.Spot(Gigs.DELIVERY, "docks", new BlockPos(40, 0, 0)));
        Gigs.addSpot(server, new Gigs.Spot(Gigs.COMBAT, "lair", new BlockPos(0, 0, 40)));
        Gigs.addSpot(server, new Gigs.Spot(Gigs.ESCORT, "escort", new BlockPos(0, 0, -40)));
        // too near the fixer or above the cred's risk: never offered; the board stays the same all day
        FixerOpenPayload first = board();
        assertEquals(List.of("docks"), first.gigs().stream().map(FixerOpenPayload.Offer::spot).toList());
        StreetCred.set(p, StreetCred.start(6));
        // Raising cred to level 6 leaves the board equal to the first one.
        assertEquals(first, board());
        // away from the fixer no gig can be taken
        p.snapTo(20.5, 0, 0.5, 0, 0);
        // Sent 20 blocks from the fixer, the take is refused and no gig becomes active.
        ClientPlayNetworking.send(new FixerTakePayload(0));
        assertTrue(p.getAttached(Gigs.STATE).active().isEmpty());
        p.snapTo(0.5, 0, 0.5, 0, 0);
        // taken, the board shows that gig alone; abandoned, a new board at level 6 reaches risk 3
        boolean escort = false;
        // Repeats take, abandon and reopen 20 times; across the rounds at least one new board must
        // offer a risk-3 escort.
        for (int i = 0; i < 20; i++) {
            ClientPlayNetworking.send(new FixerTakePayload(0));
            FixerOpenPayload active = board();
            assertTrue(active.active());
            assertEquals(1, active.gigs().size());
            // Index -1 abandons the active gig, so the next board offers a fresh set.
            ClientPlayNetworking.send(new FixerTakePayload(-1));
            FixerOpenPayload next = board();
            assertTrue(next.gigs().size() >= 1 && next.gigs().size() <= 2);
            assertTrue(next.gigs().stream().noneMatch(o -> o.spot().equals("near")));
            escort |= next.gigs().stream().anyMatch(o -> o.type().equals(Gigs.ESCORT) && o.risk() == 3);
        }
        assertTrue(escort);
    }
}
