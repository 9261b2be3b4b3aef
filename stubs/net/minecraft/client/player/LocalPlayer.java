// Stand-in for Minecraft's LocalPlayer (the host is not available here): only what the mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

import java.util.UUID;

/** The client's own player: a separate entity from the server's player, with the same UUID and id. */
public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public ClientInput input;
    private @Nullable Vec3 lastSentPos;
    private float lastSentYRot;
    private float lastSentXRot;
    private boolean lastSentOnGround;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.minecraft = minecraft;
        this.input = new KeyboardInput(minecraft.options);
    }

    /** The jump key makes the player jump. */
    @Override
    public void aiStep() {
        // Only jump is read; the game also handles sprint, sneaking and flight.
        jumping = input.keyPresses.jump();
        super.aiStep();
    }

    /** Tells the server its place, rotation and on-ground state when they differ from what it last sent. */
    public void sendPosition() {
        // Exact equality here; the game ignores tiny moves and resends every 20 ticks.
        if (position().equals(lastSentPos) && getYRot() == lastSentYRot && getXRot() == lastSentXRot
                && onGround() == lastSentOnGround) return;
        Connection c = minecraft.getConnection();
        if (c == null || c.getGameListener() == null) return;
        c.getGameListener().handleMovePlayer(position(), getYRot(), getXRot(), onGround());
        lastSentPos = position();
        lastSentYRot = getYRot();
        lastSentXRot = getXRot();
        lastSentOnGround = onGround();
    }

    @Override
    public void sendSystemMessage(Component message) {
        minecraft.gui.getChat().addMessage(message);
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        level().playLocalSound(getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch, false);
    }

    /** Asks the server to respawn the dead player; the client then gets its new player. */
    public void respawn() {
        Connection c = minecraft.getConnection();
        ServerPlayer p = c == null ? null : c.getPlayer();
        if (p != null && p.isDeadOrDying()) {
            c.getServer().getPlayerList().respawn(p, false, Entity.RemovalReason.KILLED);
        }
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }
}
