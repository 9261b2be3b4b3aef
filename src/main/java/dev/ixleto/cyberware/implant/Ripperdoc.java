/*
 * Serves the ripperdoc menu on the server: buying or installing implants, upgrading their tier,
 * removing them and selling them. Each request is checked against the player being at a ripperdoc
 * and answered with a result payload. Money moves through the PlayerImplants eddies balance, and
 * slot contents through Implants and PlayerImplants. Operations that change installed implants
 * mark the player in OPERATED; when the menu closes, a marked player is seated in the free
 * ripperdoc chair nearest to them around the Songbird, then gets a finishing sound and payload.
 */
package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.CpSounds;
import dev.ixleto.cyberware.CyberwareCommands;
import dev.ixleto.cyberware.block.ModBlocks;
import dev.ixleto.cyberware.block.RipperdocChairBlock;
import dev.ixleto.cyberware.entity.ChairSeat;
import dev.ixleto.cyberware.entity.ModEntities;
import dev.ixleto.cyberware.entity.Songbird;
import dev.ixleto.cyberware.item.ImplantItem;
import dev.ixleto.cyberware.item.ImplantTier;
import dev.ixleto.cyberware.item.ModItems;
import dev.ixleto.cyberware.network.RipperInstallPayload;
import dev.ixleto.cyberware.network.RipperOperationPayload;
import dev.ixleto.cyberware.network.RipperResultPayload;
import dev.ixleto.cyberware.network.RipperSellPayload;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Ripperdoc
{
    // horizontal search radius for a free chair around the ripperdoc
    private static final int CHAIR_RADIUS = 8;
    /**
     * Players who changed their implants since the menu last closed; onMenuClosed consumes the
     * mark and clear drops it.
     */
    private static final Set<UUID> OPERATED = new HashSet<>();

    private Ripperdoc(){}

    public static int maxTier(Player player)
    {
        return ImplantTier.MAX;
    }

    /**
     * All validation is done by check before anything changes, so the payment or item removal, the
     * install and the reply run only after every condition holds.
     */
    public static void install(ServerPlayer player, RipperInstallPayload payload)
    {
        Component error = check(player, payload);
        if (error != null)
        {
            reply(player, error, false);
            return;
        }

        ImplantItem item = ModItems.byName(payload.implantName());
        // The requested tier is clamped to what the item allows, the same way check clamped it.
        int tier = item.clampTier(payload.tier());


        if (payload.fromInventory()) {
            takeFromInventory(player, item, tier);
        } else
        {
            // The long cast keeps the subtraction from overflowing before setEddies clamps it;
            // check has already ensured the balance covers the price.
            PlayerImplants.setEddies(player, (long) PlayerImplants.eddies(player) - item.price(tier));
        }

        Implants.installAt(player, item, payload.slotIndex(), tier);
        OPERATED.add(player.getUUID());
        // The reply names the price only for a purchase, not for an install from the inventory.
        reply(player, payload.fromInventory() ? Component.translatable("cyberware.ripper.result.installed", item.displayName(tier)) : Component.translatable("cyberware.ripper.result.bought", item.displayName(tier), CyberwareCommands.formatEddies(item.price(tier))), true);
    }

    public static void upgrade(ServerPlayer player, int slotIndex)
    {
        if (!Implants.atRipperdoc(player))
        {
            reply(player, Component.translatable("cyberware.ripper.result.too_far"), false);
            return;
        }
        // Out-of-range slots and empty or unknown slot names are ignored without any reply.
        if (slotIndex < 0 || slotIndex >= ImplantSlot.TOTAL)
        {
            return;
        }
        ImplantItem item = ModItems.byName(PlayerImplants.get(player).get(slotIndex));
        if (item == null)
        {
            return;
        }

        // A missing stored tier reads as MAX, so such an implant reports max_tier rather than
        // being upgraded.
        int tier = item.clampTier(PlayerImplants.tierAt(player, slotIndex));
        if (tier >= ImplantTier.MAX)
        {
            reply(player, Component.translatable("cyberware.ripper.result.max_tier", item.displayName(tier)), false);
            return;
        }
        if (tier >= maxTier(player))
        {
            reply(player, Component.translatable("cyberware.ripper.result.tier_locked"), false);
            return;
        }

        // The cost is based on the current tier, paid before the tier is raised by one and the
        // attributes are recomputed.
        int price = item.upgradeCost(tier);
        int eddies = PlayerImplants.eddies(player);
        if (eddies < price)
        {
            reply(player, Component.translatable("cyberware.ripper.result.no_money", CyberwareCommands.formatEddies(price), CyberwareCommands.formatEddies(eddies)), false);
            return;
        }

        PlayerImplants.setEddies(player, (long) eddies - price);
        PlayerImplants.setTierAt(player, slotIndex, tier + 1);
        ImplantEffects.refreshAttributes(player);
        OPERATED.add(player.getUUID());
        reply(player, Component.translatable("cyberware.ripper.result.upgraded", item.displayName(tier + 1), ImplantTier.roman(tier + 1), CyberwareCommands.formatEddies(price)), true);
    }

    // returns the error to show, or null when the install may go ahead
    private static Component check(ServerPlayer player, RipperInstallPayload payload)
    {
        if (!Implants.atRipperdoc(player)) {
            return Component.translatable("cyberware.ripper.result.too_far");
        }
        ImplantItem item = ModItems.byName(payload.implantName());
        int slotIndex = payload.slotIndex();
        if (item == null || slotIndex < 0 || slotIndex >= ImplantSlot.TOTAL) {
            return Component.translatable("cyberware.ripper.result.wrong_zone");
        }

        int tier = item.clampTier(payload.tier());

        // The slot must lie in the item's zone, from offset up to offset + count - 1; with offset
        // 4 and count 2, only slots 4 and 5 pass.
        if (slotIndex < item.slot().offset() || slotIndex >= item.slot().offset() + item.slot().count) {
            return Component.translatable("cyberware.ripper.result.wrong_zone");
        }

        List<String> installed = PlayerImplants.get(player);

        if (!installed.get(slotIndex).isEmpty()) {
            return Component.translatable("cyberware.ripper.result.slot_busy");
        }
        // An implant can be installed only once, even when another slot in its zone is free.
        if (installed.contains(item.implantName())) {
            return Component.translatable("cyberware.ripper.result.already", item.displayName());
        }

        // With a maximum of 10 and 8 used, free is 2, so an item of capacity 3 is refused and the
        // message shows 3 and 2; Math.max keeps the shown free space from going negative.
        int free = Implants.maxCapacity() - Implants.usedCapacity(installed);
        if (item.capacity() > free) {
            return Component.translatable("cyberware.ripper.result.over_limit", item.capacity(), Math.max(0, free));
        }
        // Inventory installs need a matching item of the same clamped tier; purchases must respect
        // maxTier and the current balance.
        if (payload.fromInventory())
        {
            if (findInInventory(player, item, tier) < 0) {
                return Component.translatable("cyberware.ripper.result.no_item");
            }
        } else {
            if (tier > maxTier(player)) {
                return Component.translatable("cyberware.ripper.result.tier_locked");
            }
            if (PlayerImplants.eddies(player) < item.price(tier)) {
                return Component.translatable("cyberware.ripper.result.no_money", CyberwareCommands.formatEddies(item.price(tier)), CyberwareCommands.formatEddies(PlayerImplants.eddies(player)));
            }
        }
        return null;
    }

    public static void uninstall(ServerPlayer player, int slotIndex)
    {
        if (!Implants.atRipperdoc(player))
        {
            reply(player, Component.translatable("cyberware.ripper.result.too_far"), false);
            return;
        }
        if (slotIndex < 0 || slotIndex >= ImplantSlot.TOTAL) {
            return;
        }
        // The name is read before Implants.uninstall empties the slot; an empty slot gets no mark
        // and no reply.
        ImplantItem item = ModItems.byName(PlayerImplants.get(player).get(slotIndex));
        Implants.uninstall(player, slotIndex);
        if (item != null) {
            OPERATED.add(player.getUUID());
            reply(player, Component.translatable("cyberware.ripper.result.removed", item.displayName()), true);
        }
    }

    // sells an implant from the inventory or from an installed slot for eddies
    public static void sell(ServerPlayer player, RipperSellPayload payload)
    {
        if (!Implants.atRipperdoc(player)) {
            reply(player, Component.translatable("cyberware.ripper.result.too_far"), false);
            return;
        }
        ImplantItem item = ModItems.byName(payload.implantName());
        if (item == null) {
            return;
        }

        int tier;

        // Inventory sales price the item at the payload's tier and use up one matching item;
        // installed sales use the slot's stored tier.
        if (payload.fromInventory())
        {
            tier = item.clampTier(payload.tier());
            if (findInInventory(player, item, tier) < 0) {
                reply(player, Component.translatable("cyberware.ripper.result.no_item"), false);
                return;
            }
            takeFromInventory(player, item, tier);
        } else {
            int slotIndex = payload.slotIndex();
            List<String> installed = PlayerImplants.get(player);

            // The slot must hold exactly this implant name, so a payload naming a different
            // implant than the slot holds gets no_item.
            if (slotIndex < 0 || slotIndex >= ImplantSlot.TOTAL || !installed.get(slotIndex).equals(item.implantName()))
            {
                reply(player, Component.translatable("cyberware.ripper.result.no_item"), false);
                return;
            }
            tier = item.clampTier(PlayerImplants.tierAt(player, slotIndex));

            // The slot is emptied here directly and the attributes refreshed; only this selling
            // path marks the player for the chair.
            installed.set(slotIndex, "");
            PlayerImplants.set(player, installed);
            ImplantEffects.refreshAttributes(player);
            OPERATED.add(player.getUUID());

        }

        // Payment comes last on either path, once the item or slot has been taken.
        PlayerImplants.setEddies(player, (long) PlayerImplants.eddies(player) + item.sellPrice(tier));
        reply(player, Component.translatable("cyberware.ripper.result.sold", item.displayName(tier), CyberwareCommands.formatEddies(item.sellPrice(tier))), true);
    }

    // after an operation, seats the player in the nearest free chair near the ripperdoc
    public static void onMenuClosed(ServerPlayer player)
    {
        // remove returns false for unmarked players, so closing the menu without an operation does
        // nothing, and each mark leads to at most one seating.
        if (!OPERATED.remove(player.getUUID())) {
            return;
        }

        MinecraftServer server = player.level().getServer();
        Songbird singer = Songbird.find(server);

        // The chair search is centred on the Songbird and runs only when one is found in the
        // player's level; the sound and the payload are sent either way.
        if (singer != null && singer.level() == player.level())
        {
            BlockPos head = findChair(player.level(), singer.blockPosition(), player.position());
            if (head != null) {
                seat(player, head);
            }
        }
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), CpSounds.RIPPER_DONE, SoundSource.PLAYERS, 0.8f, 1.0f);
        ServerPlayNetworking.send(player, RipperOperationPayload.INSTANCE);
    }

    public static void clear(UUID uuid)
    {
        OPERATED.remove(uuid);
    }

    private static BlockPos findChair(ServerLevel level, BlockPos center, Vec3 near)
    {
        BlockPos bestHead = null;
        double best = Double.MAX_VALUE;
        // Scans a 17 by 7 by 17 box: 8 blocks each way horizontally and 3 vertically around the
        // centre.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-CHAIR_RADIUS, -3, -CHAIR_RADIUS), center.offset(CHAIR_RADIUS, 3, CHAIR_RADIUS)))
        {
            BlockState state = level.getBlockState(pos);
            if (!state.is(ModBlocks.RIPPERDOC_CHAIR) || state.getValue(RipperdocChairBlock.PART) != BedPart.HEAD) {
                continue;
            }
            // A ChairSeat within 1.5 blocks of the head means the chair is taken.
            if (!level.getEntitiesOfClass(ChairSeat.class, new AABB(pos).inflate(1.5)).isEmpty()) {
                continue;
            }
            double dist = pos.distToCenterSqr(near);
            if (dist < best)
            {
                best = dist;
                // betweenClosed reuses one mutable position, so the best one is copied before the
                // loop moves on.
                bestHead = pos.immutable();
            }
        }
        return bestHead;
    }

    private static void seat(ServerPlayer player, BlockPos head)
    {
        ServerLevel level = player.level();
        Direction facing = level.getBlockState(head).getValue(RipperdocChairBlock.FACING);
        Direction legs = facing.getOpposite();
        // half a block toward the leg end, raised to the seat height
        Vec3 spot = Vec3.atBottomCenterOf(head).add(legs.getStepX() * 0.5, 0.65625, legs.getStepZ() * 0.5);
        float yaw = legs.toYRot();

        ChairSeat seat = ModEntities.CHAIR_SEAT.create(level, EntitySpawnReason.TRIGGERED);
        // If the seat entity cannot be created, the player is left where they are.
        if (seat == null) {
            return;
        }
        seat.setLegs(legs);
        seat.snapTo(spot.x, spot.y, spot.z, yaw, 0.0f);
        level.addFreshEntity(seat);

        // Any current mount is left before the player is moved onto the spot, turned toward the
        // leg end and put on the new seat.
        player.stopRiding();
        player.teleportTo(level, spot.x, spot.y, spot.z, Set.of(), yaw, 10.0f, true);
        player.startRiding(seat, true, false);
    }

    private static int findInInventory(ServerPlayer player, ImplantItem item, int tier)
    {
        Inventory inv = player.getInventory();
        // Returns the first inventory slot whose item matches and whose clamped tier equals the
        // requested one, or -1.
        for (int i = 0; i < inv.getContainerSize(); i++)
        {
            ItemStack stack = inv.getItem(i);
            if (stack.is(item) && item.clampTier(ImplantTier.of(stack)) == tier) {
                return i;
            }
        }
        return -1;
    }

    private static void takeFromInventory(ServerPlayer player, ImplantItem item, int tier)
    {
        // Takes one item from the first matching stack; when nothing matches, nothing changes.
        int slot = findInInventory(player, item, tier);
        if (slot >= 0)
        {
            ItemStack stack = player.getInventory().getItem(slot);
            stack.shrink(1);
            player.getInventory().setChanged();
        }
    }

    private static void reply(ServerPlayer player, Component message, boolean success)
    {
        ServerPlayNetworking.send(player, new RipperResultPayload(message, success));
    }
}
