// Stand-in for Minecraft's ClientLevel (the host is not available here): only what the mod calls.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The client's view of the server level (one JVM): the same blocks and entities, except that the
 * client's own player is its LocalPlayer.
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
    }

    @Override
    protected Collection<Entity> entitiesForQueries() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : serverLevel.getAllEntities()) {
            out.add(localPlayer != null && e.getUUID().equals(localPlayer.getUUID()) ? localPlayer : e);
        }
        return out;
    }

    /** The players the client draws: its own player (the others are the server's entities here). */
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
    public long getDayTime() {
        return serverLevel.getDayTime();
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
