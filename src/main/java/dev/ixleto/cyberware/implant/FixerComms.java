package dev.ixleto.cyberware.implant;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.CyberwareCommands;
import dev.ixleto.cyberware.network.FixerCallPayload;
import dev.ixleto.cyberware.network.FixerMessagesPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The fixer's side of a player: a message log, a running call and its reward, and the delay until
 * the next offer message. Stored as a persistent player attachment and synced to the client.
 */
public final class FixerComms {
    /** Messages kept per player; the oldest drop off. */
    public static final int LOG_LIMIT = 30;

    /** Ticks between offer messages. */
    public static final long OFFERS_DELAY = 600L;
    /** Ticks after which an unanswered call ends on its own. */
    private static final long CALL_TIMEOUT = 1800L;
    /** Call phrasings per job type. */
    private static final int CALL_VARIANTS = 2;

    private FixerComms() {}

    /**
     * One log line. {@code replies} names the reply set the line offers; when non-empty the player
     * can answer it once, after which the flag is cleared.
     */
    public record Msg(Component text, boolean mine, String replies) {
        /**
         * Absent fields decode as false and "", so a saved line with only text reads back as a
         * plain fixer message.
         */
        public static final Codec<Msg> CODEC = RecordCodecBuilder.create(i -> i.group(
                ComponentSerialization.CODEC.fieldOf("text").forGetter(Msg::text),
                Codec.BOOL.optionalFieldOf("mine", false).forGetter(Msg::mine),
                Codec.STRING.optionalFieldOf("replies", "").forGetter(Msg::replies)
        ).apply(i, Msg::new));
    }

    /**
     * Everything about him:
     * {@code log} is the chat history;
     * {@code pay}/{@code call} a call in progress and its reward (call empty = not calling);
     * {@code callAt} the game time the call started;
     * {@code offersAt} the game time the next offer may arrive;
     * {@code cred} street cred granted when the call ends.
     */
    public record Comms(List<Msg> log, int pay, List<Component> call, long callAt, long offersAt, int cred) {
        /**
         * Used for players who have no attachment yet. It is not calling, and offers are ready at
         * once since offersAt is 0.
         */
        public static final Comms EMPTY = new Comms(List.of(), 0, List.of(), 0, 0, 0);

        public static final Codec<Comms> CODEC = RecordCodecBuilder.create(i -> i.group(
                Msg.CODEC.listOf().optionalFieldOf("log", List.of()).forGetter(Comms::log),
                Codec.INT.optionalFieldOf("pay", 0).forGetter(Comms::pay),
                ComponentSerialization.CODEC.listOf().optionalFieldOf("call", List.of()).forGetter(Comms::call),
                Codec.LONG.optionalFieldOf("callAt", 0L).forGetter(Comms::callAt),
                Codec.LONG.optionalFieldOf("offersAt", 0L).forGetter(Comms::offersAt),
                Codec.INT.optionalFieldOf("cred", 0).forGetter(Comms::cred)
        ).apply(i, Comms::new));

        boolean calling() {
            return !call.isEmpty();
        }
    }

    /**
     * Persistent through the codec, so the state survives restarts. copyOnDeath keeps the log and
     * any running call across respawn.
     */
    public static final AttachmentType<Comms> COMMS = AttachmentRegistry.create(
            Cyberware.id("fixer_comms"),
            b -> b.persistent(Comms.CODEC).copyOnDeath());

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(FixerComms::tick);
        // A call still running at login is ended unaccepted: its reward is paid and its lines go
        // to the log. endCall syncs through add, so both branches send the log.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            Comms c = comms(player);
            if (c.calling()) {
                endCall(player, false);
            } else {
                sync(player, false);
            }
        });
    }

    private static Comms comms(ServerPlayer p) {
        return p.getAttachedOrElse(COMMS, Comms.EMPTY);
    }

    private static long now(ServerPlayer p) {
        // Times come from the overworld clock whatever dimension the player is in, so callAt and
        // offersAt are always compared on the same clock the tick check uses.
        return p.level().getServer().overworld().getGameTime();
    }

    /** True when no call is running and the offer delay has passed. */
    public static boolean readyForOffers(ServerPlayer p) {
        Comms c = comms(p);
        return !c.calling() && now(p) >= c.offersAt();
    }

    public static void delayOffers(ServerPlayer p) {
        Comms c = comms(p);
        // Pushes the next offer OFFERS_DELAY ticks (600, 30 s at 20 ticks/s) past now. Every other
        // field is kept.
        p.setAttached(COMMS, new Comms(c.log(), c.pay(), c.call(), c.callAt(),
                now(p) + OFFERS_DELAY, c.cred()));
    }

    /** Announces up to two new offer titles in one answerable line. */
    public static void offersMessage(ServerPlayer p, List<Component> titles) {
        if (titles.isEmpty()) {
            return;
        }
        Component joined = titles.size() == 1
                ? Component.translatable("cyberware.msg.titles.1", titles.get(0))
                : Component.translatable("cyberware.msg.titles.2", titles.get(0), titles.get(1));
        // One of three offer phrasings, 1 to 3.
        int variant = 1 + p.getRandom().nextInt(3);
        add(p, List.of(new Msg(Component.translatable(
                "cyberware.msg.offers." + variant, joined), false, "offers")), true);
    }

    /** Adds a plain message that takes no reply. */
    public static void note(ServerPlayer p, Component text) {
        add(p, List.of(new Msg(text, false, "")), true);
    }

    private static void add(ServerPlayer p, List<Msg> msgs, boolean notify) {
        Comms c = comms(p);
        List<Msg> log = new ArrayList<>(c.log());
        log.addAll(msgs);
        // Drops from the front, oldest first. For example, 29 lines plus 3 new ones make 32, so
        // the two oldest go. Indices shift after a trim, so a reply index always refers to the
        // current log.
        while (log.size() > LOG_LIMIT) {
            log.remove(0);
        }
        p.setAttached(COMMS, new Comms(log, c.pay(), c.call(), c.callAt(), c.offersAt(), c.cred()));
        sync(p, notify);
    }

    /** Pick one of a line's replies: ours lands in the log, theirs right after it. */
    public static void reply(ServerPlayer p, int logIndex, int choiceIndex) {
        Comms c = comms(p);
        // Only choices 1 and 2 exist. Bad indices are ignored without any message.
        if (logIndex < 0 || logIndex >= c.log().size() || choiceIndex < 1 || choiceIndex > 2) {
            return;
        }
        Msg orig = c.log().get(logIndex);
        if (orig.mine() || orig.replies().isEmpty()) {
            return; // own lines and already answered ones take no reply
        }
        List<Msg> log = new ArrayList<>(c.log());
        log.set(logIndex, new Msg(orig.text(), false, "")); // the line is answered; it can't be answered again
        // Stored before add because add rebuilds from the attachment. Otherwise the old,
        // still-answerable line would be written back.
        p.setAttached(COMMS, new Comms(log, c.pay(), c.call(), c.callAt(), c.offersAt(), c.cred()));
        String sub = orig.replies();
        // Our reply and the fixer's reaction come from keys built from the reply set and choice,
        // for example reply.<set>.2. No notify for the player's own answer.
        add(p, List.of(
                new Msg(Component.translatable("cyberware.msg.reply." + sub + "." + choiceIndex), true, ""),
                new Msg(Component.translatable("cyberware.msg.react." + sub + "." + choiceIndex), false, "")
        ), false);
    }

    /** Sends the whole log to the client, if it can receive it. */
    public static void sync(ServerPlayer p, boolean notify) {
        if (!ServerPlayNetworking.canSend(p, FixerMessagesPayload.TYPE)) {
            return;
        }
        ServerPlayNetworking.send(p, new FixerMessagesPayload(comms(p).log().stream()
                .map(m -> new FixerMessagesPayload.Msg(m.text(), m.mine(), m.replies()))
                .toList(), notify));
    }

    /**
     * Starts a call from the fixer: three lines quoting the reward. A call already running is
     * ended first.
     */
    public static void call(ServerPlayer p, String category, boolean sandbox, int pay, int cred) {
        // Ending the old call first pays its reward and logs its lines before they are
        // overwritten.
        if (comms(p).calling()) {
            endCall(p, false);
        }
        // Sandbox calls use one fixed pool. Others pick variant 1 to CALL_VARIANTS of the
        // category, and each pool has lines .1 to .3.
        String pool = sandbox ? "cyberware.call.opened" : "cyberware.call." + category + "." + (1 + p.getRandom().nextInt(CALL_VARIANTS));
        Component money = Component.literal(CyberwareCommands.formatEddies(pay));
        List<Component> lines = List.of(
                Component.translatable(pool + ".1", money),
                Component.translatable(pool + ".2", money),
                Component.translatable(pool + ".3", money)
        );
        Comms c = comms(p);
        // Stored before sending, so endCall in the fallback below finds a running call.
        p.setAttached(COMMS, new Comms(c.log(), pay, lines, now(p), c.offersAt(), cred));
        if (ServerPlayNetworking.canSend(p, FixerCallPayload.TYPE)) {
            ServerPlayNetworking.send(p, new FixerCallPayload(lines));
        } else {
            // A client that can't show the call gets it ended right away.
            endCall(p, false);
        }
    }

    /**
     * Ends a running call: pays the reward, restarts the offer delay and grants the street cred.
     * If the call wasn't accepted, its lines go to the log, the last one answerable.
     */
    public static void endCall(ServerPlayer p, boolean accepted) {
        Comms c = comms(p);
        if (!c.calling()) {
            return; // already ended
        }
        // Cleared first, so add, which rereads the attachment, keeps the call ended, and a nested
        // endCall returns early.
        p.setAttached(COMMS, new Comms(c.log(), 0, List.of(), 0, now(p) + OFFERS_DELAY, 0));
        if (c.pay() > 0) {
            // Summed as long, so a large pay can't overflow int here.
            PlayerImplants.setEddies(p, (long) PlayerImplants.eddies(p) + c.pay());
        }
        if (!accepted) {
            List<Msg> msgs = new ArrayList<>();
            for (int i = 0; i < c.call().size(); i++) {
                // Only the last call line carries the "call" reply set.
                String replies = i == c.call().size() - 1 ? "call" : "";
                msgs.add(new Msg(c.call().get(i), false, replies));
            }
            add(p, msgs, true);
        }
        // Cred is granted on every ending: accepted, ignored, timed out, or ended at login.
        StreetCred.add(p, c.cred());
    }

    /** Once a second, ends calls that have run past the timeout. */
    private static void tick(MinecraftServer server) {
        // Runs every 20th server tick, so a call may end up to 19 ticks after the timeout.
        if (server.getTickCount() % 20 != 0) {
            return;
        }
        long now = server.overworld().getGameTime();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Players never given the attachment get null here; they can't be calling.
            Comms c = p.getAttached(COMMS);
            // Strictly greater: a call ends once more than 1800 ticks (90 s) have passed since it
            // started.
            if (c != null && c.calling() && now - c.callAt() > CALL_TIMEOUT) {
                endCall(p, false);
            }
        }
    }
}
