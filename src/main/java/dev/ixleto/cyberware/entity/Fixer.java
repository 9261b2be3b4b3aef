/*
 * Defines the NPC that hands out gigs, kept unique per server by storing its UUID in a persistent
 * attachment on the overworld. find reads that UUID and searches every level for the entity. spawn
 * first removes any earlier fixer and its record, then places a new one at the player, facing
 * them. isNear builds on find. Using the fixer sends a random phrase and opens the gigs menu.
 */
package dev.ixleto.cyberware.entity;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.implant.Gigs;

import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * Fixer - the gig entry. Talking to him opens the gigs menu.
 */
public class Fixer extends Songbird {

    /** Overworld attachment pointing at the single fixer in the world. */
    public static final AttachmentType<UUID> FIXER = AttachmentRegistry.create(
            Cyberware.id("fixer"), builder -> builder.persistent(UUIDUtil.CODEC));

    /**
     * Phrase keys are numbered from 1 to this count.
     */
    private static final int PHRASES = 5;

    public Fixer(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        setCustomName(Component.translatable("entity.cyberware.fixer"));
    }

    /**
     * Calling this loads the class, which creates the FIXER attachment in its static initializer.
     */
    public static void init() {
    }

    @Override
    protected AttachmentType<UUID> uniqueSlot() {
        return FIXER;
    }

    @Override
    protected void onUse(ServerPlayer player) {
        // Picks a phrase from 1 to 5.
        int phrase = 1 + random.nextInt(PHRASES);
        player.sendSystemMessage(Component.translatable("cyberware.ripper.say",
                getDisplayName(),
                Component.translatable("cyberware.fixer.phrase." + phrase)));
        Gigs.open(player);
    }

    // --- lifecycle ---------------------------------------------------------

    public static Fixer find(MinecraftServer server) {
        UUID id = server.overworld().getAttached(FIXER);
        if (id == null) {
            return null;
        }
        // getEntity only finds loaded entities, so a fixer in an unloaded chunk yields null even
        // when the id is valid.
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(id) instanceof Fixer fixer) {
                return fixer;
            }
        }
        return null; // stale id; attachment cleaned on next spawn
    }

    public static Fixer spawn(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // Clears the old fixer and its record first, so the attachment ends up pointing only at
        // the new one.
        remove(server);
        ServerLevel level = player.level();
        Fixer fixer = ModEntities.FIXER.create(level, EntitySpawnReason.COMMAND);
        if (fixer == null) {
            return null;
        }
        float yaw = player.getYRot() + 180f; // facing the caller
        fixer.snapTo(player.getX(), player.getY(), player.getZ(), yaw, 0f);
        fixer.setYHeadRot(yaw);
        fixer.setYBodyRot(yaw);
        server.overworld().setAttached(FIXER, fixer.getUUID());
        level.addFreshEntity(fixer);
        return fixer;
    }

    public static boolean remove(MinecraftServer server) {
        Fixer old = find(server);
        // had reports whether a record existed, even if its entity was not found and so not
        // discarded.
        boolean had = server.overworld().getAttached(FIXER) != null;
        server.overworld().removeAttached(FIXER);
        if (old != null) {
            old.discard();
        }
        return had;
    }

    /** Whether the player is in the fixer's level and within 6.5 blocks of him. */
    public static boolean isNear(ServerPlayer player) {
        Fixer fixer = find(player.level().getServer());
        // The level check comes first, so distances are only compared within one level.
        return fixer != null && fixer.level() == player.level()
                && fixer.distanceTo(player) <= 6.5;
    }
}
