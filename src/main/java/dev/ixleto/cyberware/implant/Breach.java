package dev.ixleto.cyberware.implant;

import com.mojang.serialization.Codec;

import dev.ixleto.cyberware.CpSounds;
import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.block.ModBlocks;
import dev.ixleto.cyberware.network.BreachOpenPayload;
import dev.ixleto.cyberware.network.BreachStatePayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Breach Protocol at access points: a code-matching mini-game. Picking cells
 * builds a buffer; every daemon found in the buffer pays out eddies.
 *
 * <p>This class runs the game on the server: sessions, the grid rules, rewards,
 * the per-block cooldown and the escalation on repeated failures.
 */
public final class Breach {
	private Breach() {}

	public static final String[] CODES = {"1C", "55", "7A", "BD", "E9", "FF"};
	/** Base reward per daemon; multiplied by the level's reward multiplier. */
	public static final int[] BASE_REWARD = {2000, 3000, 5000};
	/** Per-block cooldown after a successful hack (ticks; 20 min). The terminal stays dead until it expires. */
	public static final long COOLDOWN_TICKS = 24_000;

	/** Maximum squared distance from the access point before the session closes (8 blocks). */
	private static final double MAX_DIST_SQR = 8 * 8;

	// Per level (I..III): grid size, buffer length, time limit, reward multiplier, daemon lengths.
	private static final int[] SIZE = {5, 6, 7};
	private static final int[] BUFFER = {8, 7, 6};
	private static final int[] TIME_SEC = {45, 40, 35};
	private static final double[] REWARD_MULT = {1.0, 1.25, 1.5};
	private static final int[][] DAEMON_LEN = {{2, 3, 3}, {2, 3, 4}, {3, 3, 4}};

	// ---- session ----

	/** A breach in progress, keyed by player. */
	private static final class Session {
		String key;       // dimension + pos, for the cooldown / retry lookup
		BlockPos pos;

		int n;            // grid size
		byte[] board;     // board[index] = code
		List<byte[]> daemons;
		int[] rewards;    // per daemon, level multiplier baked in
		int buffer;
		int timeTicks;

		long start = -1;  // first pick; -1 until then (timer not ticking yet)
		final List<Integer> picks = new ArrayList<>();
		byte[] state;     // per daemon: 0 open, 1 solved, 2 lost
	}

	/**
	 * One session per player. A new open() replaces an existing one without resolving it.
	 */
	private static final Map<UUID, Session> SESSIONS = new HashMap<>();

	/** Failed attempts per block (in memory only — a restart gives a fresh count). */
	private static final Map<UUID, Map<String, Integer>> ATTEMPTS = new HashMap<>();

	/** Per-block cooldown end times (game ticks). Persisted on the player and kept across death. */
	public static final AttachmentType<Map<String, Long>> COOLDOWNS = AttachmentRegistry.create(
		Cyberware.id("breach_cooldowns"),
		builder -> builder.persistent(Codec.unboundedMap(Codec.STRING, Codec.LONG)).copyOnDeath()
	);

	public static void init() {
		ServerTickEvents.END_SERVER_TICK.register(Breach::tick);
	}

	/**
	 * Drops the session without finishing it, so no reward is paid and no failed attempt is
	 * counted.
	 */
	public static void clear(UUID id) {
		SESSIONS.remove(id);
		ATTEMPTS.remove(id);
	}

	public static void clearAll() {
		SESSIONS.clear();
		ATTEMPTS.clear();
	}

	private static long now(ServerPlayer player) {
		// Overworld time is one clock for every dimension, so cooldown and timer values compare
		// consistently wherever the player is.
		return player.level().getServer().overworld().getGameTime();
	}

	private static String key(ServerPlayer player, BlockPos pos) {
		return player.level().dimension().identifier() + "|" + pos.asLong();
	}

	// ---- open ----

	/**
	 * The player used an access point: generate a grid + daemons for {@code level}
	 * and send the client a snapshot. Refused with a message without a cyberdeck
	 * or while the block is on cooldown.
	 */
	public static void open(ServerPlayer player, BlockPos pos, int level) {
		if (Cyberdeck.deck(player) == null) {
			player.sendOverlayMessage(Component.translatable("cyberware.breach.no_deck"));
			return;
		}
		String key = key(player, pos);
		long until = player.getAttachedOrElse(COOLDOWNS, Map.of()).getOrDefault(key, 0L);
		long left = until - now(player);
		if (left > 0) {
			// Rounds up to whole minutes of 1200 ticks. Example: 1201 ticks left shows 2.
			long min = Math.max(1, (left + 1199) / 1200);
			player.sendOverlayMessage(Component.translatable("cyberware.breach.cooldown", min));
			return;
		}

		// Clamps any level to 1..3, then converts it to an index 0..2.
		int li = Math.max(1, Math.min(3, level)) - 1;
		Session s = generate(player.getRandom(), li);
		s.key = key;
		s.pos = pos.immutable();

		// Escalation: each failed attempt on this block shortens the timer,
		// down to 20%. A successful breach wipes the count.
		int attempt = ATTEMPTS.getOrDefault(player.getUUID(), Map.of()).getOrDefault(key, 0) + 1;
		// Worked values: attempt 2 gives 1/1.33 ≈ 0.75, attempt 3 ≈ 0.38, attempt 4 ≈ 0.25, and
		// attempt 5 and later hit the 0.2 floor. Level I, attempt 2: 900 ticks × 0.75 ≈ 676 ticks.
		double mult = attempt <= 1 ? 1.0 : Math.max(0.2, 1.0 / ((attempt - 1) * 1.33));
		s.timeTicks = (int) (TIME_SEC[li] * 20 * mult);

		// Baked rewards: base × level multiplier, rounded once.
		List<Integer> rewards = new ArrayList<>();
		s.rewards = new int[3];
		for (int i = 0; i < 3; i++) {
			// Example: level II, daemon 1 gives 2000 × 1.25 = 2500.
			s.rewards[i] = (int) Math.round(BASE_REWARD[i] * REWARD_MULT[li]);
			rewards.add(s.rewards[i]);
		}
		s.state = new byte[s.daemons.size()];
		SESSIONS.put(player.getUUID(), s);

		ServerPlayNetworking.send(player,
			new BreachOpenPayload(li + 1, s.n, s.board, s.buffer, s.daemons, rewards, s.timeTicks));
		player.level().playSound(null, pos, CpSounds.BREACH_OPEN, SoundSource.BLOCKS, 0.6f, 1.0f);
	}

	// ---- generation ----

	/**
	 * Board + daemons via a random self-avoiding walk: the first pick is in the
	 * top row, then the walk alternates between staying in the column and staying
	 * in the row, never reusing a cell. Daemon codes are cut straight out of the
	 * codes along that walk, so every daemon is completable by construction.
	 */
	private static Session generate(RandomSource rnd, int li) {
		int n = SIZE[li];
		int buffer = BUFFER[li];
		// Sizes 5 and 6 draw from the first five codes, and size 7 draws from all six.
		int codes = n == 7 ? 6 : 5;

		// Loops until a walk fits in the grid. The tries counter caps only the distinct-daemon
		// retries, not failed walks.
		for (int tries = 0; ; tries++) {
			byte[] board = new byte[n * n];
			for (int i = 0; i < board.length; i++) {
				board[i] = (byte) rnd.nextInt(codes);
			}

			// Walk. Column first: any column works for the opening row.
			List<Integer> path = new ArrayList<>();
			Set<Integer> used = new HashSet<>();
			int row = 0;
			int col = rnd.nextInt(n);
			path.add(col);
			used.add(col);
			boolean ok = true;
			// Odd steps stay in the current column and even steps in the current row. This is the
			// same alternation pick() enforces, so the walk is always a legal play.
			for (int i = 1; i < buffer && ok; i++) {
				List<Integer> options = new ArrayList<>();
				for (int k = 0; k < n; k++) {
					int cell = (i % 2 == 1) ? k * n + col : row * n + k;
					if (!used.contains(cell)) {
						options.add(cell);
					}
				}
				if (options.isEmpty()) {
					ok = false;
					break;
				}
				int cell = options.get(rnd.nextInt(options.size()));
				path.add(cell);
				used.add(cell);
				row = cell / n;
				col = cell % n;
			}
			if (!ok) {
				continue;
			}

			byte[] seq = new byte[buffer];
			for (int i = 0; i < buffer; i++) {
				seq[i] = board[path.get(i)];
			}

			List<byte[]> daemons = new ArrayList<>();
			for (int len : DAEMON_LEN[li]) {
				// The offset ranges over 0..buffer-len, so each daemon is a contiguous slice of
				// the walk. Example: buffer 8, length 3 gives an offset of 0..5.
				int off = rnd.nextInt(buffer - len + 1);
				byte[] d = new byte[len];
				System.arraycopy(seq, off, d, 0, len);
				daemons.add(d);
			}

			// Nice-to-have: no daemon contained in another. If we cannot find one
			// after a while, ship it anyway.
			if (tries < 200 && !distinct(daemons)) {
				continue;
			}

			Session s = new Session();
			s.n = n;
			s.board = board;
			s.buffer = buffer;
			s.daemons = daemons;
			return s;
		}
	}

	private static boolean distinct(List<byte[]> daemons) {
		for (int a = 0; a < daemons.size(); a++) {
			for (int b = 0; b < daemons.size(); b++) {
				// True when daemon a occurs inside daemon b. Two equal daemons also count as
				// contained.
				if (a != b && indexOf(daemons.get(b), daemons.get(a), daemons.get(b).length) >= 0) {
					return false;
				}
			}
		}
		return true;
	}

	/** First index of {@code needle} in hay[0..len), or -1. */
	private static int indexOf(byte[] hay, byte[] needle, int len) {
		for (int i = 0; i + needle.length <= len; i++) {
			boolean m = true;
			for (int k = 0; k < needle.length && m; k++) {
				m = hay[i + k] == needle[k];
			}
			if (m) {
				return i;
			}
		}
		return -1;
	}

	// ---- play ----

	/** A click on the grid: validate against the rules, record, re-check the daemons. */
	public static void pick(ServerPlayer player, int row, int col) {
		Session s = SESSIONS.get(player.getUUID());
		if (s == null || row < 0 || col < 0 || row >= s.n || col >= s.n) {
			return;
		}
		int cell = row * s.n + col;
		int count = s.picks.size();
		boolean valid = !s.picks.contains(cell) && count < s.buffer;
		if (count == 0) {
			valid &= row == 0; // opening row
		} else {
			int last = s.picks.get(count - 1);
			// After an odd number of picks the next pick must share the last pick's column, and
			// after an even number its row.
			valid &= (count % 2 == 1) ? col == last % s.n : row == last / s.n;
		}
		if (!valid) {
			return; // moves that break the rules are ignored
		}

		if (s.start < 0) {
			s.start = now(player); // the clock starts on the first pick
		}
		s.picks.add(cell);
		update(s);

		boolean left = false;
		for (byte b : s.state) {
			left |= b == 0;
		}
		if (left && s.picks.size() < s.buffer) {
			sendState(player, s, false, 0);
		} else {
			finish(player, s); // all resolved, or the buffer ran out
		}
	}

	/**
	 * After a pick: a daemon fully contained in the picked sequence is solved.
	 * Otherwise, using the longest overlap of the sequence's tail with the
	 * daemon's head, a daemon that can no longer fit into the remaining buffer
	 * is lost.
	 */
	private static void update(Session s) {
		int len = s.picks.size();
		byte[] buf = new byte[len];
		for (int i = 0; i < len; i++) {
			buf[i] = s.board[s.picks.get(i)];
		}
		for (int d = 0; d < s.daemons.size(); d++) {
			if (s.state[d] != 0) {
				continue;
			}
			byte[] seq = s.daemons.get(d);
			if (indexOf(buf, seq, len) >= 0) {
				s.state[d] = 1;
				continue;
			}
			int match = 0;
			// Longest proper prefix of the daemon that equals the tail of the buffer. Full
			// containment was already ruled out, so m starts below seq.length. Example: daemon
			// 1C-55-7A with the buffer ending in 1C-55 gives match 2.
			for (int m = Math.min(seq.length - 1, len); m > 0; m--) {
				boolean ok = true;
				for (int k = 0; k < m && ok; k++) {
					ok = buf[len - m + k] == seq[k];
				}
				if (ok) {
					match = m;
					break;
				}
			}
			// Lost when the picks still needed exceed the buffer left. With the example above,
			// match 2 needs 1 more pick, so the daemon is lost only once the buffer is full.
			if (seq.length - match > s.buffer - len) {
				s.state[d] = 2;
			}
		}
	}

	/** The player closed the screen: resolve the session with what is solved so far. */
	public static void close(ServerPlayer player) {
		Session s = SESSIONS.get(player.getUUID());
		if (s != null) {
			finish(player, s);
		}
	}

	// ---- resolution ----

	private static void tick(MinecraftServer server) {
		if (SESSIONS.isEmpty()) {
			return;
		}
		long now = server.overworld().getGameTime();
		Iterator<Map.Entry<UUID, Session>> it = SESSIONS.entrySet().iterator();
		// finish() removes from SESSIONS, so it cannot run while this iterator is open without a
		// ConcurrentModificationException. The calls are collected and run after the loop.
		List<Runnable> later = new ArrayList<>();
		while (it.hasNext()) {
			Map.Entry<UUID, Session> e = it.next();
			Session s = e.getValue();
			ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
			if (player == null) {
				it.remove(); // offline: drop the session
				continue;
			}
			boolean timeUp = s.start >= 0 && now - s.start >= s.timeTicks;
			boolean gone = !player.isAlive()
				|| player.distanceToSqr(Vec3.atCenterOf(s.pos)) > MAX_DIST_SQR
				|| !player.level().getBlockState(s.pos).is(ModBlocks.ACCESS_POINT)
				|| !s.key.equals(key(player, s.pos));
			if (timeUp || gone) {
				later.add(() -> finish(player, s));
			}
		}
		later.forEach(Runnable::run);
	}

	private static void finish(ServerPlayer player, Session s) {
		// Identity check: a session resolved by a pick, close or tick, or replaced by a newer
		// open, is never paid or counted twice.
		if (SESSIONS.get(player.getUUID()) != s) {
			return; // already resolved
		}
		SESSIONS.remove(player.getUUID());

		int reward = 0;
		for (int d = 0; d < s.state.length; d++) {
			if (s.state[d] == 1) {
				reward += s.rewards[d];
			} else {
				s.state[d] = 2; // unsolved daemons count as lost
			}
		}

		Map<String, Integer> attempts = ATTEMPTS.computeIfAbsent(player.getUUID(), k -> new HashMap<>());
		if (reward > 0) {
			PlayerImplants.setEddies(player, (long) PlayerImplants.eddies(player) + reward);
			attempts.remove(s.key); // a successful breach wipes the escalation
			// Arm the block cooldown in a fresh map, dropping expired entries.
			long now = now(player);
			// A new map is attached rather than writing into the current one. The default Map.of()
			// is immutable, and expired entries are pruned so the stored map does not grow.
			Map<String, Long> cds = new HashMap<>();
			player.getAttachedOrElse(COOLDOWNS, Map.<String, Long>of()).forEach((k, v) -> {
				if (v > now) {
					cds.put(k, v);
				}
			});
			cds.put(s.key, now + COOLDOWN_TICKS);
			player.setAttached(COOLDOWNS, cds);
		} else if (!s.picks.isEmpty()) {
			attempts.merge(s.key, 1, Integer::sum); // escalates the next open
			player.level().playSound(null, s.pos, CpSounds.BREACH_CLOSE, SoundSource.BLOCKS, 0.6f, 1.0f);
		}
		sendState(player, s, true, reward);
	}

	private static void sendState(ServerPlayer player, Session s, boolean finished, int reward) {
		byte[] picks = new byte[s.picks.size()];
		for (int i = 0; i < picks.length; i++) {
			// The largest cell index is 48 (7×7), so it fits in a byte.
			picks[i] = (byte) s.picks.get(i).intValue();
		}
		// Before the first pick the timer has not started: report -1.
		int left = s.start < 0 ? -1 : (int) Math.max(0, s.timeTicks - (now(player) - s.start));
		ServerPlayNetworking.send(player, new BreachStatePayload(picks, s.state.clone(), left, finished, reward));
	}
}
