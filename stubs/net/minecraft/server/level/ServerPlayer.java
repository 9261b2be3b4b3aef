// Stand-in for Minecraft's ServerPlayer (the host is not available here): only what the mod calls.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import java.util.Map;
import java.util.UUID;

/** The server's player: its connection to the client, game mode (item and block use) and last client input. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private Input lastClientInput = Input.EMPTY;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The source of the commands this player types: operators have permission level 4, others 0. */
    public CommandSourceStack createCommandSourceStack() {
        // Operators always get level 4 here; Minecraft uses the level stored with the op entry.
        return new CommandSourceStack(server, this, server.getPlayerList().isOp(this) ? 4 : 0);
    }

    public Input getLastClientInput() {
        return lastClientInput;
    }

    /** The keys the client holds (the game receives them in the player-input packet). */
    public void setLastClientInput(Input input) {
        this.lastClientInput = input;
        setShiftKeyDown(input.shift());
    }

    @Override
    public void sendSystemMessage(Component message) {
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, false));
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    @Override
    public void sendOverlayMessage(Component message) {
        sendSystemMessage(message, true);
    }

    /** The client moves its player and reports where it is: a connected player does not move itself here, but picks up. */
    @Override
    public void aiStep() {
        if (connection == null) super.aiStep();
        else touchItems();
    }

    /** Placing the player places the client's player too (the game sends the client a teleport). */
    @Override
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        super.snapTo(x, y, z, yRot, xRot);
        if (connection != null) connection.teleport(x, y, z, yRot, xRot);
    }

    @Override
    public void die(DamageSource source) {
        if (isDead()) return;
        super.die(source);
        if (connection != null) connection.sendPlayerDeath(Component.translatable("death.attack." + source.getMsgId(), getDisplayName()));
        // Every slot is dropped; Minecraft keeps the items when the keepInventory rule is on.
        for (int i = 0; i < getInventory().getContainerSize(); i++) {
            ItemStack s = getInventory().removeItemNoUpdate(i);
            if (!s.isEmpty()) drop(s, true);
        }
    }

    /**
     * Takes over the old player's state on respawn: everything when alive (returning from the End),
     * otherwise only attachments marked copyOnDeath, as Fabric does.
     */
    public void restoreFrom(ServerPlayer old, boolean alive) {
        setId(old.getId());
        if (alive) {
            getInventory().replaceWith(old.getInventory());
            setHealth(old.getHealth());
        }
        for (Map.Entry<AttachmentType<?>, Object> e : old.attachmentValues().entrySet()) {
            if (alive || e.getKey().copyOnDeath()) attachmentValues().put(e.getKey(), e.getValue());
        }
    }
}
