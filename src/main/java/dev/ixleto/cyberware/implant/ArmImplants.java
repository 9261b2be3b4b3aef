package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.entity.PlsRocket;
import dev.ixleto.cyberware.item.ImplantTier;
import dev.ixleto.cyberware.item.ModItems;
import dev.ixleto.cyberware.network.ArmAnimSyncPayload;
import dev.ixleto.cyberware.network.ArmLeapPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The arm implants (Gorilla Arms / Mantis Blades / Mono-wire / Projectile Launch System). They are
 * readied or stowed on demand and grant their bonuses while ready and barehanded.
 *
 * <p>Server-side state only. The packed arm state is synced to clients each tick via an attachment.</p>
 */
public final class ArmImplants {

    /**
     * Type codes must fit the 3-bit type field of ARM_DATA; typeOf(int) masks with 0x7.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_GORILLA = 1;
    public static final int TYPE_MANTIS = 2;
    public static final int TYPE_MONOWIRE = 3;
    public static final int TYPE_LAUNCHER = 4;

    /** Highest animation move a client may ask to have relayed. */
    public static final int ANIM_CLIENT_MAX = 5;
    /** Mantis leap animation, broadcast alongside the {@link ArmLeapPayload}. */
    public static final int ANIM_LEAP = 6;
    /** A single PLS rocket firing, relayed so other players see the arms punch too. */
    public static final int ANIM_PLS = 7;
    /** A fanned PLS volley (fired while sneaking). */
    public static final int ANIM_PLS_FAN = 8;

    public static final int GORILLA_MAX_CHARGE = 5;

    private static final double GORILLA_KNOCKBACK = 1.0;
    private static final double GORILLA_CHARGED_KNOCKBACK = 2.0;
    private static final double SHOCKWAVE_RADIUS = 4.0;
    private static final double MANTIS_SPEED = 1.0;
    private static final int MANTIS_LEAP_BONUS_TICKS = 2 * 20;
    /** Forward scissor strike: how far ahead in front of the player, (blocks). */
    private static final double SCISSOR_RANGE = 3.0;
    /** Cone half-angle for the scissor (cosine) — ~60 degrees. */
    private static final double SCISSOR_CONE = 0.5;
    /** Ticks after landing to wait before the scissor, so it reads as a discrete "land-strike" beat. */
    private static final int SCISSOR_DELAY = 2;
    /** Safety cap: if the player somehow never lands, drop any pending scissor after this many airtime ticks. */
    private static final int LEAP_MAX_AIR = 60;
    public static final int MONO_CHARGE_TICKS = 80;
    private static final double MONO_RANGE = 3.5;
    /** Projectile Launch System magazine size. */
    public static final int LAUNCHER_MAX_CHARGES = 3;
    /** A sneaking launch fans a five-rocket burst and costs two charges. */
    private static final int LAUNCHER_FAN_COST = 2;

    /**
     * Synced to every client, not only the owner, so other players can render this player's arms.
     */
    public static final AttachmentType<Integer> ARM_DATA = AttachmentRegistry.create(
            Cyberware.id("arm_data"),
            builder -> builder.syncWith(ByteBufCodecs.INT, AttachmentSyncPredicate.all()));

    private static final Identifier ID_GORILLA_DAMAGE = Cyberware.id("arm_gorilla_damage");
    private static final Identifier ID_GORILLA_KNOCKBACK = Cyberware.id("arm_gorilla_knockback");
    private static final Identifier ID_GORILLA_CHARGED_DAMAGE = Cyberware.id("arm_gorilla_charged_damage");
    private static final Identifier ID_GORILLA_CHARGED_KNOCKBACK = Cyberware.id("arm_gorilla_charged_knockback");
    private static final Identifier ID_MANTIS_DAMAGE = Cyberware.id("arm_mantis_damage");
    private static final Identifier ID_MANTIS_SPEED = Cyberware.id("arm_mantis_speed");
    private static final Identifier ID_MANTIS_LEAP_DAMAGE = Cyberware.id("arm_mantis_leap_damage");
    private static final Identifier ID_MONO_DAMAGE = Cyberware.id("arm_mono_damage");
    private static final Identifier ID_MONO_RANGE = Cyberware.id("arm_mono_range");
    private static final Identifier ID_MONO_CHARGED_DAMAGE = Cyberware.id("arm_mono_charged_damage");

    private static final class State {
        boolean ready;
        int gorillaCharge;
        int monoCharge;
        long leapReadyAt;
        long leapBonusUntil;
        /**
         * -1 means no leap in progress; otherwise the game tick the leap started.
         */
        long leapStart = -1L;
        /** Tick at which the pending scissor strike fires; -1 means none pending. */
        long scissorAt = -1L;
        int launcherCharges = LAUNCHER_MAX_CHARGES;
        int launcherRecharge;
    }

    /**
     * Entries are created on first toggle or tick and removed by clear, clearAll, or tick once no
     * arm is installed.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private ArmImplants() {
    }

    public static void init() {
        // Both events route to onMeleeHit so a killing blow also counts as an arm hit.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamage, damageTaken, blocked) ->
                onMeleeHit(source, entity));
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register((level, attacker, killed, source) ->
                onMeleeHit(source, killed));
    }

    public static void clear(UUID id) {
        STATES.remove(id);
    }

    public static void clearAll() {
        STATES.clear();
    }

    /** Which arm type is installed on {@code player}; the first match in this order wins. */
    public static int typeOf(ServerPlayer player) {
        if (Implants.isInstalled(player, ModItems.GORILLA_ARMS)) return TYPE_GORILLA;
        if (Implants.isInstalled(player, ModItems.MANTIS_BLADES)) return TYPE_MANTIS;
        if (Implants.isInstalled(player, ModItems.MONOWIRE)) return TYPE_MONOWIRE;
        if (Implants.isInstalled(player, ModItems.PROJECTILE_LAUNCH_SYSTEM)) return TYPE_LAUNCHER;
        return TYPE_NONE;
    }

    /** Arm bonuses only apply while READY, alive and barehanded. */
    private static boolean bonusesActive(ServerPlayer player, State state) {
        return state != null && state.ready && player.isAlive() && player.getMainHandItem().isEmpty();
    }

    /** Readies or stows the installed arm type. */
    public static void toggleReady(ServerPlayer player) {
        int type = typeOf(player);
        if (type == TYPE_NONE) {
            player.sendOverlayMessage(Component.translatable("cyberware.msg.arm_none"));
            return;
        }
        State state = STATES.computeIfAbsent(player.getUUID(), id -> new State());
        // A malfunction only blocks readying; stowing is always allowed.
        if (!state.ready && ScriptEffects.malfunction(player)) {
            player.sendOverlayMessage(Component.translatable("cyberware.hack.implants_down"));
            return;
        }
        state.ready = !state.ready;
        if (state.ready) {
            state.monoCharge = 0;
            player.sendOverlayMessage(Component.translatable("cyberware.msg.arm_ready"));
            Fx.armReady(player, type);
        } else {
            state.gorillaCharge = 0;
            state.monoCharge = 0;
            player.sendOverlayMessage(Component.translatable("cyberware.msg.arm_stowed"));
            Fx.armStow(player, type);
        }
        // Applied at once so bonuses appear or vanish on the toggle tick rather than the next
        // tick.
        applyModifiers(player, state, type);
    }

    /** Whether the player's arms are currently readied. */
    public static boolean isReadyNow(ServerPlayer player) {
        State state = STATES.get(player.getUUID());
        return state != null && state.ready;
    }

    /** Fires the readied arm's special — Mantis leap / PLS launch. */
    public static void ability(ServerPlayer player) {
        int type = typeOf(player);
        State state = STATES.get(player.getUUID());
        if (type == TYPE_NONE || state == null || !state.ready) {
            player.sendOverlayMessage(Component.translatable("cyberware.msg.arm_not_ready"));
            return;
        }
        switch (type) {
            case TYPE_MANTIS -> mantisLeap(player, state);
            case TYPE_LAUNCHER -> launch(player, state);
            default -> player.sendOverlayMessage(Component.translatable("cyberware.msg.arm_no_ability"));
        }
    }

    private static void mantisLeap(ServerPlayer player, State state) {
        long now = player.level().getGameTime();
        if (now < state.leapReadyAt) {
            player.sendOverlayMessage(Component.translatable("cyberware.msg.os_cooldown",
                    (int) ((state.leapReadyAt - now + 19) / 20)));
            return;
        }
        state.leapReadyAt = now + ImplantStats.mantisLeapCooldown(tier(player, TYPE_MANTIS));
        state.leapBonusUntil = now + MANTIS_LEAP_BONUS_TICKS;
        // Launch along the horizontal look direction at a fixed modest pitch.
        double yaw = Math.toRadians(player.getYRot());
        float dx = (float) (-Math.sin(yaw) * 1.25);
        float dz = (float) (Math.cos(yaw) * 1.25);
        // The leap motion goes only to the leaping player's own client: 1.25 horizontal, 0.45 up.
        ServerPlayNetworking.send(player, new ArmLeapPayload(dx, 0.45f, dz));
        state.leapStart = now;
        // A new leap supersedes any still-pending previous strike.
        state.scissorAt = -1L; // a new leap supersedes any still-pending previous strike
        broadcastAnim(player, ANIM_LEAP, 0);
        Fx.mantisLeap(player);
        // Reapplied now so the leap damage bonus, active until leapBonusUntil, is in effect
        // immediately.
        applyModifiers(player, state, TYPE_MANTIS);
    }

    private static void launch(ServerPlayer player, State state) {
        boolean fan = player.isShiftKeyDown();
        int cost = fan ? LAUNCHER_FAN_COST : 1;
        // A fan with fewer than two charges is refused outright, never fired as a partial volley.
        if (state.launcherCharges < cost) {
            player.sendOverlayMessage(Component.translatable("cyberware.msg.launcher_empty"));
            return;
        }
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        state.launcherCharges -= cost;
        // The timer starts only if idle, so firing during a recharge keeps its progress.
        if (state.launcherRecharge <= 0) {
            state.launcherRecharge = ImplantStats.plsRecharge(tier(player, TYPE_LAUNCHER));
        }

        float damageMult = ImplantStats.plsDamageMult(tier(player, TYPE_LAUNCHER));
        // Five rockets 12 degrees apart span 48 degrees centred on the look direction.
        float[] angles = fan ? new float[]{-24f, -12f, 0f, 12f, 24f} : new float[]{0f};
        for (float offset : angles) {
            Vec3 dir = direction(player.getYRot() + offset, player.getXRot());
            PlsRocket rocket = new PlsRocket(level, player, dir);
            rocket.setDamageMult(damageMult);
            // Spawned 0.6 blocks ahead horizontally and 0.3 below the eyes.
            rocket.setPos(player.getX() + dir.x * 0.6, player.getEyeY() - 0.3, player.getZ() + dir.z * 0.6);
            level.addFreshEntity(rocket);
        }
        Fx.launcher(player, fan);
        // The hand sent along depends on whether the mainhand is empty.
        broadcastAnim(player, fan ? ANIM_PLS_FAN : ANIM_PLS,
                player.getMainHandItem().isEmpty() ? 0 : 1);
    }

    /** Unit direction from yaw/pitch in degrees (vanilla convention). */
    private static Vec3 direction(float yawDeg, float pitchDeg) {
        double yaw = Math.toRadians(yawDeg);
        double pitch = Math.toRadians(pitchDeg);
        double cos = Math.cos(pitch);
        // Yaw 0, pitch 0 gives (0, 0, 1); pitch 90 gives (0, -1, 0), since positive pitch looks
        // down.
        return new Vec3(-Math.sin(yaw) * cos, -Math.sin(pitch), Math.cos(yaw) * cos);
    }

    /** Applies the readied arm's on-hit effect for a direct bare-handed player attack (hit or kill). */
    private static void onMeleeHit(DamageSource source, LivingEntity target) {
        // Projectiles fail the direct-entity test. Scissor strike damage is a direct player
        // attack, so its victims also take the on-hit effect.
        if (!(source.getEntity() instanceof ServerPlayer player)
                || source.getDirectEntity() != player
                || !source.typeHolder().is(DamageTypes.PLAYER_ATTACK)) {
            return;
        }
        State state = STATES.get(player.getUUID());
        if (!bonusesActive(player, state)) {
            return;
        }
        int type = typeOf(player);
        switch (type) {
            case TYPE_GORILLA -> {
                // A fully charged punch slams and empties the charge; otherwise each punch builds it.
                if (state.gorillaCharge >= GORILLA_MAX_CHARGE) {
                    state.gorillaCharge = 0;
                    shockwave(player, target);
                    Fx.gorillaSlam(player, target);
                } else {
                    state.gorillaCharge++;
                    Fx.gorillaHit(target);
                }
            }
            case TYPE_MANTIS -> {
                // Mantis hits make the target bleed (wither).
                target.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0));
                Fx.mantisHit(target);
            }
            case TYPE_MONOWIRE -> {
                // Read before the reset so the effect knows whether the spent charge was full.
                boolean full = state.monoCharge >= MONO_CHARGE_TICKS;
                state.monoCharge = 0; // spend on every Mono-wire hit
                Fx.monowireHit(player, target, full);
            }
            default -> { }
        }
        // Refreshed after the charge changed, so a gorilla charge hitting max adds the charged
        // bonus before the next punch.
        applyModifiers(player, state, type);
    }

    /**
     * Relays a client-reported arm animation to nearby players. Only client moves 0..{@link #ANIM_CLIENT_MAX}
     * with hand 0 or 1 are accepted, and only while the arms are readied.
     */
    public static void relayAnim(ServerPlayer player, byte move, byte hand) {
        // Moves 6-8 (leap, PLS) are server-only, so a client cannot ask to relay them.
        if (move < 0 || move > ANIM_CLIENT_MAX || (hand != 0 && hand != 1)) {
            return;
        }
        State state = STATES.get(player.getUUID());
        if (state == null || !state.ready) {
            return;
        }
        broadcastAnim(player, move, hand);
    }

    private static void broadcastAnim(ServerPlayer player, int move, int hand) {
        ArmAnimSyncPayload payload = new ArmAnimSyncPayload(player.getId(), (byte) move, (byte) hand);
        for (ServerPlayer other : PlayerLookup.tracking(player)) {
            // The sender is skipped; canSend skips clients without the payload channel.
            if (other != player && ServerPlayNetworking.canSend(other, ArmAnimSyncPayload.TYPE)) {
                ServerPlayNetworking.send(other, payload);
            }
        }
    }

    private static void tickLeap(ServerPlayer player, State state, int type) {
        long now = player.level().getGameTime();
        if (state.leapStart >= 0L) {
            // Leaping: the leap ends on the first grounded tick after a couple of airborne ticks,
            // or after a hard cap.
            long air = now - state.leapStart;
            // Needing more than 2 airborne ticks keeps a takeoff tick still on the ground from
            // ending the leap at once. The 60-tick cap is 3 seconds.
            if ((player.onGround() && air > 2L) || air > LEAP_MAX_AIR) {
                state.leapStart = -1L;
                // The strike fires a couple of ticks after landing.
                state.scissorAt = now + SCISSOR_DELAY;
            }
            return;
        }
        if (now < state.scissorAt) {
            return; // strike is pending but the landing delay hasn't elapsed
        }
        state.scissorAt = -1L; // the strike tick — one-shot, fires even if no one is in front
        // The strike is consumed even if the arms were stowed or swapped; it just deals nothing
        // then.
        if (type != TYPE_MANTIS || !bonusesActive(player, state)) {
            return;
        }
        scissorStrike(player);
    }

    /**
     * Forward scissor strike after a Mantis leap. Hits every living, non-allied entity within range
     * inside a horizontal cone along the player's yaw, for the player's attack damage.
     */
    private static void scissorStrike(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 look = direction(player.getYRot(), 0f);
        Vec3 eye = player.getEyePosition();
        // Uses the current attack-damage attribute, including any mantis modifiers active right
        // now.
        float damage = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(SCISSOR_RANGE))) {
            if (target == player || !target.isAlive() || player.isAlliedTo(target)) {
                continue;
            }
            Vec3 to = target.getBoundingBox().getCenter().subtract(eye);
            Vec3 flat = new Vec3(to.x, 0.0, to.z);
            // Range grows by half the target's width. A target almost straight above or below has
            // no usable horizontal direction and is skipped. A cosine of 0.5 allows up to 60
            // degrees either side of the yaw.
            if (to.length() > SCISSOR_RANGE + target.getBbWidth() / 2f
                    || flat.lengthSqr() < 1.0e-4
                    || flat.normalize().dot(look) < SCISSOR_CONE) {
                continue;
            }
            target.hurtServer(level, player.damageSources().playerAttack(player), damage);
        }
        Fx.mantisScissor(player, look);
    }

    private static void shockwave(ServerPlayer player, LivingEntity target) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // The radius is measured around the struck target, not the player.
        AABB box = target.getBoundingBox().inflate(SHOCKWAVE_RADIUS);
        for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (near != player && near != target) {
                // Amplifier 2 is Slowness III for 3 seconds; the player is excluded, and the
                // target is slowed once below.
                near.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 2));
            }
        }
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 2));
    }

    public static void tick(ServerPlayer player) {
        int type = typeOf(player);
        State state = STATES.get(player.getUUID());
        // Removing the arm while ready stows it; applyModifiers below then drops the bonuses.
        if (state != null && state.ready && type == TYPE_NONE) {
            state.ready = false; // arm got removed
        }
        // No state and no arm: zero the synced data and, once a second, switch every arm modifier
        // off.
        if (state == null && type == TYPE_NONE) {
            if (player.getAttachedOrElse(ARM_DATA, 0) != 0) {
                player.setAttached(ARM_DATA, 0);
            }
            if (player.tickCount % 20 == 0) {
                applyModifiers(player, null, TYPE_NONE);
            }
            return;
        }
        if (state == null) {
            state = new State();
            STATES.put(player.getUUID(), state);
        }
        // Mono-wire charges one point per ready, barehanded tick; 80 ticks is 4 seconds to full.
        if (state.ready && type == TYPE_MONOWIRE && state.monoCharge < MONO_CHARGE_TICKS
                && player.getMainHandItem().isEmpty()) {
            state.monoCharge++;
        }
        if (state.leapStart >= 0L || state.scissorAt >= 0L) {
            tickLeap(player, state, type);
        }
        // Recharging runs whatever arm is installed or whether readied. On each new charge the
        // timer restarts, or rests at 0 once the magazine is full.
        if (state.launcherCharges < LAUNCHER_MAX_CHARGES) {
            state.launcherRecharge--;
            if (state.launcherRecharge <= 0) {
                state.launcherCharges++;
                state.launcherRecharge = state.launcherCharges < LAUNCHER_MAX_CHARGES
                        ? ImplantStats.plsRecharge(tier(player, TYPE_LAUNCHER)) : 0;
            }
        }

        applyModifiers(player, state, type);
        int data = pack(player, state, type, player.level().getGameTime());
        if (player.getAttachedOrElse(ARM_DATA, 0) != data) {
            player.setAttached(ARM_DATA, data);
        }
        // Ready was cleared above when no arm is installed, so the state, including pending
        // recharge, is always dropped then.
        if (type == TYPE_NONE && !state.ready) {
            STATES.remove(player.getUUID());
        }
    }

    private static int tier(ServerPlayer player, int type) {
        return switch (type) {
            case TYPE_GORILLA -> ImplantStats.tier(player, ModItems.GORILLA_ARMS);
            case TYPE_MANTIS -> ImplantStats.tier(player, ModItems.MANTIS_BLADES);
            case TYPE_MONOWIRE -> ImplantStats.tier(player, ModItems.MONOWIRE);
            case TYPE_LAUNCHER -> ImplantStats.tier(player, ModItems.PROJECTILE_LAUNCH_SYSTEM);
            // With no arm the tier is irrelevant because every modifier is disabled.
            default -> ImplantTier.MAX;
        };
    }

    /** Attack-reach / attack-damage / attack-speed / knockback attribute bonuses for the current arm state. */
    private static void applyModifiers(ServerPlayer player, State state, int type) {
        boolean on = bonusesActive(player, state);
        long now = player.level().getGameTime();
        boolean gorilla = on && type == TYPE_GORILLA;
        boolean mantis = on && type == TYPE_MANTIS;
        boolean mono = on && type == TYPE_MONOWIRE;
        // State fields are read only when gorilla, mantis or mono is true, which implies a
        // non-null state via bonusesActive.
        boolean gorillaCharged = gorilla && state.gorillaCharge >= GORILLA_MAX_CHARGE;
        boolean monoCharged = mono && state.monoCharge >= MONO_CHARGE_TICKS;
        int t = tier(player, type);

        // Each bonus has its own id, so enabled modifiers stack additively and disabled ones are
        // switched off.
        setModifier(player, Attributes.ATTACK_DAMAGE, ID_GORILLA_DAMAGE, ImplantStats.gorillaDamage(t), gorilla);
        setModifier(player, Attributes.ATTACK_KNOCKBACK, ID_GORILLA_KNOCKBACK, GORILLA_KNOCKBACK, gorilla);
        setModifier(player, Attributes.ATTACK_DAMAGE, ID_GORILLA_CHARGED_DAMAGE, ImplantStats.gorillaChargedDamage(t), gorillaCharged);
        setModifier(player, Attributes.ATTACK_KNOCKBACK, ID_GORILLA_CHARGED_KNOCKBACK, GORILLA_CHARGED_KNOCKBACK, gorillaCharged);
        setModifier(player, Attributes.ATTACK_DAMAGE, ID_MANTIS_DAMAGE, ImplantStats.mantisDamage(t), mantis);
        setModifier(player, Attributes.ATTACK_SPEED, ID_MANTIS_SPEED, MANTIS_SPEED, mantis);
        setModifier(player, Attributes.ATTACK_DAMAGE, ID_MANTIS_LEAP_DAMAGE, ImplantStats.mantisLeapDamage(t),
                mantis && now < state.leapBonusUntil);
        setModifier(player, Attributes.ATTACK_DAMAGE, ID_MONO_DAMAGE, ImplantStats.monoDamage(t), mono);
        setModifier(player, Attributes.ENTITY_INTERACTION_RANGE, ID_MONO_RANGE, MONO_RANGE, mono);
        setModifier(player, Attributes.ATTACK_DAMAGE, ID_MONO_CHARGED_DAMAGE, ImplantStats.monoChargedDamage(t), monoCharged);
    }

    private static void setModifier(ServerPlayer player, Holder<Attribute> attribute, Identifier id,
                                    double amount, boolean enabled) {
        ImplantEffects.setModifier(player, attribute, id, amount, AttributeModifier.Operation.ADD_VALUE, enabled);
    }

    /**
     * Packs arm state into one int:
     * bit 0 = ready · bits 1-3 = arm type · bits 4+ = type-specific value (gorilla charge, mantis leap
     * cooldown percent, mono charge percent, launcher charges | recharge percent << 2).
     */
    private static int pack(ServerPlayer player, State state, int type, long now) {
        int value = switch (type) {
            case TYPE_GORILLA -> state.gorillaCharge;
            // Percent of the leap cooldown still remaining, 0 when the leap is ready.
            case TYPE_MANTIS -> state.leapReadyAt > now
                    ? (int) Math.min(100L, (state.leapReadyAt - now) * 100L
                            / ImplantStats.mantisLeapCooldown(tier(player, type)))
                    : 0;
            // 0..100 as charge percent; 40 ticks gives 50.
            case TYPE_MONOWIRE -> state.monoCharge * 100 / MONO_CHARGE_TICKS;
            // Loaded charges in the low 2 bits, recharge progress percent above them.
            case TYPE_LAUNCHER -> state.launcherCharges
                    | ((state.launcherCharges >= LAUNCHER_MAX_CHARGES ? 0
                            : Math.max(0, 100 - state.launcherRecharge * 100
                                    / ImplantStats.plsRecharge(tier(player, type)))) << 2);
            default -> 0;
        };
        // Bit 0 ready, bits 1-3 type, bits 4+ value; value is never negative.
        return (state.ready ? 1 : 0) | (type << 1) | (value << 4);
    }

    /** Client helpers — decode the packed ARM_DATA. */
    public static boolean isReady(int data) {
        return (data & 1) != 0;
    }

    public static int typeOf(int data) {
        return (data >> 1) & 0x7;
    }

    public static int value(int data) {
        return data >> 4;
    }
}
