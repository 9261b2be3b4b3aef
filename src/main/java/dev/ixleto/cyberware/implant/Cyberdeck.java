package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.item.ImplantItem;
import dev.ixleto.cyberware.item.ModItems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Cyberdecks: the installed deck provides a RAM pool, an ability and a number
 * of script slots. RAM is spent on abilities and regenerates over time.
 */
public final class Cyberdeck {
	private Cyberdeck() {}

	@SuppressWarnings("unused") public static final int RAM_MULT = 2;

	/** Maximum number of script slots. */
	public static final int SCRIPT_SLOTS = 8;

	/** Ticks after a spend before RAM starts regenerating. */
	public static final int REGEN_DELAY_TICKS = 80;
	public static final int REGEN_TICKS_PER_UNIT = 40; // ~0.5 RAM/s

	public record Deck(ImplantItem item, int ram, Ability ability, int tier) {
		/** Script slots for the deck's tier. */
		public int slots() {
			return ImplantStats.deckSlots(tier);
		}
	}

	/** One ability per deck. */
	public enum Ability { COMBAT_COMBO, STEALTH, SPREAD }

	private static final List<Deck> DECKS = List.of(
		new Deck(ModItems.TETRATRONIC_RIPPLER, 26, Ability.COMBAT_COMBO, 5),
		new Deck(ModItems.NETWATCH_NETDRIVER, 26, Ability.STEALTH, 5),
		new Deck(ModItems.RAVEN_MICROCYBER, 18, Ability.SPREAD, 5)
	);

	/**
	 * Packed RAM state synced to the owning client: bits 0..7 hold the current
	 * RAM, 8..15 the deck's max RAM, 16..22 the regen progress (0..100) toward
	 * the next unit.
	 */
	public static final AttachmentType<Integer> RAM = AttachmentRegistry.create(
		Cyberware.id("ram"),
		builder -> builder.syncWith(ByteBufCodecs.INT, AttachmentSyncPredicate.targetOnly())
	);

	public static int current(int packed) {
		return packed & 0xFF;
	}

	public static int max(int packed) {
		return (packed >> 8) & 0xFF;
	}

	public static int regenPercent(int packed) {
		return (packed >> 16) & 0x7F;
	}

	// ---- deck lookup ----

	/** The first installed deck, with RAM scaled by its tier, or null. */
	public static Deck deck(Player player) {
		// When several decks are installed, the first one in DECKS wins.
		for (Deck deck : DECKS) {
			if (Implants.isInstalled(player, deck.item())) {
				int tier = ImplantStats.tier(player, deck.item());
				// DECKS holds base RAM, and each lookup returns a new Deck scaled by the installed
				// tier.
				return new Deck(deck.item(), ImplantStats.deckRam(deck.ram(), tier), deck.ability(), tier);
			}
		}
		return null;
	}

	public static boolean isDeck(ImplantItem item) {
		for (Deck deck : DECKS) {
			if (deck.item() == item) {
				return true;
			}
		}
		return false;
	}

	// ---- runtime state (transient, kept in memory per player) ----

	private static final class State {
		int ram;
		int delay; // ticks until regen resumes
		int progress; // ticks toward the next unit
	}

	private static final Map<UUID, State> STATES = new HashMap<>();

	/** Loads the class so the attachment gets registered. */
	public static void init() {
	}

	public static void clear(UUID id) {
		STATES.remove(id);
	}

	public static void clearAll() {
		STATES.clear();
	}

	/** The current RAM in the pool, or 0 without state. */
	public static int ram(ServerPlayer player) {
		State s = STATES.get(player.getUUID());
		return s == null ? 0 : s.ram;
	}

	/**
	 * Spend RAM for an ability; refused without a deck or without enough in
	 * the pool, otherwise it restarts the regen delay.
	 */
	public static boolean spend(ServerPlayer player, int cost) {
		State s = STATES.get(player.getUUID());
		if (s == null || deck(player) == null || s.ram < cost) {
			return false;
		}
		s.ram -= cost;
		s.delay = REGEN_DELAY_TICKS;
		s.progress = 0;
		return true;
	}

	public static void tick(ServerPlayer player) {
		Deck deck = deck(player);
		if (deck == null) {
			STATES.remove(player.getUUID());
			sync(player, 0);
			return;
		}
		// A state is created only while a deck is installed. Removing the deck drops the state, so
		// reinstalling starts with a full pool.
		State s = STATES.computeIfAbsent(player.getUUID(), k -> {
			State fresh = new State();
			// A new state starts with a full pool.
			fresh.ram = deck.ram();
			return fresh;
		});
		s.ram = Math.min(s.ram, deck.ram()); // a swap to a smaller pool clamps
		// At a full pool the regen delay does not count down and progress stays at zero.
		if (s.ram >= deck.ram()) {
			s.progress = 0;
		} else if (s.delay > 0) {
			s.delay--;
		} else if (++s.progress >= REGEN_TICKS_PER_UNIT) {
			s.progress = 0;
			s.ram++;
		}
		// Progress is reported in steps of ten percent. Example: progress 25 gives 25×10/40 = 6,
		// so 60. Current and max RAM must stay within 0..255 to fit their 8-bit fields.
		sync(player, s.ram | (deck.ram() << 8) | ((s.progress * 10 / REGEN_TICKS_PER_UNIT) * 10) << 16);
	}

	/** Rewrite the synced attachment only when the value changes. */
	private static void sync(ServerPlayer player, int packed) {
		// With no attachment the default of 0 matches a packed 0, so a player without a deck gets
		// no write.
		if (player.getAttachedOrElse(RAM, 0) != packed) {
			player.setAttached(RAM, packed);
		}
	}
}
