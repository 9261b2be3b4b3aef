package dev.ixleto.cyberware.implant;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.ixleto.cyberware.CpSounds;
import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.entity.Bandit;
import dev.ixleto.cyberware.entity.Fixer;
import dev.ixleto.cyberware.entity.GigClient;
import dev.ixleto.cyberware.entity.ModEntities;
import dev.ixleto.cyberware.item.GigParcelItem;
import dev.ixleto.cyberware.network.FixerOpenPayload;
import dev.ixleto.cyberware.network.GigTrackPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The fixer's gig board: per-player offers generated over the known spots, and the
 * progress of the gig currently in hand. */
public final class Gigs {

	public static final String DELIVERY = "delivery", FIND = "find", COMBAT = "combat";
    public static final String CLEAR = "clear", BOSS = "boss", ESCORT = "escort";
    public static final String MAELSTROM = "maelstrom", TYGERS = "tygers";
    private static final double ESCORT_TRIGGER = 6.0, ESCORT_ARRIVE = 4.5, LAIR_TRIGGER = 20.0;
    private static final int FIGHT_RADIUS = 12;
	/** Text variants per gig type. */
	public static final int VARIANTS = 3;
	/** Radius the tracker shows around a find gig's hint. */
	public static final int SEARCH_RADIUS = 8;
	/**
	 * Ticks in one Minecraft day.
	 */
	private static final long DAY = 24000L;
	private static final double ARRIVE = 2.5, FOUND = 1.8; // delivery / stash-open range
	/** Spots closer than this to the fixer can't be offered. */
	public static final double MIN_FROM_FIXER = 16.0;

	/** A known location a gig can happen at. */
	public record Spot(String type, String name, BlockPos pos, String gang) {
		/**
		 * Spots saved without a gang decode as Maelstrom.
		 */
		public static final Codec<Spot> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.STRING.fieldOf("type").forGetter(Spot::type),
				Codec.STRING.fieldOf("name").forGetter(Spot::name),
				BlockPos.CODEC.fieldOf("pos").forGetter(Spot::pos),
				Codec.STRING.optionalFieldOf("gang", MAELSTROM).forGetter(Spot::gang)
		).apply(i, Spot::new));

			public Spot(String type, String name, BlockPos pos) { this(type, name, pos, MAELSTROM); }


	}
	private static int riskOf(String spotType) {
		return switch (spotType) {
			case DELIVERY -> 1; case ESCORT -> 3; default -> 2;
		};
	}
	/** Tyger Claws gigs: any escort, and any clear or boss gig at a Tygers place
	 * (variants above {@link #VARIANTS}). */
	public static boolean tygers(Gig g) {
		// && binds tighter than ||, so every escort counts as Tygers whatever its variant. Clear
		// and boss gigs need a variant of 4 to 6.
		return ESCORT.equals(g.type())
				|| (CLEAR.equals(g.type()) || BOSS.equals(g.type())) && g.variant() > VARIANTS;
	}

	/** One offered (and possibly active) gig. Reward/risk/pos are fixed at generation so
	 * the board doesn't shift between views. */
	public record Gig(String type, int variant, String spot, BlockPos pos, BlockPos hint,
			int reward, int risk, long token, int count) {
		/**
		 * Gigs saved without token or count decode with 0 for both.
		 */
		public static final Codec<Gig> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.STRING.fieldOf("type").forGetter(Gig::type),
				Codec.INT.fieldOf("variant").forGetter(Gig::variant),
				Codec.STRING.fieldOf("spot").forGetter(Gig::spot),
				BlockPos.CODEC.fieldOf("pos").forGetter(Gig::pos),
				BlockPos.CODEC.fieldOf("hint").forGetter(Gig::hint),
				Codec.INT.fieldOf("reward").forGetter(Gig::reward),
				Codec.INT.fieldOf("risk").forGetter(Gig::risk),
				Codec.LONG.optionalFieldOf("token", 0L).forGetter(Gig::token),
				Codec.INT.optionalFieldOf("count", 0).forGetter(Gig::count)
		).apply(i, Gig::new));
	}

	/** Per-player gig book: today's board, and which gig (if any) is in hand. Stage:
	 * 0 fresh, 1 progressing (enemies out / parcel held). Combat kill progress counts
	 * toward the gig's count. */
	public record State(List<Gig> offers, long day, Optional<Gig> active, int stage, int progress) {
		/**
		 * Day -1 never equals a real day index, so the first open always generates a board.
		 */
		public static final State EMPTY = new State(List.of(), -1, Optional.empty(), 0, 0);
		public State(List<Gig> offers, long day, Optional<Gig> active, int stage) {
			this(offers, day, active, stage, 0);
		}
		public static final Codec<State> CODEC = RecordCodecBuilder.create(i -> i.group(
				Gig.CODEC.listOf().fieldOf("offers").forGetter(State::offers),
				Codec.LONG.fieldOf("day").forGetter(State::day),
				Gig.CODEC.optionalFieldOf("active").forGetter(State::active),
				Codec.INT.fieldOf("stage").forGetter(State::stage),
				Codec.INT.optionalFieldOf("progress", 0).forGetter(State::progress)
		).apply(i, State::new));
	}

	/**
	 * Persisted and copied on death, so an active gig and its progress survive respawn.
	 */
	public static final AttachmentType<State> STATE = AttachmentRegistry.create(
			Cyberware.id("gigs"), b -> b.persistent(State.CODEC).copyOnDeath());

	/** Known spots, on the overworld. */
	public static final AttachmentType<List<Spot>> SPOTS = AttachmentRegistry.create(
			Cyberware.id("gig_spots"), b -> b.persistent(Spot.CODEC.listOf()));

	private Gigs() {}

	public static void init() {
		ServerTickEvents.END_SERVER_TICK.register(Gigs::tick);
		ServerPlayConnectionEvents.JOIN.register(
				(handler, sender, server) -> sync(handler.getPlayer()));
	}

	// ---- spots ----

	public static List<Spot> spots(MinecraftServer server) {
		return server.overworld().getAttachedOrElse(SPOTS, List.of());
	}

	public static void addSpot(MinecraftServer server, Spot spot) {
		// The default from spots() is an immutable List.of(), so changes go to a copy that
		// replaces the attachment.
		var list = new ArrayList<>(spots(server));
		list.add(spot);
		server.overworld().setAttached(SPOTS, list);
	}

	/** Removes the spot at {@code index} (0-based, same order {@link #spots} returns),
	 * returning it - or null if the index is out of range. */
	public static Spot removeSpot(MinecraftServer server, int index) {
		var list = new ArrayList<>(spots(server));
		if (index < 0 || index >= list.size()) return null;
		Spot s = list.remove(index);
		server.overworld().setAttached(SPOTS, list);
		return s;
	}

	private static State state(ServerPlayer p) {
		return p.getAttachedOrElse(STATE, State.EMPTY);
	}

	// ---- fixer UI ----

	/** Opens the fixer gig board for the player. */
	public static void open(ServerPlayer p) {
		State s = state(p);
		// A found item is turned in by opening the board. This path never sends the board, and on
		// success the state is already cleared.
		if (s.active().isPresent() && FIND.equals(s.active().get().type()) && s.stage() == 1) {
			Gig g = s.active().get();
			if (!complete(p, g)) say(p, Component.translatable("cyberware.gig.no_parcel.find",
					Component.translatable("cyberware.gig." + FIND + "." + g.variant() + ".item")));
			return;
		}
		long day = p.level().getServer().overworld().getGameTime() / DAY;
		// Regenerates only with no gig in hand and an empty or stale board. The day index comes
		// from overworld game time.
		if (s.active().isEmpty() && (s.offers().isEmpty() || s.day() != day)) {
			s = new State(generate(p), day, Optional.empty(), 0);
			p.setAttached(STATE, s);
		}
		// While a gig is active, the board shows just that gig.
		var shown = s.active().map(List::of).orElse(s.offers());
		ServerPlayNetworking.send(p, new FixerOpenPayload(
				shown.stream().map(Gigs::offer).toList(), s.active().isPresent(), s.stage()));
	}

	private static FixerOpenPayload.Offer offer(Gig g) {
		return new FixerOpenPayload.Offer(g.type(), g.variant(), g.spot(), g.reward(),
				g.risk(), g.count());
	}

	// ---- generation ----

	/** Rolls 1-2 gigs over the known spots that are far enough from the fixer and within
	 * the risk the player's street cred allows. */
	private static List<Gig> generate(ServerPlayer p) {
		RandomSource rnd = p.getRandom();
		Fixer fixer = Fixer.find(p.level().getServer());
		int maxRisk = StreetCred.maxRisk(StreetCred.level(p));
		// Copied into a mutable list because toList() is unmodifiable and picks are removed below.
		// Removing them keeps one spot from appearing twice on a board.
		var pool = new ArrayList<>(spots(p.level().getServer()).stream()
				.filter(s -> !nearFixer(fixer, s.pos()) && maxRisk >= riskOf(s.type())).toList());
		var out = new ArrayList<Gig>();
		int count = 1 + rnd.nextInt(2); // 1-2 offers
		// If there are fewer eligible spots than the roll, there are fewer offers, possibly none.
		while (out.size() < count && !pool.isEmpty()) {
			Spot spot = pool.remove(rnd.nextInt(pool.size()));
			out.add(make(spot, rnd, maxRisk));
		}
		return out;
	}

	public static boolean nearFixer(Fixer fixer, BlockPos pos) {
		// With no fixer, no spot is excluded. Compares squared distances: 16 * 16 = 256.
		return fixer != null && fixer.distanceToSqr(Vec3.atBottomCenterOf(pos)) < MIN_FROM_FIXER * MIN_FROM_FIXER;
	}

	private static Gig make(Spot spot, RandomSource rnd, int maxRisk) {
		int v = 1 + rnd.nextInt(VARIANTS);
		return switch (spot.type()) {
			case FIND -> {
				// Offsets of -5..5 on each axis keep the hint at most about 7.1 blocks from the
				// stash. That stays inside the radius of 8 the tracker draws around it.
				int r = SEARCH_RADIUS - 3; // hint a few blocks off, still inside the search radius
				BlockPos hint = spot.pos().offset(
						rnd.nextInt(2 * r + 1) - r, 0, rnd.nextInt(2 * r + 1) - r);
				yield new Gig(FIND, v, spot.name(), spot.pos(), hint, round(5000 + rnd.nextInt(3001)), 2, token(rnd), 0);
			}
			case ESCORT -> new Gig(ESCORT, v, spot.name(), spot.pos(), spot.pos(),
					round(9000 + rnd.nextInt(3001)), 3, token(rnd), 0);
			case COMBAT -> {
                // Shifts the variant to 4..6 before the boss roll, so a boss at a Tygers spot is
                // Tygers too. tygers() relies on this range.
                if (TYGERS.equals(spot.gang())) v += VARIANTS; // place is theirs: variants VARIANTS+1..2*VARIANTS
                if (maxRisk >= 3 && rnd.nextFloat() < 0.35f)
                    yield new Gig(BOSS, v, spot.name(), spot.pos(), spot.pos(), round(12000 + rnd.nextInt(3001)), 3, token(rnd), 1);
                // Risk is 3 only when count is 5, which needs maxRisk >= 3, so the gig stays
                // within the cred limit. For example, count 4 pays 10100 to 11100 before rounding.
                int count = 3 + rnd.nextInt(maxRisk >= 3 ? 3 : 2); // 3-5 : 3-4
                yield new Gig(CLEAR, v, spot.name(), spot.pos(), spot.pos(), round(6500 + count * 900 + rnd.nextInt(1001)), count >= 5 ? 3 : 2, token(rnd), count);
			}
			default -> new Gig(DELIVERY, v, spot.name(), spot.pos(), spot.pos(), round(3000 + rnd.nextInt(2501)), 1, token(rnd), 0);
		};
	}

	private static long token(RandomSource rnd) {
		long t = rnd.nextLong();
		// Zero is reserved: takeParcel treats a zero token as "no parcel needed", and the codecs
		// default a missing token to zero, so a rolled zero is bumped to one.
		return t == 0 ? 1 : t;
	}

	private static int round(int v) {
		// Truncates to a multiple of ten, e.g. 5347 becomes 5340. Negatives round toward zero.
		return v / 10 * 10;
	}

	// ---- actions ----

	/** Takes offer {@code index}, or abandons the active gig when {@code index < 0}.
	 * Only while near the fixer. */
	public static void take(ServerPlayer p, int index) {
		if (!Fixer.isNear(p)) return;
		State s = state(p);
		if (index < 0) {
			// takeParcel's result is ignored, so abandoning works even with the parcel gone. The
			// empty board with day -1 makes the next board regenerate.
			if (s.active().isPresent()) { // abandon: take the parcel back
				takeParcel(p, s.active().get().token());
				p.setAttached(STATE, new State(List.of(), -1, Optional.empty(), 0));
				FixerComms.delayOffers(p);
				say(p, "cyberware.gig.abandoned");
				sync(p);
			}
			return;
		}
		// Ignores a take while a gig is active, and any out-of-range index.
		if (s.active().isPresent() || index >= s.offers().size()) return;
		Gig g = s.offers().get(index);
		// Taking clears the board but keeps the day.
		p.setAttached(STATE, new State(List.of(), s.day(), Optional.of(g), 0));
		// Only deliveries start with the parcel. A find parcel is handed out at the stash.
		if (DELIVERY.equals(g.type())) giveParcel(p, g);
		say(p, "cyberware.gig.taken." + (1 + p.getRandom().nextInt(3)));
		sound(p, CpSounds.GIG_TAKEN, 1.0f);
		sync(p);
	}

	// ---- progress ----

	private static void tick(MinecraftServer server) {
		// Runs every 10 ticks. 100 is a multiple of 10, so the offer check still lands on a tick
		// that passes the first test, about every 5 s at 20 ticks per second.
		if (server.getTickCount() % 10 != 0) return;
		boolean offersCheck = server.getTickCount() % 100 == 0; // ~5s
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			if (offersCheck) autoOffers(p);
			State s = p.getAttached(STATE);
			// getAttached skips players who never had a state. Gig positions are overworld
			// positions, so players in other dimensions are skipped.
			if (s == null || s.active().isEmpty() || p.level() != server.overworld()) continue;
			Gig g = s.active().get();
			double dist = Math.sqrt(p.distanceToSqr(Vec3.atBottomCenterOf(g.pos())));
			// Stage 1 marks the gang as spawned, so this fires once per gig. Progress restarts at
			// zero.
			if ((CLEAR.equals(g.type()) || BOSS.equals(g.type())) && s.stage() == 0 && dist <= LAIR_TRIGGER) {
				spawnGang(p, g);
				p.setAttached(STATE, new State(s.offers(), s.day(), s.active(), 1, 0));
				p.sendOverlayMessage(Component.translatable(
						"cyberware.gig." + g.type() + ".alert" + (tygers(g) ? ".tygers" : "")));
				sound(p, CpSounds.GIG_ALERT, 1.0f);
				sync(p);
				continue;
			}
			if (ESCORT.equals(g.type())) { escortTick(p, s, g, dist); continue; }
			// Inside ARRIVE the turn-in is retried every pass, repeating the missing-parcel
			// message until the player leaves or brings the parcel.
			if (DELIVERY.equals(g.type()) && dist <= ARRIVE) {
				if (!complete(p, g)) p.sendOverlayMessage(Component.translatable("cyberware.gig.no_parcel.delivery"));
			} else if (FIND.equals(g.type()) && s.stage() == 0) {
				if (dist <= FOUND) {
					// Stage moves to 1 before the parcel is given, so a later pass can't hand out
					// a second one. The turn-in then happens at the fixer through open().
					p.setAttached(STATE, new State(s.offers(), s.day(), s.active(), 1));
					giveParcel(p, g);
					sound(p, CpSounds.GIG_PICKUP, 1.0f);
					p.sendSystemMessage(Component.translatable(
							"cyberware.gig.found", Component.translatable(
									"cyberware.gig." + FIND + "." + g.variant() + ".item")));
					sync(p);
				} else if (dist <= 10) { // close by: particles mark the stash
					p.level().sendParticles(p, ParticleTypes.END_ROD, false, false,
							g.pos().getX() + 0.5, g.pos().getY() + 0.3, g.pos().getZ() + 0.5,
							2, 0.2, 0.15, 0.2, 0.01);
				}
			}
		}
	}

	/** Tries to turn the gig in; returns false when a needed parcel isn't held. An opened
	 * parcel pays half the reward and half the street cred. */
	private static boolean complete(ServerPlayer p, Gig g) {
		boolean combat = CLEAR.equals(g.type()) || BOSS.equals(g.type()) || ESCORT.equals(g.type());
		// Combat gigs pass EMPTY, which is never opened, so they always pay in full.
		ItemStack parcel = combat ? ItemStack.EMPTY
				: takeParcel(p, g.token()); // combat gigs take no goods
		// Nothing changes when the parcel is missing.
		if (parcel == null) return false;
		boolean opened = GigParcelItem.opened(parcel);
		// Integer halving, then rounding, e.g. a 3010 reward pays 1500.
		int reward = opened ? round(g.reward() / 2) : g.reward();
		// The goons stop chasing the moment the gig is turned in.
		if (combat) releaseGang(p, g);
		// The state is cleared and synced before the fixer's call, so the tracker empties first.
		p.setAttached(STATE, new State(List.of(), -1, Optional.empty(), 0));
		sync(p);
		int cred = StreetCred.forGig(g.type(), g.count());
		// An escort counts as Tygers but keeps its plain key. Only clear and boss gigs get the
		// suffix.
		FixerComms.call(p, g.type() + (tygers(g) && !ESCORT.equals(g.type()) ? "_tygers" : ""),
				opened, reward, opened ? cred / 2 : cred);
		return true;
	}

	/** Generates today's board when the player has no gig and no current offers, and the
	 * fixer is ready to call; the offers are sent as a message. */
	private static void autoOffers(ServerPlayer p) {
		State s = state(p);
		long day = p.level().getServer().overworld().getGameTime() / DAY;
		if (s.active().isPresent() || (!s.offers().isEmpty() && s.day() == day)
				|| !FixerComms.readyForOffers(p)) return;
		List<Gig> offers = generate(p);
		if (offers.isEmpty()) return; // nothing available yet - retry on a later check
		p.setAttached(STATE, new State(offers, day, Optional.empty(), 0));
		FixerComms.offersMessage(p, offers.stream().<Component>map(g -> Component.translatable(
				"cyberware.gig." + g.type() + "." + g.variant() + ".title")).toList());
	}

	/** Whether {@code token} names the player's active gig. */
	public static boolean isActiveToken(ServerPlayer p, long token) {
		return state(p).active().map(g -> g.token() == token).orElse(false);
	}

	/** The goons stop chasing their owner. Scans by token around the player and around
	 * the gig's spot. */
	private static void releaseGang(ServerPlayer p, Gig g) {
		ServerLevel level = p.level();
		// A set, because the two boxes overlap when the player is near the spot and would list the
		// same bandits twice.
		java.util.Set<Bandit> gang = new java.util.HashSet<>();
		gang.addAll(level.getEntitiesOfClass(Bandit.class, p.getBoundingBox().inflate(96),
				b -> b.isAlive() && b.token() == g.token()));
		gang.addAll(level.getEntitiesOfClass(Bandit.class, new AABB(g.pos()).inflate(96),
				b -> b.isAlive() && b.token() == g.token()));
		gang.forEach(Bandit::release);
	}

	/** Spawns a combat gig's gang: the grunts, plus the boss if it's a boss gig. Spread
	 * over a few blocks around the spot so they don't stack in one pile. */
	private static void spawnGang(ServerPlayer p, Gig g) {
		ServerLevel level = p.level();
		RandomSource rnd = p.getRandom();
		boolean boss = BOSS.equals(g.type());
		// A boss gig spawns two grunts plus the boss, three in all. A clear gig spawns exactly
		// count grunts.
		int grunts = boss ? 2 : g.count();
		for (int i = 0; i < grunts + (boss ? 1 : 0); i++) {
			var b = ModEntities.BANDIT.create(level, EntitySpawnReason.EVENT);
			if (b == null) continue;
			BlockPos at = standable(level, g.pos(), rnd);
			b.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, rnd.nextFloat() * 360f, 0);
			// the first of a boss gang is the boss; the fourth Tygers variant brings Taki
			b.setup(p.getUUID(), g.token(), boss && i == 0, 1 + rnd.nextInt(3), tygers(g),
					tygers(g) && g.variant() == 4 ? "entity.cyberware.tyger.taki" : null);
			level.addFreshEntity(b);
		}
	}

	private static void escortTick(ServerPlayer p, State s, Gig g, double dist) {
		ServerLevel level = p.level();
		if (s.stage() == 0) {
			// Stage 0 waits until the player is within 6 blocks. It then spawns the client and
			// three Tygers-flagged bandits once.
			if (dist > ESCORT_TRIGGER) return;
			var client = ModEntities.GIG_CLIENT.create(level, EntitySpawnReason.EVENT);
			if (client != null) {
				client.snapTo(g.pos().getX() + 0.5, g.pos().getY(), g.pos().getZ() + 0.5, 0, 0);
				client.setup(p.getUUID(), g.token());
				level.addFreshEntity(client);
			}
			RandomSource rnd = p.getRandom();
			for (int i = 0; i < 3; i++) {
				var b = ModEntities.BANDIT.create(level, EntitySpawnReason.EVENT);
				if (b == null) continue;
				BlockPos at = standable(level, g.pos(), rnd);
				b.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, rnd.nextFloat() * 360f, 0);
				b.setup(p.getUUID(), g.token(), false, 1 + rnd.nextInt(3), true, null);
				level.addFreshEntity(b);
			}
			p.setAttached(STATE, new State(s.offers(), s.day(), s.active(), 1, 0));
			p.sendOverlayMessage(Component.translatable("cyberware.gig.escort.alert"));
			sound(p, CpSounds.GIG_ALERT, 1.0f);
			sync(p);
			return;
		}
		Fixer home = Fixer.find(level.getServer());
		GigClient client = findClient(level, g.token(), p);
		// The client must be within 4.5 blocks of the fixer and within 96 blocks of the player,
		// since findClient only searches around the player.
		if (home != null && client != null
				&& client.distanceToSqr(home) <= ESCORT_ARRIVE * ESCORT_ARRIVE) {
			client.discard();
			complete(p, g);
		}
	}

	private static GigClient findClient(ServerLevel level, long token, ServerPlayer near) {
		for (var c : level.getEntitiesOfClass(GigClient.class,
				near.getBoundingBox().inflate(96), c -> c.isAlive() && c.token() == token))
			return c;
		return null;
	}

	/** A client died: the escort fails if it was the player's active gig. */
	public static void onClientDeath(GigClient client) {
		if (client.owner() == null) return;
		ServerPlayer p = client.level().getServer().getPlayerList().getPlayer(client.owner());
		// If the owner is offline, or the token is no longer the active gig, the death is ignored.
		if (p == null || !isActiveToken(p, client.token())) return;
		p.setAttached(STATE, new State(List.of(), -1, Optional.empty(), 0));
		FixerComms.delayOffers(p);
		p.sendOverlayMessage(Component.translatable("cyberware.gig.escort.failed"));
		say(p, "cyberware.gig.escort.failed.say");
		sound(p, CpSounds.GIG_FAILED, 1.0f);
		sync(p);
	}

	/** A standable spot near {@code center}: random tries up to four blocks away
	 * horizontally, each checked from two blocks above to two below. */
	private static BlockPos standable(ServerLevel level, BlockPos center, RandomSource rnd) {
		// Up to 24 random columns, each tried at five heights from the top down. The first with a
		// sturdy top below and no collision at feet and head wins.
		for (int i = 0; i < 24; i++) {
			BlockPos base = center.offset(rnd.nextInt(9) - 4, 0, rnd.nextInt(9) - 4);
			for (int dy = 2; dy >= -2; dy--) {
				BlockPos p = base.above(dy);
				BlockPos below = p.below();
				if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
						&& level.getBlockState(p).getCollisionShape(level, p).isEmpty()
						&& level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty())
					return p;
			}
		}
		return center; // nowhere free - just pile up
	}

	/** A gang member died - the boss ends a boss gig, grunts count clear kills. */
	public static void onBanditDeath(Bandit b) {
		if (b.owner() == null) return;
		ServerPlayer p = b.level().getServer().getPlayerList().getPlayer(b.owner());
		if (p == null || !isActiveToken(p, b.token())) return;
		State s = state(p);
		Gig g = s.active().get();
		// Kills count only after the gang has spawned. Escort bandits never count, and in a boss
		// gig only the boss matters.
		if (s.stage() != 1 || ESCORT.equals(g.type())) return;
		if (BOSS.equals(g.type())) { if (b.isBoss()) complete(p, g); return; }
		int kills = s.progress() + 1;
		// E.g. with count 4, the third kill stores progress 3 and shows 1 left. The fourth kill
		// completes the gig.
		if (kills >= g.count()) complete(p, g);
		else {
			p.setAttached(STATE, new State(s.offers(), s.day(), s.active(), 1, kills));
			p.sendOverlayMessage(Component.translatable(
					"cyberware.gig.clear.left", g.count() - kills));
			sync(p);
		}
	}

	// ---- parcels ----

	/** Hands the gig's parcel over, dropping it at the player if the inventory is full. */
	private static void giveParcel(ServerPlayer p, Gig g) {
		ItemStack stack = GigParcelItem.create(g.type(), g.variant(), g.spot(), g.token());
		if (!p.getInventory().add(stack)) p.drop(stack, false);
	}

	/** Removes the parcel carrying {@code token} from the player's inventory, returning
	 * it - or null if it isn't there. */
	private static ItemStack takeParcel(ServerPlayer p, long token) {
		// A zero token comes only from a gig decoded without a token field. It returns EMPTY
		// rather than null, so complete() pays out as if an unopened parcel were handed in.
		if (token == 0) return ItemStack.EMPTY; // old job without a token
		Inventory inv = p.getInventory();
		for (int i = 0; i < inv.getContainerSize(); i++) {
			ItemStack s = inv.getItem(i);
			// The first matching slot wins, and the whole stack in it is taken.
			if (GigParcelItem.token(s) == token) {
				inv.setItem(i, ItemStack.EMPTY);
				return s;
			}
		}
		return null;
	}

	// ---- net ----

	/** Sends the player their current gig for the tracker; called on join and on gig
	 * changes. */
	public static void sync(ServerPlayer p) {
		State s = state(p);
		if (s.active().isEmpty()) {
			ServerPlayNetworking.send(p, GigTrackPayload.NONE);
			return;
		}
		Gig g = s.active().get();
		BlockPos target = g.hint();
		// A find gig's tracker points at the hint, not the stash, with the search radius drawn
		// around it.
		int radius = FIND.equals(g.type()) ? SEARCH_RADIUS : 0;
		if (FIND.equals(g.type()) && s.stage() == 1) {
			Fixer home = Fixer.find(p.level().getServer());
			// With no fixer the target is null and is sent as an empty Optional.
			target = home != null ? home.blockPosition() : null;
			radius = 0;
		}
		if ((CLEAR.equals(g.type()) || BOSS.equals(g.type())) && s.stage() == 1) radius = FIGHT_RADIUS;
		if (ESCORT.equals(g.type()) && s.stage() == 1) { // client walks now
			Fixer home = Fixer.find(p.level().getServer());
			target = home != null ? home.blockPosition() : null;
		}
		ServerPlayNetworking.send(p, new GigTrackPayload(true, g.type(), g.variant(), g.spot(),
				s.stage(), Optional.ofNullable(target), radius, s.progress(), g.count()));
	}

	/** The fixer speaks in chat. */
	private static void say(ServerPlayer p, String key) {
		say(p, Component.translatable(key));
	}

	private static void say(ServerPlayer p, Component text) {
		p.sendSystemMessage(Component.translatable("cyberware.ripper.say",
				Component.translatable("entity.cyberware.fixer"), text));
	}

	private static void sound(ServerPlayer p, SoundEvent sound, float pitch) {
		// Sent only to this player, at their position, at volume 0.7.
		p.connection.send(new ClientboundSoundPacket(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
				SoundSource.PLAYERS, p.getX(), p.getY(), p.getZ(), 0.7f, pitch,
				p.getRandom().nextLong()));
	}
}
