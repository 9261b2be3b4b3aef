// Stand-in for Minecraft's ServerGamePacketListenerImpl (the host is not available here): only what the mod calls.
package net.minecraft.server.network;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/**
 * The server side of the play phase for one player; the client gets its own player and level view, with
 * copies of the level's entities that this listener keeps in step.
 */
public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    private final Connection connection;
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        player.connection = this;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public Connection getConnection() {
        return connection;
    }

    /** Play starts: the client's player and level are made, synced attachments sent, then JOIN fires. */
    public void startPlay() {
        connection.startPlay(this);
        makeClientPlayer();
        if (connection.getClient().getConnection() == connection) connection.getClient().gui.setScreen(null); // the level is shown
        ClientCommands.createDispatcher(); // the client gets the command tree and adds its own commands
        PacketSender sender = new PacketSender() {
            @Override public void sendPacket(CustomPacketPayload payload) { ServerPlayNetworking.send(player, payload); }
            @Override public void sendPacket(Packet<?> packet) { send(packet); }
        };
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(this, sender, server);
    }

    /** After a respawn the client gets a new player of its own, and the death screen closes. */
    public void onRespawn(ServerPlayer newPlayer) {
        this.player = newPlayer;
        makeClientPlayer();
        if (connection.getClient().getConnection() == connection) connection.getClient().gui.setScreen(null);
    }

    private void makeClientPlayer() {
        Minecraft client = connection.getClient();
        ClientLevel level = new ClientLevel(player.level());
        LocalPlayer local = new LocalPlayer(client, level, player.getUUID(), player.getScoreboardName());
        local.setId(player.getId());
        local.snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        level.setLocalPlayer(local);
        client.level = level;
        client.player = local;
        for (Entity e : player.level().getAllEntities()) sendEntity(e);
        sendAttachments(player);
        sendInventory();
    }

    /** The target's synced attachments that this player may see reach the client's view of the target. */
    private void sendAttachments(ServerPlayer target) {
        for (AttachmentType<?> type : target.attachmentValues().keySet().toArray(new AttachmentType<?>[0])) {
            if (type.isSynced() && (type.syncPredicate() == null || type.syncPredicate().test(target, player))) {
                syncAttachment(target, type);
            }
        }
    }

    /** The player's slots reach the client's player (the game keeps the client's copy in step each tick). */
    public void sendInventory() {
        LocalPlayer local = connection.getClient().player;
        if (local == null || clientLevel() == null || local.getId() != player.getId()) return;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            ItemStack c = local.getInventory().getItem(i);
            if (s.getCount() != c.getCount() || !ItemStack.isSameItemSameComponents(s, c)) {
                local.getInventory().setItem(i, s.copy());
            }
        }
    }

    /** The server placed the player (a teleport): the client's player is put there too. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        LocalPlayer local = connection.getClient().player;
        if (local != null && clientLevel() != null && local.getId() == player.getId()) local.snapTo(x, y, z, yRot, xRot);
    }

    /** The client moved or turned its own player: the server's player takes the rotation and (unless riding) the place it reports. */
    public void handleMovePlayer(Vec3 pos, float yRot, float xRot, boolean onGround) {
        player.setYRot(yRot);
        player.setXRot(xRot);
        if (player.isPassenger()) return;
        // The reported place is taken unchecked; Minecraft rejects moves that are too far or too
        // fast.
        player.setPos(pos);
        player.setOnGround(onGround);
    }

    /** The player died: the client's player shows the death screen. */
    public void sendPlayerDeath(Component message) {
        Minecraft client = connection.getClient();
        if (client.player != null && clientLevel() != null && client.player.getId() == player.getId()) {
            client.gui.setScreen(new DeathScreen(message, false, client.player));
        }
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    /** The client's level while it shows this player's level, else null. */
    private @Nullable ClientLevel clientLevel() {
        Minecraft client = connection.getClient();
        return client.getConnection() == connection && client.level != null && client.level.serverLevel() == player.level()
                ? client.level : null;
    }

    /** The entity's state (a new entity, or its changes) reaches the client's copy. */
    public void sendEntity(Entity entity) {
        ClientLevel level = clientLevel();
        if (level == null || entity.isRemoved()) return;
        boolean fresh = level.getEntity(entity.getId()) == null;
        level.receiveEntity(entity);
        if (fresh && entity instanceof ServerPlayer other) sendAttachments(other);
    }

    public void sendRemoveEntity(Entity entity) {
        ClientLevel level = clientLevel();
        if (level != null) level.removeEntity(entity.getId(),
                entity.getRemovalReason() != null ? entity.getRemovalReason() : Entity.RemovalReason.CHANGED_DIMENSION);
    }

    /** The client moved the vehicle its player drives: the server's vehicle takes its place and rotation. */
    public void handleMoveVehicle(Entity clientVehicle) {
        Entity vehicle = player.getVehicle();
        if (vehicle == null || vehicle.getId() != clientVehicle.getId() || vehicle.getControllingPassenger() != player) return;
        // The client's vehicle position is taken unchecked here too, unlike Minecraft.
        vehicle.setPos(clientVehicle.position());
        vehicle.setYRot(clientVehicle.getYRot());
        vehicle.setXRot(clientVehicle.getXRot());
        vehicle.setOnGround(clientVehicle.onGround());
    }

    /** Sends a synced attachment's value through its codec to the client's view of the target player. */
    public <A> void syncAttachment(ServerPlayer target, AttachmentType<A> type) {
        ClientLevel level = clientLevel();
        Entity view = level == null ? null : level.getEntity(target.getId());
        if (view == null || !view.getUUID().equals(target.getUUID())) return;
        A value = target.getAttached(type);
        if (value == null) {
            view.attachmentValues().remove(type);
            return;
        }
        @SuppressWarnings("unchecked")
        StreamCodec<RegistryFriendlyByteBuf, A> codec = (StreamCodec<RegistryFriendlyByteBuf, A>) type.syncCodec();
        // The value goes through the codec in memory; Minecraft sends it to the client in a
        // packet.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, value);
        view.attachmentValues().put(type, codec.decode(buf));
    }

    /** Disconnects: DISCONNECT fires, the player is saved and removed, the link closes. */
    public void disconnect(Component reason) {
        if (!connection.isConnected()) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, server);
        server.getPlayerList().remove(player);
        connection.disconnect(reason);
    }
}
