package dev.ixleto.cyberware.entity;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.network.NetrunnerOpenPayload;

import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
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
 * The Netrunner — a Songbird-based NPC with its own title. Right-clicking it sends a random
 * phrase to chat and opens the netrunner panel on the client. Only one exists at a time; its
 * UUID is stored on the overworld.
 */
public class Netrunner extends Songbird {

	/** The live Netrunner's UUID — a world-persistent singleton (see {@link #find}). */
	public static final AttachmentType<UUID> NETRUNNER =
			AttachmentRegistry.create(
					Cyberware.id("netrunner"),
					b -> b.persistent(UUIDUtil.CODEC));

	/**
	 * n runs from 1 to PHRASES, so keys phrase.1 to phrase.5 must exist.
	 */
	private static final int PHRASES = 5;

	public Netrunner(EntityType<? extends PathfinderMob> type, Level level) {
		super(type, level);
		// Set in the constructor, so every instance gets the title whether spawned or loaded.
		this.setCustomName(Component.translatable("entity.cyberware.netrunner"));
	}

	/**
	 * Empty on purpose: calling it loads the class and so creates the NETRUNNER attachment.
	 */
	public static void init() { }

	@Override
	protected AttachmentType<UUID> uniqueSlot() {
		return NETRUNNER;
	}

	/** Right-click: say a random phrase in chat and open the netrunner panel. */
	@Override
	protected void onUse(ServerPlayer player) {
		// One of the "cyberware.netrunner.phrase.<n>" lines.
		int n = 1 + this.random.nextInt(PHRASES);
		// Reuses the shared "cyberware.ripper.say" key, with the speaker's name first and the
		// phrase second.
		player.sendSystemMessage(Component.translatable("cyberware.ripper.say",
				this.getDisplayName(), Component.translatable("cyberware.netrunner.phrase." + n)));
		// Also open the panel on the client.
		ServerPlayNetworking.send(player,
				new NetrunnerOpenPayload(this.getId()));
	}

	// ── singleton + spawner ──────────────────────────────────

	public static Netrunner find(MinecraftServer server) {
		// The UUID always lives on the overworld, whichever dimension the entity is in, so every
		// level is searched. This returns null when the entity's chunk isn't loaded.
		UUID id = server.overworld().getAttached(NETRUNNER);
		if (id == null) return null;
		for (ServerLevel level : server.getAllLevels()) {
			if (level.getEntity(id) instanceof Netrunner n) return n;
		}
		return null;
	}

	/** Spawns the Netrunner next to the player — removing any existing one first (singleton). */
	public static Netrunner spawn(ServerPlayer player) {
		MinecraftServer server = player.level().getServer();
		// Removing first ensures the attachment never points at two Netrunners.
		remove(server);
		ServerLevel level = player.level();
		Netrunner netrunner = ModEntities.NETRUNNER.create(level, EntitySpawnReason.COMMAND);
		if (netrunner == null) return null;
		float yaw = player.getYRot() + 180f;     // facing back at the player
		netrunner.snapTo(player.getX(), player.getY(), player.getZ(), yaw, 0f);
		netrunner.setYHeadRot(yaw);
		netrunner.setYBodyRot(yaw);
		// The attachment is set before the entity is added to the level.
		server.overworld().setAttached(NETRUNNER, netrunner.getUUID());
		level.addFreshEntity(netrunner);
		return netrunner;
	}

	/** Removes the Netrunner (no-op if none, but still clears a stale attachment). */
	public static boolean remove(MinecraftServer server) {
		Netrunner old = find(server);
		// Reports the attachment, not the entity, so it is true even when the old Netrunner isn't
		// loaded.
		boolean had = server.overworld().getAttached(NETRUNNER) != null;
		server.overworld().removeAttached(NETRUNNER);
		if (old != null) old.discard();
		return had;
	}

	/** Whether the Netrunner is in this same dimension, within dialogue range. */
	public static boolean isNear(ServerPlayer player) {
		Netrunner n = find(player.level().getServer());
		// The dimension check comes first because distanceTo compares raw coordinates across
		// dimensions.
		return n != null && n.level() == player.level()
				&& n.distanceTo(player) <= 6.5;
	}

}
