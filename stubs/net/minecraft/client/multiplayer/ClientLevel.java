// Stand-in for Minecraft's ClientLevel (the host is not available here): only what the mod calls.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The client's view of the server level (one JVM): the server level's blocks, and the client's own
 * copies of its entities (same id and UUID, made through their EntityType; other players as
 * RemotePlayers), kept in step by what the server sends and ticked on client ticks.
 */
public class ClientLevel extends Level {
    public static final Component DEFAULT_QUIT_MESSAGE = Component.translatable("multiplayer.status.quitting");
    private final ServerLevel serverLevel;
    private @Nullable LocalPlayer localPlayer;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true);
        this.serverLevel = serverLevel;
    }

    public ServerLevel serverLevel() {
        return serverLevel;
    }

    public void setLocalPlayer(LocalPlayer player) {
        this.localPlayer = player;
        addFreshEntity(player);
    }

    /**
     * A server entity's state reaches the client: its copy is made if missing, then gets position,
     * rotation and velocity (unless the copy moves itself, as a vehicle the client drives), synched
     * data, attributes, health and passengers. The client's own player keeps its own place and motion.
     */
    public void receiveEntity(Entity from) {
        boolean own = localPlayer != null && from.getUUID().equals(localPlayer.getUUID());
        Entity copy = own ? localPlayer : entitiesById.get(from.getId());
        if (copy == null) {
            copy = from instanceof Player p ? new RemotePlayer(this, p.getUUID(), p.getScoreboardName())
                    : from.getType().create(this, EntitySpawnReason.LOAD);
            if (copy == null) return;
            copy.setId(from.getId());
            copy.setUUID(from.getUUID());
            copy.snapTo(from.getX(), from.getY(), from.getZ(), from.getYRot(), from.getXRot());
            addFreshEntity(copy);
        }
        copy.getEntityData().assignValues(from.getEntityData());
        if (from instanceof LivingEntity living && copy instanceof LivingEntity view) {
            view.getAttributes().assignAllValues(living.getAttributes());
            view.setHealth(living.getHealth());
        }
        if (own) return;
        if (!copy.isLocalInstanceAuthoritative()) {
            copy.setPos(from.position());
            copy.setYRot(from.getYRot());
            copy.setXRot(from.getXRot());
            copy.setDeltaMovement(from.getDeltaMovement());
            copy.setOnGround(from.onGround());
        }
        List<Entity> riders = new ArrayList<>();
        for (Entity p : from.getPassengers()) if (entitiesById.get(p.getId()) instanceof Entity r) riders.add(r);
        if (!riders.equals(copy.getPassengers())) {
            copy.ejectPassengers();
            for (Entity r : riders) r.startRiding(copy, true);
        }
    }

    /** The server removed the entity: its copy goes too. */
    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity copy = entitiesById.get(id);
        if (copy != null && copy != localPlayer) copy.remove(reason);
    }

    /** One client tick of the copies and of the client's own player, which moves by its own motion. */
    public void tickEntities() {
        for (Entity e : List.copyOf(entitiesById.values())) {
            if (e.isRemoved() || e.isPassenger()) continue;
            e.tick();
            tickPassengers(e);
        }
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity p : vehicle.getPassengers()) {
            if (p != localPlayer) p.rideTick();
            vehicle.positionRider(p);
            tickPassengers(p);
        }
    }

    /** The players the client draws: its own player and the others it tracks. */
    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entitiesForQueries()) if (e instanceof AbstractClientPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    /** Leaves the server: it drops the player. */
    public void disconnect(Component reason) {
        Connection c = Minecraft.getInstance().getConnection();
        if (c == null) return;
        if (c.getPlayer() != null) c.getPlayer().connection.disconnect(reason);
        else c.disconnect(reason);
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
        // distanceDelay is ignored and the sound plays at once, where the game delays far sounds
        // by their distance.
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch,
                RandomSource.create(), x, y, z));
    }

    public Iterable<Entity> entitiesForRendering() {
        return entitiesForQueries();
    }

    @Override
    public long getGameTime() {
        return serverLevel.getGameTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return serverLevel.getBlockState(pos);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return serverLevel.getBlockEntity(pos);
    }

    @Override
    public Map<AttachmentType<?>, Object> attachmentValues() {
        return serverLevel.attachmentValues();
    }
}
