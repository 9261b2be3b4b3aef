package dev.ixleto.cyberware;

import static dev.ixleto.cyberware.TestWorld.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ixleto.cyberware.block.ModBlocks;
import dev.ixleto.cyberware.client.ImplantScreen;
import dev.ixleto.cyberware.entity.Bandit;
import dev.ixleto.cyberware.entity.ChairSeat;
import dev.ixleto.cyberware.entity.ModEntities;
import dev.ixleto.cyberware.entity.PlsRocket;
import dev.ixleto.cyberware.entity.Songbird;
import dev.ixleto.cyberware.implant.ArmImplants;
import dev.ixleto.cyberware.implant.ImplantSlot;
import dev.ixleto.cyberware.implant.PlayerImplants;
import dev.ixleto.cyberware.implant.ReflexRegulator;
import dev.ixleto.cyberware.implant.TimeSlow;
import dev.ixleto.cyberware.item.ImplantItem;
import dev.ixleto.cyberware.item.ImplantTier;
import dev.ixleto.cyberware.item.ModItems;
import dev.ixleto.cyberware.network.ArmAbilityPayload;
import dev.ixleto.cyberware.network.ArmAnimPayload;
import dev.ixleto.cyberware.network.ArmAnimSyncPayload;
import dev.ixleto.cyberware.network.ArmLeapPayload;
import dev.ixleto.cyberware.network.ArmReadyPayload;
import dev.ixleto.cyberware.network.RipperClosePayload;
import dev.ixleto.cyberware.network.RipperInstallPayload;
import dev.ixleto.cyberware.network.RipperOpenPayload;
import dev.ixleto.cyberware.network.RipperOperationPayload;
import dev.ixleto.cyberware.network.RipperResultPayload;
import dev.ixleto.cyberware.network.RipperSellPayload;
import dev.ixleto.cyberware.network.RipperUpgradePayload;
import dev.ixleto.cyberware.network.UninstallImplantPayload;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import dev.ixleto.cyberware.implant.Kerenzikov;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Jobs 2, 3 and 6: the ripperdoc, implant effects and arm implants, played from the client's payloads. */
class ImplantJobsTest {
    /**
     * One shared server and one ripperdoc serve every test in this class.
     */
    private static MinecraftServer server;
    private static ServerLevel level;
    private static Songbird ripper;

    @BeforeAll
    static void start(@TempDir Path dir) {
        server = TestWorld.start(dir);
        level = server.overworld();
        Connection op = TestWorld.joinOperator(server);
        server.getCommands().performPrefixedCommand(op.getPlayer().createCommandSourceStack(), "cyberware ripperdoc spawn");
        ripper = Songbird.find(server);
        // The operator leaves before the tests run, so the players who join later are not
        // operators.
        op.getPlayer().connection.disconnect(Component.literal("bye"));
    }

    @AfterAll
    static void stop() {
        server.stopServer();
    }

    /** Joins as the client's own player (the last joined), standing by the ripperdoc. */
    private static Connection join(String name, int eddies) {
        // The last player joined becomes the client's player, so ClientPlayNetworking.send speaks
        // for it.
        Connection c = TestWorld.join(server, name);
        PlayerImplants.setEddies(c.getPlayer(), eddies);
        return c;
    }

    /** Sends a payload as the client's player; returns the ripper's answer. */
    private static String ripper(Connection c, CustomPacketPayload payload) {
        // Answers are counted before sending, so a missing answer returns null rather than an
        // older message.
        int before = c.receivedPayloads(RipperResultPayload.class).size();
        // The answer is read straight after the send, with no tick in between.
        ClientPlayNetworking.send(payload);
        List<RipperResultPayload> all = c.receivedPayloads(RipperResultPayload.class);
        return all.size() == before ? null : all.get(all.size() - 1).message().getString();
    }

    private static String lastOverlay(Connection c) {
        String text = null;
        for (Packet<?> p : c.received()) {
            // Only action-bar messages count; ordinary chat lines are skipped.
            if (p instanceof ClientboundSystemChatPacket chat && chat.overlay()) text = chat.content().getString();
        }
        return text;
    }

    private static RipperInstallPayload buy(ImplantItem item, int tier) {
        // Goes to the implant's own slot. false means it is paid with eddies, not taken from the
        // inventory.
        return new RipperInstallPayload(item.slot().offset(), item.implantName(), false, tier);
    }

    @Test
    void ripperdocBuysInstallsUpgradesSellsUninstallsAndSeats() {
        Connection c = join("Buyer", 50_000);
        ServerPlayer p = c.getPlayer();
        int legs = ImplantSlot.LEGS.offset();
        int bones = ImplantSlot.SKELETON.offset();

        // Using the ripperdoc opens its screen on the client.
        p.interactOn(ripper, InteractionHand.MAIN_HAND, ripper.position());
        assertEquals(ripper.getId(), last(c, RipperOpenPayload.class).entityId());

        // bought with eddies: tier 1 Jenkins Tendons cost a fifth of 19 450, to the nearest 10
        assertEquals("cyberware.ripper.result.bought", ripper(c, buy(ModItems.JENKINS_TENDONS, 1)));
        assertEquals(50_000 - 3_890, PlayerImplants.eddies(p));
        assertEquals("jenkins_tendons", PlayerImplants.get(p).get(legs));
        assertEquals(1, PlayerImplants.tierAt(p, legs));

        // from the inventory: the stack of that tier is used up, no eddies taken
        p.getInventory().setItem(5, ImplantTier.stack(ModItems.TITANIUM_BONES, 2));
        assertEquals("cyberware.ripper.result.installed",
                ripper(c, new RipperInstallPayload(bones, "titanium_bones", true, 2)));
        assertTrue(p.getInventory().getItem(5).isEmpty());
        // 50 000 - 3 890 = 46 110: the inventory install took no eddies.
        assertEquals(46_110, PlayerImplants.eddies(p));

        // upgrade 1 -> 2: (6 420 - 3 890) * 1.1 = 2 783 -> 2 780
        assertEquals("cyberware.ripper.result.upgraded", ripper(c, new RipperUpgradePayload(legs)));
        assertEquals(2, PlayerImplants.tierAt(p, legs));
        // 46 110 - 2 780 = 43 330.
        assertEquals(43_330, PlayerImplants.eddies(p));

        // sold from its slot for a fifth of its tier price (6 420 / 5)
        assertEquals("cyberware.ripper.result.sold", ripper(c, new RipperSellPayload(legs, "jenkins_tendons", false, 2)));
        // 6 420 / 5 = 1 284 back.
        assertEquals(43_330 + 1_284, PlayerImplants.eddies(p));
        assertEquals("", PlayerImplants.get(p).get(legs));

        // uninstalled: the item comes back at its tier
        assertEquals("cyberware.ripper.result.removed", ripper(c, new UninstallImplantPayload(bones)));
        assertEquals("", PlayerImplants.get(p).get(bones));
        ItemStack back = ItemStack.EMPTY;
        // The returned bones are looked for anywhere in the inventory. If none are found, EMPTY
        // stays and the tier check fails.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(ModItems.TITANIUM_BONES)) back = p.getInventory().getItem(i);
        }
        assertEquals(2, ImplantTier.of(back));

        // a chair is placed near the ripperdoc; closing the screen seats the player on its head and flashes
        p.snapTo(3.5, 0, -1.5, 0.0F, 0.0F);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.RIPPERDOC_CHAIR_ITEM));
        BlockPos ground = new BlockPos(3, -1, 0);
        TestWorld.use(p, ground);
        Minecraft mc = Minecraft.getInstance();
        assertInstanceOf(ImplantScreen.class, mc.gui.screen());
        // Escape closes the ripperdoc screen, and the close starts the one operation.
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_PRESS, new KeyEvent(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        ChairSeat seat = assertInstanceOf(ChairSeat.class, p.getVehicle());
        assertEquals(new BlockPos(3, 0, 1), seat.blockPosition());
        assertEquals(1, c.receivedPayloads(RipperOperationPayload.class).size());
        // a second close without an operation does nothing
        ClientPlayNetworking.send(RipperClosePayload.INSTANCE);
        assertEquals(1, c.receivedPayloads(RipperOperationPayload.class).size());
        // Shift gets him off: he stands at the seat's side spot, on the server and in the client alike
        Vec3 side = seat.getDismountLocationForPassenger(p);
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_PRESS, new KeyEvent(GLFW.GLFW_KEY_LEFT_SHIFT, 0, 0));
        mc.tick();
        // The sneak reaches the server only after the client tick sends it and the server ticks.
        server.tickServer();
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_RELEASE, new KeyEvent(GLFW.GLFW_KEY_LEFT_SHIFT, 0, 0));
        assertFalse(p.isPassenger());
        assertEquals(side, p.position());
        assertEquals(side, mc.player.position());
        // Ten ticks are enough to fall from the seat's height to the floor at y 0.
        for (int i = 0; i < 10; i++) {
            mc.tick();
            server.tickServer();
        }
        assertEquals(new Vec3(side.x, 0, side.z), p.position()); // from the seat's height down to the floor
        assertEquals(p.position(), mc.player.position());
        // The chair is removed from the shared world so it does not stand in later tests' way;
        // removing the foot takes the head too.
        level.removeBlock(new BlockPos(3, 0, 0), false);
    }

    @Test
    void moneyCapacityAndTierRules() {
        Connection c = join("Rules", 3_000);
        ServerPlayer p = c.getPlayer();
        // too little money: nothing taken, nothing installed
        assertEquals("cyberware.ripper.result.no_money", ripper(c, buy(ModItems.LYNX_PAWS, 1)));
        assertEquals(3_000, PlayerImplants.eddies(p));
        assertEquals("", PlayerImplants.get(p).get(ImplantSlot.LEGS.offset()));

        // a minimum-tier implant is sold at that tier whatever is asked: Lynx Paws at II, Sandevistan at V
        PlayerImplants.setEddies(p, 1_000_000);
        assertEquals("cyberware.ripper.result.bought", ripper(c, buy(ModItems.LYNX_PAWS, 1)));
        // Lynx Paws at tier II costs 5 590, although tier 1 was asked for.
        assertEquals(1_000_000 - 5_590, PlayerImplants.eddies(p));
        assertEquals(2, PlayerImplants.tierAt(p, ImplantSlot.LEGS.offset()));
        ripper(c, new RipperSellPayload(ImplantSlot.LEGS.offset(), "lynx_paws", false, 2));
        PlayerImplants.setEddies(p, 1_000_000);
        assertEquals("cyberware.ripper.result.bought", ripper(c, buy(ModItems.SANDEVISTAN_APOGEE, 1)));
        // Sandevistan at tier V costs 118 681.
        assertEquals(1_000_000 - 118_681, PlayerImplants.eddies(p));
        assertEquals(5, PlayerImplants.tierAt(p, ImplantSlot.OPERATING_SYSTEM.offset()));
        // a top-tier implant cannot be upgraded
        assertEquals("cyberware.ripper.result.max_tier",
                ripper(c, new RipperUpgradePayload(ImplantSlot.OPERATING_SYSTEM.offset())));
        // wrong zone, busy slot
        assertEquals("cyberware.ripper.result.wrong_zone",
                ripper(c, new RipperInstallPayload(ImplantSlot.LEGS.offset(), "titanium_bones", false, 5)));
        // Its slot is already taken, so the install is refused.
        assertEquals("cyberware.ripper.result.slot_busy", ripper(c, buy(ModItems.TETRATRONIC_RIPPLER, 5)));
        // capacity: 44 + 14 + 16 + 6 + 2 = 82 used, a 22 implant does not fit in the 18 left
        ripper(c, buy(ModItems.MANTIS_BLADES, 5));
        ripper(c, buy(ModItems.EPIMORPHIC_SKELETON, 5));
        // The same implant in a second skeleton slot is refused.
        assertEquals("cyberware.ripper.result.already", ripper(c,
                new RipperInstallPayload(ImplantSlot.SKELETON.offset() + 1, "epimorphic_skeleton", false, 5)));
        ripper(c, new RipperInstallPayload(ImplantSlot.SKELETON.offset() + 1, "bionic_joints", false, 5));
        ripper(c, new RipperInstallPayload(ImplantSlot.SKELETON.offset() + 2, "titanium_bones", false, 5));
        // The balance is kept to show that the refused install took no money.
        int eddies = PlayerImplants.eddies(p);
        assertEquals("cyberware.ripper.result.over_limit", ripper(c, buy(ModItems.SECOND_HEART, 5)));
        assertEquals(eddies, PlayerImplants.eddies(p));
        // 82 + 10 = 92 of the 100.
        assertEquals("cyberware.ripper.result.bought", ripper(c, buy(ModItems.HEAL_ON_KILL, 5))); // 10 fits

        // upgrade with too little money keeps the tier and the balance
        PlayerImplants.setEddies(p, 10);
        // Tier 1 Tendons are installed from the inventory, so the upgrade needs eddies the player
        // does not have.
        p.getInventory().setItem(6, ImplantTier.stack(ModItems.JENKINS_TENDONS, 1));
        ripper(c, new RipperInstallPayload(ImplantSlot.LEGS.offset(), "jenkins_tendons", true, 1));
        assertEquals("cyberware.ripper.result.no_money", ripper(c, new RipperUpgradePayload(ImplantSlot.LEGS.offset())));
        assertEquals(1, PlayerImplants.tierAt(p, ImplantSlot.LEGS.offset()));
        assertEquals(10, PlayerImplants.eddies(p));

        // away from the ripperdoc nothing is done
        p.snapTo(40.5, 0, 40.5, 0.0F, 0.0F);
        assertEquals("cyberware.ripper.result.too_far", ripper(c, new UninstallImplantPayload(ImplantSlot.LEGS.offset())));
        assertEquals("jenkins_tendons", PlayerImplants.get(p).get(ImplantSlot.LEGS.offset()));
    }

    @Test
    void implantsChangeAttributesUntilUninstalled() {
        Connection c = join("Effects", 500_000);
        ServerPlayer p = c.getPlayer();
        double armor = p.getAttributeValue(Attributes.ARMOR);
        double health = p.getAttributeValue(Attributes.MAX_HEALTH);
        double speed = p.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // Epimorphic Skeleton at tier IV (its lowest): armour 3 * 0.875 -> 2.5, health 4 * 0.875 -> 3.5 (0.5 steps)
        ripper(c, buy(ModItems.EPIMORPHIC_SKELETON, 4));
        assertEquals(armor + 2.5, p.getAttributeValue(Attributes.ARMOR), 1e-9);
        assertEquals(health + 3.5, p.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);
        // upgraded to tier V: the full 3 and 4
        ripper(c, new RipperUpgradePayload(ImplantSlot.SKELETON.offset()));
        assertEquals(armor + 3.0, p.getAttributeValue(Attributes.ARMOR), 1e-9);
        assertEquals(health + 4.0, p.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);
        // Jenkins Tendons at tier 5: +15 % of the base speed
        ripper(c, buy(ModItems.JENKINS_TENDONS, 5));
        // The bonus multiplies the base speed.
        assertEquals(speed * 1.15, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        ripper(c, new UninstallImplantPayload(ImplantSlot.SKELETON.offset()));
        ripper(c, new UninstallImplantPayload(ImplantSlot.LEGS.offset()));
        assertEquals(armor, p.getAttributeValue(Attributes.ARMOR), 1e-9);
        assertEquals(health, p.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);
        assertEquals(speed, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        // Reinforced Tendons: the client's player jumps with the raised strength the server gives him
        ripper(c, buy(ModItems.REINFORCED_TENDONS, 5));
        // 0.42 base jump strength plus the 0.12 bonus.
        assertEquals(0.42 + 0.12, p.getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9);
        Minecraft mc = Minecraft.getInstance();
        server.tickServer();
        mc.tick();
        mc.tick(); // on the floor
        double floor = mc.player.getY();
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_PRESS, new KeyEvent(GLFW.GLFW_KEY_SPACE, 0, 0));
        mc.tick();
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_RELEASE, new KeyEvent(GLFW.GLFW_KEY_SPACE, 0, 0));
        // One client tick after the jump, the height gained equals the jump strength, 0.54.
        assertEquals(floor + 0.54, mc.player.getY(), 1e-9);
        ripper(c, new UninstallImplantPayload(ImplantSlot.LEGS.offset()));

        // the Reflex Regulator wakes below a quarter of health and slows time around the player
        ripper(c, buy(ModItems.REFLEX_REGULATOR, 5));
        // 20 - 14 = 6 health left, still above a quarter (5).
        p.hurtServer(level, level.damageSources().magic(), 14.0F);
        TestWorld.tick(server, 11); // past the hurt cooldown
        assertFalse(ReflexRegulator.isActive(p)); // 6 of 20 left
        // 6 - 2 = 4, below a quarter.
        p.hurtServer(level, level.damageSources().magic(), 2.0F);
        server.tickServer();
        assertTrue(ReflexRegulator.isActive(p));
        assertEquals(TimeSlow.MODE_REFLEX, Minecraft.getInstance().player.getAttached(TimeSlow.MODE));
    }

    @Test
    void kerenzikovWakesWhenAimingInTheAir() {
        Connection c = join("Archer", 500_000);
        ServerPlayer p = c.getPlayer();
        ripper(c, buy(ModItems.KERENZIKOV, 5));
        ItemStack bow = new ItemStack(Items.BOW);
        p.setItemInHand(InteractionHand.MAIN_HAND, bow);
        // The bow is drawn on the server while the player stands on the ground.
        p.gameMode.useItem(p, level, bow, InteractionHand.MAIN_HAND);
        Minecraft mc = Minecraft.getInstance();
        mc.tick();
        mc.tick(); // the new player lands
        server.tickServer();
        assertFalse(Kerenzikov.isActive(p)); // drawn on the ground: dormant
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_PRESS, new KeyEvent(GLFW.GLFW_KEY_SPACE, 0, 0)); // a jump
        mc.tick();
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_RELEASE, new KeyEvent(GLFW.GLFW_KEY_SPACE, 0, 0));
        server.tickServer();
        assertTrue(Kerenzikov.isActive(p));
        assertEquals(TimeSlow.MODE_KERENZIKOV, Minecraft.getInstance().player.getAttached(TimeSlow.MODE));
    }

    @Test
    void armImplantsReadyFireAndLeap() {
        // The watcher joins first, so Armed becomes the client's player. The watcher's connection
        // only collects relayed moves.
        Connection watcher = join("Watcher", 0);
        Connection c = join("Armed", 500_000);
        ServerPlayer p = c.getPlayer();
        ripper(c, buy(ModItems.PROJECTILE_LAUNCH_SYSTEM, 5));

        // Firing before the arm is readied is refused.
        ClientPlayNetworking.send(ArmAbilityPayload.INSTANCE);
        assertEquals("cyberware.msg.arm_not_ready", lastOverlay(c));
        ClientPlayNetworking.send(ArmReadyPayload.INSTANCE);
        assertTrue(ArmImplants.isReadyNow(p));

        // a bandit ahead (south), away from the others; the rocket flies to it and explodes, hurting it
        p.snapTo(10.5, 0, 10.5, 0.0F, 0.0F);
        Bandit bandit = ModEntities.BANDIT.create(level, EntitySpawnReason.COMMAND);
        // Six blocks south, in line with yaw 0.
        bandit.snapTo(p.getX(), p.getY(), p.getZ() + 6, 0.0F, 0.0F);
        level.addFreshEntity(bandit);
        bandit.setTarget(p); // it comes at the shooter rather than strolling off the rocket's line
        // level.explosions keeps earlier explosions, so only growth past this count is looked for.
        int explosions = level.explosions.size();
        ClientPlayNetworking.send(ArmAbilityPayload.INSTANCE);
        assertEquals(1, level.getEntitiesOfClass(PlsRocket.class, p.getBoundingBox().inflate(4)).size());
        assertEquals(ArmImplants.ANIM_PLS, last(watcher, ArmAnimSyncPayload.class).move());
        // The rocket gets up to 20 ticks; the loop stops at the first new explosion.
        for (int i = 0; i < 20 && level.explosions.size() == explosions; i++) server.tickServer();
        assertEquals(explosions + 1, level.explosions.size());
        assertTrue(level.explosions.get(level.explosions.size() - 1).hurt().contains(bandit));
        assertTrue(bandit.getHealth() < bandit.getMaxHealth());
        bandit.discard();

        // three charges: the third shot empties the magazine, the fourth is refused
        ClientPlayNetworking.send(ArmAbilityPayload.INSTANCE);
        ClientPlayNetworking.send(ArmAbilityPayload.INSTANCE);
        // Counted before the fourth shot, to show that the refused shot spawned nothing.
        int rockets = level.getEntitiesOfClass(PlsRocket.class, p.getBoundingBox().inflate(8)).size();
        ClientPlayNetworking.send(ArmAbilityPayload.INSTANCE);
        assertEquals("cyberware.msg.launcher_empty", lastOverlay(c));
        assertEquals(rockets, level.getEntitiesOfClass(PlsRocket.class, p.getBoundingBox().inflate(8)).size());

        // gorilla arms: a killing punch builds the charge once, as any other punch
        p.snapTo(0.5, 0, 0.5, 0.0F, 0.0F);
        ripper(c, new UninstallImplantPayload(ImplantSlot.ARMS.offset()));
        server.tickServer();
        ripper(c, buy(ModItems.GORILLA_ARMS, 5));
        Minecraft.getInstance().mouseHandler.onScroll(0L, 0, -1); // the removed launcher went to the hand: the wheel picks the next, empty slot
        ClientPlayNetworking.send(ArmReadyPayload.INSTANCE);
        server.tickServer();
        Bandit weak = ModEntities.BANDIT.create(level, EntitySpawnReason.COMMAND);
        weak.snapTo(p.getX(), p.getY(), p.getZ() + 1, 0.0F, 0.0F);
        level.addFreshEntity(weak);
        // At 1 health, one punch kills it.
        weak.setHealth(1.0F);
        p.attack(weak);
        server.tickServer();
        assertFalse(weak.isAlive());
        assertEquals(1, ArmImplants.value(Minecraft.getInstance().player.getAttached(ArmImplants.ARM_DATA)));

        // mantis blades: the leap sends its velocity to the client, a second leap waits for the cooldown
        ripper(c, new UninstallImplantPayload(ImplantSlot.ARMS.offset()));
        server.tickServer();
        assertFalse(ArmImplants.isReadyNow(p)); // the removed arm is stowed
        ripper(c, buy(ModItems.MANTIS_BLADES, 5));
        ClientPlayNetworking.send(ArmReadyPayload.INSTANCE);
        assertTrue(ArmImplants.isReadyNow(p));
        ClientPlayNetworking.send(ArmAbilityPayload.INSTANCE);
        ArmLeapPayload leap = last(c, ArmLeapPayload.class);
        // 0.45 up and 1.25 forward along +z.
        assertEquals(0.45F, leap.dy(), 1e-6);
        assertEquals(1.25F, leap.dz(), 1e-6); // yaw 0 looks south
        assertEquals(ArmImplants.ANIM_LEAP, last(watcher, ArmAnimSyncPayload.class).move());
        // A second leap inside the cooldown sends no new leap payload.
        ClientPlayNetworking.send(ArmAbilityPayload.INSTANCE);
        assertEquals(1, c.receivedPayloads(ArmLeapPayload.class).size());
        assertEquals("cyberware.msg.os_cooldown", lastOverlay(c));
        // the client flies the leap and tells the server where it is: the strike hits what is ahead of the landing
        Minecraft.getInstance().mouseHandler.onScroll(0L, 0, -1); // the removed gorilla arms went to the hand: the blades strike bare-handed
        Bandit ahead = ModEntities.BANDIT.create(level, EntitySpawnReason.COMMAND);
        ahead.snapTo(0.5, 0, 12.5, 180.0F, 0.0F);
        ahead.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0); // it waits there
        level.addFreshEntity(ahead);
        // Up to 30 ticks for the leap and the strike; the loop stops once the bandit is hurt.
        for (int i = 0; i < 30 && ahead.getHealth() == ahead.getMaxHealth(); i++) {
            server.tickServer();
            Minecraft.getInstance().tick();
        }
        // Started at z 0.5, so the leap carried the player past z 8.
        assertTrue(p.getZ() > 8, () -> "landed at " + p.position());
        assertTrue(ahead.getHealth() < ahead.getMaxHealth());
        ahead.discard();

        // the client's own swing moves are relayed to the others; the server-only moves are not
        ClientPlayNetworking.send(new ArmAnimPayload((byte) 2, (byte) 1));
        ArmAnimSyncPayload seen = last(watcher, ArmAnimSyncPayload.class);
        assertEquals(p.getId(), seen.entity());
        assertEquals(2, seen.move());
        assertEquals(1, seen.hand());
        int relayed = watcher.receivedPayloads(ArmAnimSyncPayload.class).size();
        // ANIM_LEAP is a server-only move, so the same move sent by a client is not relayed.
        ClientPlayNetworking.send(new ArmAnimPayload((byte) ArmImplants.ANIM_LEAP, (byte) 0));
        assertEquals(relayed, watcher.receivedPayloads(ArmAnimSyncPayload.class).size());
    }
}
