package dev.ixleto.cyberware.implant;

import com.mojang.serialization.Codec;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.item.ModScripts;
import dev.ixleto.cyberware.item.ScriptItem;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The script slots of the cyberdeck, stored on the player as a list of script
 * names; an empty string marks an empty slot, and an unknown name reads as
 * empty.
 */
public final class DeckScripts {
	private DeckScripts() {}

	public static final AttachmentType<List<String>> SLOTS = AttachmentRegistry.create(
		Cyberware.id("deck_scripts"),
		builder -> builder.persistent(Codec.STRING.listOf()).copyOnDeath()
			.syncWith(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), AttachmentSyncPredicate.targetOnly())
	);

	public static void init() {
	}

	/** The slots, padded to 8 entries. */
	public static List<String> get(AttachmentTarget target) {
		// A mutable copy that callers may edit. A stored list longer than eight entries is kept as
		// is.
		List<String> out = new ArrayList<>(target.getAttachedOrElse(SLOTS, List.<String>of()));
		while (out.size() < Cyberdeck.SCRIPT_SLOTS) {
			out.add("");
		}
		return out;
	}

	/** The filled scripts of the slot row. */
	public static List<ScriptItem> installed(AttachmentTarget target) {
		List<ScriptItem> out = new ArrayList<>();
		for (String id : get(target)) {
			ScriptItem script = id.isEmpty() ? null : ModScripts.byName(id);
			if (script != null) {
				out.add(script);
			}
		}
		return out;
	}

	/** Moves one script item from the player's inventory into an empty slot. */
	public static void insert(ServerPlayer player, int slot, String name) {
		ScriptItem script = ModScripts.byName(name);
		List<String> slots = get(player);
		if (script == null || slot < 0 || slot >= Cyberdeck.SCRIPT_SLOTS) {
			return;
		}
		var deck = Cyberdeck.deck(player);
		if (deck == null) {
			player.sendSystemMessage(Component.translatable("cyberware.deck.no_deck"));
			return;
		}
		if (slot >= deck.slots()) { // only the slots the deck's tier unlocks
			return;
		}
		if (!slots.get(slot).isEmpty()) {
			return;
		}
		if (slots.contains(name)) { // one copy of each script
			player.sendSystemMessage(Component.translatable("cyberware.deck.already", script.displayName()));
			return;
		}
		// Take one matching item from the inventory.
		Inventory inv = player.getInventory();
		// If the inventory holds no matching item, nothing changes and no message is sent.
		for (int i = 0; i < inv.getContainerSize(); i++) {
			ItemStack stack = inv.getItem(i);
			if (stack.getItem() == script) {
				stack.shrink(1);
				slots.set(slot, name);
				// An immutable copy is attached instead of editing the stored list in place.
				player.setAttached(SLOTS, List.copyOf(slots));
				return;
			}
		}
	}

	/** Takes the script out of a slot back into the inventory. */
	public static void remove(ServerPlayer player, int slot) {
		List<String> slots = get(player);
		// Removal is allowed from any of the eight slots, even without a deck or beyond the tier's
		// unlocked slots.
		if (slot < 0 || slot >= Cyberdeck.SCRIPT_SLOTS || slots.get(slot).isEmpty()) {
			return;
		}
		ScriptItem script = ModScripts.byName(slots.get(slot));
		// A slot whose name is unknown is cleared without returning any item.
		slots.set(slot, "");
		player.setAttached(SLOTS, List.copyOf(slots));
		if (script != null) {
			player.getInventory().placeItemBackInInventory(new ItemStack(script));
		}
	}
}
