/*
 * Slows mobs and projectiles near players whose time-dilation implants are active, by making them
 * skip ticks. At the end of each server tick the registered handler ticks every player's implants,
 * picks at most one slow mode per player, syncs that mode and the camo flag to clients, and
 * rebuilds a shared array of slow sources. shouldSkipTick, called per entity, reads that array to
 * decide whether the entity runs this tick, while onSkippedTick keeps invulnerability frames
 * counting down on ticks that are skipped. Projectiles owned by a player take their factor from
 * PvpSlow instead of the source array.
 */
package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.Cyberware;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Замедление времени: мобы и снаряды вокруг игрока пропускают тики;
 * для PvP см. {@link PvpSlow}.
 */
public final class TimeSlow {

    /**
     * Values stored in the MODE attachment; MODE_NONE also doubles as the default when a player
     * has no attachment yet.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_REFLEX = 1;
    public static final int MODE_SANDEVISTAN = 2;
    public static final int MODE_KERENZIKOV = 3;

    /**
     * Fraction of game ticks a slowed entity still runs: at 0.15 an entity near a Sandevistan user
     * runs about 15 of every 100 ticks.
     */
    public static final float SANDEVISTAN_SPEED = 0.15F;
    public static final float REFLEX_SPEED = 0.40F;
    public static final float KERENZIKOV_SPEED = 0.40F;

    /**
     * Synced to every client, not only the owning player, so each player's slow mode is visible to
     * all.
     */
    public static final AttachmentType<Integer> MODE = AttachmentRegistry.create(
            Cyberware.id("time_mode"),
            builder -> builder.syncWith(ByteBufCodecs.INT, AttachmentSyncPredicate.all()));
    public static final AttachmentType<Boolean> CAMO_ACTIVE = AttachmentRegistry.create(
            Cyberware.id("camo_active"),
            builder -> builder.syncWith(ByteBufCodecs.BOOL, AttachmentSyncPredicate.all()));

    /**
     * Snapshot of one slowing player taken at the end of a server tick: dimension, position and
     * that mode's speed.
     */
    private record Source(ResourceKey<Level> dimension, double x, double y, double z, float speed) {
    }

    /**
     * Always replaced by a new array and never changed in place; volatile publishes each new
     * array, and readers copy the reference once before looping.
     */
    private static volatile Source[] sources = new Source[0];

    /** Радиус, в котором мобы/снаряды замедляются вокруг источника (в блоках). */
    public static final double SLOW_RADIUS = 48.0;

    private TimeSlow() {
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            List<Source> active = new ArrayList<>();
            int serverTick = server.getTickCount();
            // Each implant is ticked before its isActive check below, so the mode recorded here
            // reflects this tick's implant state.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                Sandevistan.tick(player);
                ReflexRegulator.tick(player);
                Kerenzikov.tick(player);
                OpticalCamo.tick(player);
                ArmImplants.tick(player);
                ImplantEffects.tick(player, serverTick);
                Cyberdeck.tick(player);
                AbilityHud.update(player);
                int mode = MODE_NONE;
                // The else-if chain gives each player at most one source; with several implants
                // active, Sandevistan wins over the reflex regulator, which wins over Kerenzikov.
                if (Sandevistan.isActive(player)) {
                    mode = MODE_SANDEVISTAN;
                    active.add(sourceOf(player, SANDEVISTAN_SPEED));
                } else if (ReflexRegulator.isActive(player)) {
                    mode = MODE_REFLEX;
                    active.add(sourceOf(player, REFLEX_SPEED));
                } else if (Kerenzikov.isActive(player)) {
                    mode = MODE_KERENZIKOV;
                    active.add(sourceOf(player, KERENZIKOV_SPEED));
                }
                // Written only on change so the synced value is not set again every tick.
                if (player.getAttachedOrElse(MODE, MODE_NONE) != mode) {
                    player.setAttached(MODE, mode);
                }
                // Оптический камуфляж: синхронизируем флаг только при изменении.
                boolean camo = OpticalCamo.isActive(player);
                if (player.getAttachedOrElse(CAMO_ACTIVE, false) != camo) {
                    player.setAttached(CAMO_ACTIVE, camo);
                }
                // Сандевистан: искры вокруг игрока каждые 2 тика.
                if (mode == MODE_SANDEVISTAN && serverTick % 2 == 0) {
                    Fx.burst(player, ParticleTypes.ELECTRIC_SPARK, 2, 0.4, 0.8, 0.05);
                }
            }
            // Published after all players are processed; until the next end of tick, entities are
            // slowed against these positions, and an empty list turns slowing off entirely.
            sources = active.toArray(new Source[0]);
            // Runs after the source array is rebuilt, with the same player list.
            PvpSlow.update(server.getPlayerList().getPlayers());
        });
    }

    /**
     * Поле {@code invulnerableTime}, через которое уменьшается неуязвимость при пропущенных тиках.
     */
    private static final Field INVULNERABLE_TIME = findField(LivingEntity.class, "invulnerableTime");

    /**
     * Walks from start up through superclasses; a missing field moves on to the parent, while a
     * RuntimeException (such as setAccessible being refused) stops the search at once. Either
     * failure logs a warning and returns null.
     */
    private static Field findField(Class<?> start, String name) {
        for (Class<?> c = start; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // ищем у суперкласса
            } catch (RuntimeException e) {
                Cyberware.LOGGER.warn("Нет доступа к полю {}: {}", name, e.toString());
                return null;
            }
        }
        Cyberware.LOGGER.warn("Поле {} не найдено, кадры защиты при замедлении времени работают по-ванильному", name);
        return null;
    }

    /**
     * При пропущенном тике живой сущности всё равно уменьшаем invulnerableTime,
     * чтобы кадры неуязвимости шли в обычном темпе.
     */
    public static void onSkippedTick(Entity entity) {
        // A null field means the lookup failed, so skipped ticks leave invulnerability frames
        // untouched.
        if (INVULNERABLE_TIME == null || !(entity instanceof LivingEntity)) {
            return;
        }
        try {
            int time = INVULNERABLE_TIME.getInt(entity);
            // Only counts down from a positive value, so the field never goes below zero.
            if (time > 0) {
                INVULNERABLE_TIME.setInt(entity, time - 1);
            }
        } catch (IllegalAccessException | RuntimeException ignored) {
        }
    }

    /** Множитель скорости по текущему режиму игрока: 1.0 = норма, иначе замедление. */
    public static float speedOf(ServerPlayer player) {
        // Reads the synced MODE, so the result follows the mode set at the last end of tick.
        return switch (player.getAttachedOrElse(MODE, MODE_NONE)) {
            case MODE_SANDEVISTAN -> SANDEVISTAN_SPEED;
            case MODE_KERENZIKOV, MODE_REFLEX -> KERENZIKOV_SPEED; // совпадают по значению
            default -> 1.0F;
        };
    }

    private static Source sourceOf(ServerPlayer player, float speed) {
        return new Source(player.level().dimension(), player.getX(), player.getY(), player.getZ(), speed);
    }

    /** Сбрасывает все источники замедления. */
    public static void clearAll() {
        sources = new Source[0];
    }

    /**
     * Returns the slowest speed among sources in the same dimension within SLOW_RADIUS, or 1.0 if
     * none reaches the entity. Example: a 0.40 source 10 blocks away and a 0.15 source 60 blocks
     * away give 0.40, since 60² = 3600 exceeds 48² = 2304.
     */
    private static float speedFor(Entity entity) {
        Source[] list = sources;
        if (list.length == 0) {
            return 1.0F;
        }
        float speed = 1.0F;
        ResourceKey<Level> dim = entity.level().dimension();
        // Comparing squared distances avoids a square root per source.
        double radiusSq = SLOW_RADIUS * SLOW_RADIUS;
        for (Source source : list) {
            // A source no slower than the best found so far cannot change the result, so its
            // distance is not checked.
            if (source.speed() >= speed || !source.dimension().equals(dim)) {
                continue;
            }
            double dx = entity.getX() - source.x();
            double dy = entity.getY() - source.y();
            double dz = entity.getZ() - source.z();
            if (dx * dx + dy * dy + dz * dz <= radiusSq) {
                speed = source.speed();
            }
        }
        return speed;
    }

    /** Должен ли тик сущности быть пропущен в этом игровом тике. */
    public static boolean shouldSkipTick(Entity entity) {
        if (sources.length == 0) {
            return false;
        }
        // Игроков не замедляем.
        if (entity instanceof Player) {
            return false;
        }
        float speed;
        // Player-owned projectiles ignore nearby sources and use the owner's PvpSlow factor.
        if (entity instanceof Projectile projectile && projectile.getOwner() instanceof Player owner) {
            // Снаряд игрока: скорость берётся из PvpSlow для владельца.
            speed = PvpSlow.factor(owner);
        } else {
            speed = speedFor(entity);
        }
        if (speed >= 1.0F) {
            return false;
        }
        // Кто-то из игроков едет на этой сущности — её не замедляем.
        for (Entity passenger : entity.getPassengers()) {
            if (passenger instanceof Player) {
                return false;
            }
        }
        // Сущность тикает в доле speed игровых тиков; фаза берётся из id,
        // чтобы разные сущности не тикали синхронно.
        long t = entity.level().getGameTime();
        // Multiplying the id by a fixed fraction and keeping the remainder spreads phases over 0
        // to 1, so consecutive ids get different phases.
        double phase = (entity.getId() * 0.6180339887) % 1.0;
        // The entity runs when the count floor(t·speed + phase) steps up. With speed 0.4 and phase
        // 0, ticks t = 0..4 give steps only at t = 2 and t = 4, so it runs 2 of every 5 ticks.
        boolean runsThisTick = Math.floor((t + 1) * speed + phase) > Math.floor(t * speed + phase);
        return !runsThisTick;
    }
}
