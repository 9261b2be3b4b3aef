/*
 * Exercises netrunning from end to end through a running server and a connected client. The areas
 * covered are cyberdeck script slots, quickhacks and their RAM pool, the netrunner's script shop,
 * and breach protocol at access points with its buffer rules, timers and cooldowns. start and stop
 * give each test a fresh server, connection and player in shared fields, and the client's screen
 * is cleared before the server stops. The helpers read messages and payloads from the packets the
 * connection has received, spawn gig-free bandits, click GUI points and render a frame, and find a
 * valid breach pick order by depth-first search.
 */
package dev.ixleto.cyberware;

import static dev.ixleto.cyberware.TestWorld.last;
import static dev.ixleto.cyberware.TestWorld.tick;
import static dev.ixleto.cyberware.TestWorld.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixleto.cyberware.block.AccessPointBlock;
import dev.ixleto.cyberware.block.ModBlocks;
import dev.ixleto.cyberware.client.BreachScreen;
import dev.ixleto.cyberware.client.ImplantScreen;
import dev.ixleto.cyberware.client.NetrunnerScreen;
import dev.ixleto.cyberware.entity.Bandit;
import dev.ixleto.cyberware.entity.ModEntities;
import dev.ixleto.cyberware.entity.Netrunner;
import dev.ixleto.cyberware.implant.Breach;
import dev.ixleto.cyberware.implant.Cyberdeck;
import dev.ixleto.cyberware.implant.DeckScripts;
import dev.ixleto.cyberware.implant.Hacking;
import dev.ixleto.cyberware.implant.Implants;
import dev.ixleto.cyberware.implant.PlayerImplants;
import dev.ixleto.cyberware.item.ModItems;
import dev.ixleto.cyberware.item.ModScripts;
import dev.ixleto.cyberware.network.BreachClosePayload;
import dev.ixleto.cyberware.network.BreachOpenPayload;
import dev.ixleto.cyberware.network.BreachPickPayload;
import dev.ixleto.cyberware.network.BreachStatePayload;
import dev.ixleto.cyberware.network.DeckScriptPayload;
import dev.ixleto.cyberware.network.NetrunnerOpenPayload;
import dev.ixleto.cyberware.network.NetrunnerTradePayload;
import dev.ixleto.cyberware.network.RipperResultPayload;
import dev.ixleto.cyberware.network.ScanSendPayload;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.DeltaTracker;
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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.junit.jupiter.api.io.TempDir;

/** Netrunning: cyberdeck and quickhacks, the netrunner's shop, breach protocol at access points. */
class NetrunningJobsTest {

    /**
     * These three fields are reassigned by start before every test. p is also replaced after a
     * respawn, so later calls reach the live player.
     */
    private MinecraftServer server;
    private Connection c;
    private ServerPlayer p;

    @BeforeEach
    void start(@TempDir Path dir) {
        server = TestWorld.start(dir);
        c = TestWorld.join(server, "Tester");
        p = c.getPlayer();
    }

    @AfterEach
    void stop() {
        Minecraft.getInstance().gui.setScreen(null); // the client's screen does not outlive the server
        server.stopServer();
    }

    /** The last chat or overlay message the client got. */
    private static Component lastChat(Connection c) {
        // Every received packet is scanned in order, keeping the content of the last system chat
        // packet. If none arrived, the result is null, and lastMessage would then throw a
        // NullPointerException.
        Component last = null;
        for (var packet : c.received()) {
            if (packet instanceof ClientboundSystemChatPacket chat) last = chat.content();
        }
        return last;
    }

    private static String lastMessage(Connection c) {
        // Tests compare translation keys rather than rendered text, so the checks do not depend on
        // the language.
        return lastChat(c).translationKey();
    }

    private static Bandit bandit(ServerLevel level, double x) {
        Bandit bandit = ModEntities.BANDIT.create(level, EntitySpawnReason.COMMAND);
        // The bandit is placed at the given x, with z 0.5 and yaw 90, before it is added to the
        // level.
        bandit.snapTo(x, 0, 0.5, 90.0F, 0.0F);
        bandit.release(); // a free bandit: no gig owns it
        level.addFreshEntity(bandit);
        return bandit;
    }

    // ---- job 7 ----

    @Test
    void deckSlotsAndQuickhacksHitTheTarget() {
        p.getAbilities().instabuild = true; // bandits leave a creative player alone
        p.getInventory().setItem(1, new ItemStack(ModScripts.OVERHEAT));
        p.getInventory().setItem(2, new ItemStack(ModScripts.CRIPPLE_MOVEMENT));
        p.getInventory().setItem(3, new ItemStack(ModScripts.PING));
        Bandit target = bandit(server.overworld(), 4.5);

        // no deck: the slot stays empty, the script is not sent
        ClientPlayNetworking.send(new DeckScriptPayload(0, "overheat", true));
        assertEquals("cyberware.deck.no_deck", lastMessage(c));
        assertEquals("", DeckScripts.get(p).get(0));
        ClientPlayNetworking.send(new ScanSendPayload(target.getId(), "overheat"));
        tick(server, 1);
        // With the empty list as the default, a player who never received an UPLOAD attachment
        // also counts as having no upload.
        assertTrue(p.getAttachedOrElse(Hacking.UPLOAD, List.of()).isEmpty());

        assertEquals(Implants.InstallResult.OK, Implants.install(p, ModItems.TETRATRONIC_RIPPLER));
        tick(server, 1);
        int full = Cyberdeck.deck(p).ram();
        // One tick after install, the current RAM equals the deck's full pool.
        assertEquals(full, Cyberdeck.ram(p));

        ClientPlayNetworking.send(new DeckScriptPayload(0, "overheat", true));
        ClientPlayNetworking.send(new DeckScriptPayload(1, "cripple_movement", true));
        ClientPlayNetworking.send(new DeckScriptPayload(2, "ping", true));
        ClientPlayNetworking.send(new DeckScriptPayload(2, "", false)); // out again
        // Taking the script out of slot 2 puts one PING back in the inventory.
        assertEquals(1, p.getInventory().countItem(ModScripts.PING));
        ClientPlayNetworking.send(new DeckScriptPayload(2, "ping", true));
        // Loading a script removes its item from the inventory, so after the reload neither
        // OVERHEAT nor PING is left.
        assertEquals(0, p.getInventory().countItem(ModScripts.OVERHEAT) + p.getInventory().countItem(ModScripts.PING));
        // This deck has eight slots, empty ones hold "", and the list is read from the client's
        // player, which shows the slots reach the client.
        assertEquals(List.of("overheat", "cripple_movement", "ping", "", "", "", "", ""),
                DeckScripts.get(Minecraft.getInstance().player));

        // combat: overheat costs 3 RAM, uploads for 2 s, then burns
        ClientPlayNetworking.send(new ScanSendPayload(target.getId(), "overheat"));
        // RAM is charged as soon as the scan payload is handled, before any tick runs.
        assertEquals(full - 3, Cyberdeck.ram(p));
        tick(server, 1);
        // After one tick, the client's UPLOAD attachment lists the target's id first.
        assertEquals(target.getId(), Minecraft.getInstance().player.getAttached(Hacking.UPLOAD).get(0));
        // The 40 ticks are the 2-second upload at 20 ticks a second; after them the target burns
        // and has lost health.
        tick(server, 40);
        assertTrue(target.isOnFire());
        assertTrue(target.getHealth() < target.getMaxHealth());
        assertEquals("cyberware.hack.done", lastMessage(c));
        float burning = target.getHealth();
        tick(server, 40); // the fire burns a point a second, through the armour
        // After 40 more ticks the target has lost exactly 2.0 health, one point per 20 ticks. The
        // 1e-4 tolerance absorbs float rounding.
        assertEquals(burning - 2.0F, target.getHealth(), 1e-4);

        // control: cripple movement slows and grounds it
        ClientPlayNetworking.send(new ScanSendPayload(target.getId(), "cripple_movement"));
        tick(server, 7);
        assertTrue(target.hasEffect(MobEffects.SLOWNESS));
        // A jump strength of 0 means the target cannot jump.
        assertEquals(0.0, target.getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9);

        // covert: ping marks the target on the hacker's HUD
        ClientPlayNetworking.send(new ScanSendPayload(target.getId(), "ping"));
        tick(server, 21);
        assertTrue(Minecraft.getInstance().player.getAttached(Hacking.PING).contains(target.getId()));
        // After the three hacks, the pool should stand 10 below full.
        assertEquals(full - 10, Cyberdeck.ram(p));
    }

    @Test
    void crippleWearsOffAPlayerWhoChangedDimension() {
        Connection hacker = TestWorld.join(server, "Hacker"); // the client now plays the hacker; p is the target
        ServerPlayer h = hacker.getPlayer();
        Implants.install(h, ModItems.TETRATRONIC_RIPPLER);
        h.getInventory().setItem(1, new ItemStack(ModScripts.CRIPPLE_MOVEMENT));
        // The target player is placed 4.5 blocks along x, the same distance at which the first
        // test's bandit is hacked.
        p.snapTo(4.5, 0, 0.5, 0, 0);
        tick(server, 1);
        // These payloads come from the client, now the hacker's, and load CRIPPLE_MOVEMENT from
        // the hacker's inventory slot 1.
        ClientPlayNetworking.send(new DeckScriptPayload(0, "cripple_movement", true));
        ClientPlayNetworking.send(new ScanSendPayload(p.getId(), "cripple_movement"));
        tick(server, 7);
        assertEquals(0.0, p.getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9);
        // through a portal to the End before it runs out: he still gets his jump back
        p.teleportTo(server.getLevel(Level.END), 0.5, 0, 0.5, Set.of(), 0, 0, true);
        tick(server, 60);
        // The hacker's own jump strength is the unhacked reference value that the target must get
        // back.
        assertEquals(h.getAttributeValue(Attributes.JUMP_STRENGTH), p.getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9);
    }

    /** A left click at the GUI point (the default 854 x 480 window is 427 x 240 scaled), then a frame drawn. */
    private static GuiGraphicsExtractor click(int x, int y) {
        Minecraft mc = Minecraft.getInstance();
        // GUI coordinates are doubled to window pixels for the default window's scale of 2.
        mc.mouseHandler.onMove(0L, x * 2.0, y * 2.0);
        // Button 0 is the left button, and only a press is sent, with no release. The frame
        // rendered next is returned so callers can search its drawn text.
        mc.mouseHandler.onButton(0L, new MouseButtonInfo(0, 0), GLFW.GLFW_PRESS);
        mc.gameRenderer.render(DeltaTracker.ONE, true);
        return mc.gameRenderer.lastFrame();
    }

    @Test
    void deckPanelLoadsInventoryScriptsAtTheDefaultWindow() {
        Minecraft mc = Minecraft.getInstance();
        Implants.install(p, ModItems.TETRATRONIC_RIPPLER);
        p.getInventory().setItem(4, new ItemStack(ModScripts.PING));
        p.getInventory().setItem(5, new ItemStack(ModScripts.OVERHEAT));
        tick(server, 1); // the server's slots reach the client's player
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_PRESS, new KeyEvent(GLFW.GLFW_KEY_K, 0, 0));
        // The K press takes effect on the client tick, which should open the implant screen.
        mc.tick();
        assertTrue(mc.gui.screen() instanceof ImplantScreen);

        // a click on the operating-system slot opens the deck panel beside it
        String inventory = Component.translatable("cyberware.deck.inventory").getString();
        boolean open = false;
        // A grid with steps of 5 is clicked from x 200 rightward across the top 200 GUI rows. The
        // search stops at the first frame that shows the localized deck inventory label.
        for (int y = 0; y < 200 && !open; y += 5) {
            for (int x = 200; x < 427 && !open; x += 5) open = click(x, y).texts().contains(inventory);
        }
        assertTrue(open);
        // a click on the list's first row loads its script into the next free slot; the next script takes that row
        int row = 135;
        while (row < 215 && DeckScripts.get(mc.player).get(0).isEmpty()) click(40, ++row);
        tick(server, 1); // the loaded script leaves the client's inventory
        mc.gameRenderer.render(DeltaTracker.ONE, true);
        // Once PING has left the list, OVERHEAT moves up into that row, and a click there loads it
        // into slot 1.
        click(40, row);
        assertEquals(List.of("ping", "overheat", "", "", "", "", "", ""), DeckScripts.get(p));
        assertTrue(p.getInventory().isEmpty());
    }

    @Test
    void ramIsCheckedSpentAndRegenerated() {
        p.getAbilities().instabuild = true;
        // a tier 1 deck: 4 slots and a smaller pool
        int index = ModItems.TETRATRONIC_RIPPLER.slot().offset();
        Implants.installAt(p, ModItems.TETRATRONIC_RIPPLER, index, 1);
        p.getInventory().setItem(1, new ItemStack(ModScripts.OVERHEAT));
        p.getInventory().setItem(2, new ItemStack(ModScripts.SHORT_CIRCUIT));
        ClientPlayNetworking.send(new DeckScriptPayload(4, "overheat", true));
        // Slot 4 is refused because a tier 1 deck has only slots 0 to 3.
        assertEquals("", DeckScripts.get(p).get(4));
        ClientPlayNetworking.send(new DeckScriptPayload(3, "overheat", true));
        ClientPlayNetworking.send(new DeckScriptPayload(0, "short_circuit", true));
        assertEquals("overheat", DeckScripts.get(p).get(3));
        tick(server, 1);
        int pool = Cyberdeck.ram(p);
        // The pool read after one tick is the tier 1 deck's full capacity, and it is under 26.
        assertTrue(pool < 26 && pool == Cyberdeck.deck(p).ram());

        // a target out of range costs nothing
        Bandit far = bandit(server.overworld(), 40.5);
        // A bandit 40.5 blocks away is out of range; the refusal is no_target, and no RAM is
        // spent.
        ClientPlayNetworking.send(new ScanSendPayload(far.getId(), "overheat"));
        assertEquals("cyberware.hack.no_target", lastMessage(c));
        assertEquals(pool, Cyberdeck.ram(p));

        // one upload at a time
        Bandit near = bandit(server.overworld(), 3.5);
        ClientPlayNetworking.send(new ScanSendPayload(near.getId(), "overheat"));
        ClientPlayNetworking.send(new ScanSendPayload(near.getId(), "short_circuit"));
        // The second scan arrives while the first is still uploading, so it is refused as busy.
        // Only OVERHEAT's 3 RAM is charged.
        assertEquals("cyberware.hack.busy", lastMessage(c));
        assertEquals(pool - 3, Cyberdeck.ram(p));
        // 41 ticks let the 40-tick upload finish.
        tick(server, 41);

        // an empty pool refuses; regen waits 80 ticks, then one unit per 40 ticks
        assertTrue(Cyberdeck.spend(p, Cyberdeck.ram(p)));
        ClientPlayNetworking.send(new ScanSendPayload(near.getId(), "short_circuit"));
        assertEquals("cyberware.hack.no_ram", lastMessage(c));
        // Regeneration waits 80 ticks and then adds one unit every 40, so the first unit lands on
        // tick 120. After 119 ticks the pool is still 0.
        tick(server, 119);
        assertEquals(0, Cyberdeck.ram(p));
        // The refused scan has also started no upload.
        assertTrue(p.getAttachedOrElse(Hacking.UPLOAD, List.of()).isEmpty());
        tick(server, 1);
        // The 120th tick brings the first unit.
        assertEquals(1, Cyberdeck.ram(p));
        // The client attachment packs the current RAM into the low 8 bits and the pool above them,
        // because << binds tighter than |. For example, a pool of 20 gives 1 | 5120 = 5121.
        assertEquals(1 | pool << 8, Minecraft.getInstance().player.getAttached(Cyberdeck.RAM));
    }

    // ---- job 8 ----

    @Test
    void netrunnerSellsAndBuysScripts() {
        Netrunner netrunner = Netrunner.spawn(p);
        netrunner.snapTo(2.5, 0, 0.5, 90.0F, 0.0F);
        // Interacting with the netrunner sends NetrunnerOpenPayload carrying its entity id, which
        // opens NetrunnerScreen on the client.
        p.interactOn(netrunner, InteractionHand.MAIN_HAND, netrunner.position());
        assertEquals(netrunner.getId(), last(c, NetrunnerOpenPayload.class).entityId());
        assertTrue(Minecraft.getInstance().gui.screen() instanceof NetrunnerScreen);

        PlayerImplants.setEddies(p, 20_000);
        ClientPlayNetworking.send(new NetrunnerTradePayload("overheat", false));
        assertTrue(last(c, RipperResultPayload.class).ok());
        // Buying OVERHEAT costs 18,450, leaving 1,550.
        assertEquals(20_000 - 18_450, PlayerImplants.eddies(p));
        assertEquals(1, p.getInventory().countItem(ModScripts.OVERHEAT));

        // sold from the screen: the script shows among the client's own; a click arms its cell, a second one sells
        tick(server, 1);
        Minecraft.getInstance().gameRenderer.render(DeltaTracker.ONE, true);
        // A grid with steps of 2 is swept over the screen, and each point is clicked twice: the
        // first click arms a cell and the second sells it. Both loops stop as soon as the balance
        // moves off 1,550.
        for (int y = 74; y < 140 && PlayerImplants.eddies(p) == 1_550; y += 2) {
            for (int x = 24; x < 150 && PlayerImplants.eddies(p) == 1_550; x += 2) {
                click(x, y);
                click(x, y);
            }
        }
        // 3,690 is one fifth of 18,450, giving a balance of 5,240.
        assertEquals(1_550 + 3_690, PlayerImplants.eddies(p)); // a fifth of the price
        assertEquals(0, p.getInventory().countItem(ModScripts.OVERHEAT));

        ClientPlayNetworking.send(new NetrunnerTradePayload("overheat", false));
        RipperResultPayload refused = last(c, RipperResultPayload.class);
        assertFalse(refused.ok());
        assertEquals("cyberware.ripper.result.no_money", refused.message().translationKey());
        // The refused purchase leaves the balance at 5,240.
        assertEquals(5_240, PlayerImplants.eddies(p));

        p.snapTo(20.5, 0, 0.5, 0.0F, 0.0F);
        ClientPlayNetworking.send(new NetrunnerTradePayload("bait", false));
        // From 20.5 blocks away, any trade is refused as too_far before its price matters, and the
        // balance does not change.
        assertEquals("cyberware.netrunner.result.too_far", last(c, RipperResultPayload.class).message().translationKey());
        assertEquals(5_240, PlayerImplants.eddies(p));
    }

    // ---- job 9 ----

    /** The codes of the picked cells (or of a daemon, with cells null) as a string. */
    private static String codes(byte[] board, List<Integer> cells) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < (cells == null ? board.length : cells.size()); i++) {
            // Each code is mapped to the letter 'a' plus the code, so "daemon completed" becomes a
            // substring test. When cells is null, the array is a daemon and is read in full.
            sb.append((char) ('a' + board[cells == null ? i : cells.get(i)]));
        }
        return sb.toString();
    }

    /** A pick order that follows the buffer rules and contains every daemon (they are cut from such a walk). */
    private static List<Integer> solve(BreachOpenPayload o, List<Integer> picks) {
        String seq = codes(o.board(), picks);
        boolean all = true;
        // The picks so far are a solution only when every daemon's string appears in the picked
        // sequence.
        for (byte[] d : o.daemons()) all &= seq.contains(codes(d, null));
        if (all) return picks;
        // A full buffer without all daemons is a dead end.
        if (picks.size() == o.buffer()) return null;
        int n = o.size();
        for (int k = 0; k < n; k++) {
            int cell = k;
            if (!picks.isEmpty()) {
                int lastCell = picks.get(picks.size() - 1);
                // Cells are row-major indices, row * n + column. The first pick is (row 0, column
                // k). After an odd number of picks, the next stays in the last pick's column;
                // after an even number, it stays in the last pick's row. For example, with n = 5
                // and a first pick of 2, the candidates are 2, 7, 12, 17 and 22.
                cell = picks.size() % 2 == 1 ? k * n + lastCell % n : (lastCell / n) * n + k;
            }
            // A cell can be picked only once.
            if (picks.contains(cell)) continue;
            List<Integer> next = new ArrayList<>(picks);
            next.add(cell);
            // The search is depth-first and returns the first complete order it finds. It returns
            // null when no order fits within the buffer.
            List<Integer> found = solve(o, next);
            if (found != null) return found;
        }
        return null;
    }

    /** Uses the access point and solves every daemon; returns the reward paid. */
    private static int breach(Connection c, ServerPlayer p, BlockPos pos) {
        int opened = c.receivedPayloads(BreachOpenPayload.class).size();
        use(p, pos);
        // Exactly one new board must arrive for this use.
        assertEquals(opened + 1, c.receivedPayloads(BreachOpenPayload.class).size());
        BreachOpenPayload open = last(c, BreachOpenPayload.class);
        List<Integer> picks = solve(open, List.of());
        assertNotNull(picks);
        for (int cell : picks) { // picks after the end find no session
            // Each cell index is turned back into a row (cell / size) and a column (cell % size).
            ClientPlayNetworking.send(new BreachPickPayload(cell / open.size(), cell % open.size()));
        }
        BreachStatePayload end = last(c, BreachStatePayload.class);
        assertTrue(end.finished());
        // Because the picks contain every daemon, the final reward must equal the sum of all the
        // daemon rewards.
        assertEquals(open.rewards().stream().mapToInt(Integer::intValue).sum(), end.reward());
        return end.reward();
    }

    @Test
    void accessPointBreachPaysAndCoolsDown() {
        ServerLevel level = server.overworld();
        BlockPos pos = new BlockPos(2, 0, 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, ModBlocks.accessPoint(2));
        // Using a level-2 access point item on the block below pos places it at pos with LEVEL 2.
        use(p, pos.below());
        assertEquals(2, level.getBlockState(pos).getValue(AccessPointBlock.LEVEL));
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        use(p, pos); // no deck
        assertEquals("cyberware.breach.no_deck", lastMessage(c));
        assertTrue(c.receivedPayloads(BreachOpenPayload.class).isEmpty());

        Implants.install(p, ModItems.RAVEN_MICROCYBER);
        int reward = breach(c, p, pos);
        BreachOpenPayload open = last(c, BreachOpenPayload.class);
        assertEquals(2, open.level());
        assertEquals(List.of(2500, 3750, 6250), open.rewards());
        assertEquals(6, open.size());
        // The reward is 2,500 + 3,750 + 6,250 = 12,500, and it is paid into the player's eddies.
        assertEquals(12_500, reward);
        assertEquals(12_500, PlayerImplants.eddies(p));

        use(p, pos); // the same access point is dead for 20 minutes
        assertEquals("cyberware.breach.cooldown", lastMessage(c));
        // The cooldown message's single argument is the remaining 20 minutes, as a Long.
        assertEquals(List.of(20L), lastChat(c).args());
        // No second board is opened while the access point cools down.
        assertEquals(1, c.receivedPayloads(BreachOpenPayload.class).size());

        // closing ends a breach: later picks go nowhere
        BlockPos other = new BlockPos(-2, 0, 0);
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(other, ModBlocks.ACCESS_POINT.defaultBlockState(), 3);
        use(p, other);
        assertTrue(Minecraft.getInstance().gui.screen() instanceof BreachScreen);
        // Clearing the screen ends the breach, and the client then receives a finished state with
        // reward 0.
        Minecraft.getInstance().gui.setScreen(null); // Esc
        BreachStatePayload closed = last(c, BreachStatePayload.class);
        assertTrue(closed.finished());
        assertEquals(0, closed.reward());
        int states = c.receivedPayloads(BreachStatePayload.class).size();
        ClientPlayNetworking.send(new BreachPickPayload(0, 0));
        // A pick after the close produces no new state payload.
        assertEquals(states, c.receivedPayloads(BreachStatePayload.class).size());
    }

    @Test
    void breachBufferRulesAndEscalation() {
        Implants.install(p, ModItems.NETWATCH_NETDRIVER);
        BlockPos pos = new BlockPos(2, 0, 0);
        server.overworld().setBlock(pos, ModBlocks.ACCESS_POINT.defaultBlockState(), 3);
        use(p, pos);
        BreachOpenPayload open = last(c, BreachOpenPayload.class);
        // The Netwatch deck gives a 5 by 5 board, a buffer of 8 and 900 ticks, which is 45
        // seconds.
        assertEquals(5, open.size());
        assertEquals(8, open.buffer());
        assertEquals(900, open.timeTicks());

        // the clock starts on the first pick
        tick(server, 20);
        // Twenty idle ticks send no state, so the timer has not started.
        assertTrue(c.receivedPayloads(BreachStatePayload.class).isEmpty());
        // The first pick must be in the top row.
        ClientPlayNetworking.send(new BreachPickPayload(1, 0)); // not the top row: ignored
        assertTrue(c.receivedPayloads(BreachStatePayload.class).isEmpty());
        ClientPlayNetworking.send(new BreachPickPayload(0, 2));
        // The first pick starts the clock with the full 900 ticks still left.
        assertEquals(900, last(c, BreachStatePayload.class).timeLeft());
        ClientPlayNetworking.send(new BreachPickPayload(0, 3)); // must stay in column 2
        ClientPlayNetworking.send(new BreachPickPayload(0, 2)); // used
        // The two refused picks sent no state, so only the first pick's state exists.
        assertEquals(1, c.receivedPayloads(BreachStatePayload.class).size());
        ClientPlayNetworking.send(new BreachPickPayload(4, 2));
        ClientPlayNetworking.send(new BreachPickPayload(3, 2)); // must stay in row 4 now
        assertEquals(2, c.receivedPayloads(BreachStatePayload.class).size());
        // Picks are sent back as cell indices: (0, 2) is 2 and (4, 2) is 4 * 5 + 2 = 22.
        assertEquals(List.of(2, 22), List.of((int) last(c, BreachStatePayload.class).picks()[0],
                (int) last(c, BreachStatePayload.class).picks()[1]));

        // run the buffer out along row / column: the end state pays exactly the daemons in the buffer
        int row = 4, col = 2;
        // The loop alternates a column move within the row and a row move within the column,
        // wrapping the column modulo 5, until the 8-slot buffer is spent or the breach finishes.
        for (int i = 2; i < 8 && !last(c, BreachStatePayload.class).finished(); i++) {
            if (i % 2 == 0) col = (col + 1) % 5; // 3, 4, 0
            else row--;                          // 3, 2, 1
            ClientPlayNetworking.send(new BreachPickPayload(row, col));
        }
        BreachStatePayload end = last(c, BreachStatePayload.class);
        assertTrue(end.finished());
        List<Integer> cells = new ArrayList<>();
        for (byte cell : end.picks()) cells.add((int) cell);
        String seq = codes(open.board(), cells);
        int paid = 0;
        for (int d = 0; d < 3; d++) {
            boolean solved = seq.contains(codes(open.daemons().get(d), null));
            // A daemon's status is 1 when its string appears in the final sequence and 2
            // otherwise.
            assertEquals(solved ? 1 : 2, end.daemons()[d]);
            if (solved) paid += open.rewards().get(d);
        }
        assertEquals(paid, end.reward());

        // a failed breach (picks, no daemon) shortens the next timer on that access point
        BlockPos other = new BlockPos(-2, 0, 0);
        server.overworld().setBlock(other, ModBlocks.ACCESS_POINT.defaultBlockState(), 3);
        use(p, other);
        // One pick followed by a close, with no daemon solved, counts as a failed breach.
        ClientPlayNetworking.send(new BreachPickPayload(0, 0));
        ClientPlayNetworking.send(BreachClosePayload.INSTANCE);
        assertEquals(0, last(c, BreachStatePayload.class).reward());
        use(p, other);
        // The next timer is 900 / 1.33 = 676.69, truncated to 676 ticks.
        assertEquals((int) (900 / 1.33), last(c, BreachOpenPayload.class).timeTicks());

        // the time runs out after the first pick
        ClientPlayNetworking.send(new BreachPickPayload(0, 1));
        // After 675 ticks, counted from the first pick, the breach is still open; the 676th tick
        // ends it.
        tick(server, (int) (900 / 1.33) - 1);
        assertFalse(last(c, BreachStatePayload.class).finished());
        tick(server, 1);
        assertTrue(last(c, BreachStatePayload.class).finished());
    }

    @Test
    void breachCooldownIsPerAccessPointAndOutlivesDeath() {
        ServerLevel level = server.overworld();
        Implants.install(p, ModItems.TETRATRONIC_RIPPLER);
        BlockPos a = new BlockPos(2, 0, 0);
        BlockPos b = new BlockPos(-2, 0, 0);
        level.setBlock(a, ModBlocks.ACCESS_POINT.defaultBlockState(), 3);
        level.setBlock(b, ModBlocks.ACCESS_POINT.defaultBlockState(), 3);
        breach(c, p, a);

        p.kill(level);
        // The respawn returns a new ServerPlayer, so the field is reassigned for the rest of the
        // test and for stop.
        p = server.getPlayerList().respawn(p, false, Entity.RemovalReason.KILLED);
        tick(server, 1);
        int opened = c.receivedPayloads(BreachOpenPayload.class).size();
        use(p, a);
        assertEquals("cyberware.breach.cooldown", lastMessage(c));
        // The cooldown on a survives death: the attempt is refused and no board opens.
        assertEquals(opened, c.receivedPayloads(BreachOpenPayload.class).size());
        breach(c, p, b); // another access point is free

        // Together with the tick after the respawn, this makes exactly COOLDOWN_TICKS since a was
        // breached, since the calls in between do not tick the server.
        tick(server, (int) Breach.COOLDOWN_TICKS - 1);
        use(p, a);
        // The new board on a plus the one from b's breach give opened + 2.
        assertEquals(opened + 2, c.receivedPayloads(BreachOpenPayload.class).size());
    }
}
