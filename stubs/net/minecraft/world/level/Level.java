// Stand-in for Minecraft's Level (the host is not available here): only what the mod calls.
package net.minecraft.world.level;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * A level: its entities (found by id, UUID, class and box), block states by position (a flat
 * world: stone below y = 0 unless set otherwise), block entities, game time, and the sounds and
 * particles played in it (kept so callers can read them back).
 */
public abstract class Level implements LevelReader, ScheduledTickAccess, AttachmentTarget {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    private static final int MAX_KEPT = 512;

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    protected final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    protected final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    protected long gameTime;
    public final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    public final List<SentParticles> sentParticles = new ArrayList<>();
    public final List<ExplosionRecord> explosions = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public net.minecraft.server.@Nullable MinecraftServer getServer() {
        return null;
    }

    // === entities === //

    /** The entities that queries search. */
    protected Collection<Entity> entitiesForQueries() {
        return entitiesById.values();
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        entity.setLevel(this);
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    /** Called by {@link Entity#remove}. */
    public void onEntityRemoved(Entity entity) {
        if (entitiesById.get(entity.getId()) == entity) entitiesById.remove(entity.getId());
        if (entitiesByUuid.get(entity.getUUID()) == entity) entitiesByUuid.remove(entity.getUUID());
    }

    public @Nullable Entity getEntity(int id) {
        for (Entity e : entitiesForQueries()) if (e.getId() == id) return e;
        return null;
    }

    public @Nullable Entity getEntity(UUID uuid) {
        for (Entity e : entitiesForQueries()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entitiesForQueries());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) {
        return getEntitiesOfClass(cls, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entitiesForQueries())) {
            if (!e.isRemoved() && cls.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(cls.cast(e))) {
                out.add(cls.cast(e));
            }
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : List.copyOf(entitiesForQueries())) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entitiesForQueries()) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    public @Nullable Player getNearestPlayer(Entity from, double maxDistance) {
        return getNearestPlayer(from.getX(), from.getY(), from.getZ(), maxDistance, p -> p != from);
    }

    public @Nullable Player getNearestPlayer(double x, double y, double z, double maxDistance, Predicate<Entity> filter) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : players()) {
            // Spectators are skipped whatever the filter says; Minecraft's overload with a
            // predicate leaves that to the predicate.
            if (p.isSpectator() || !filter.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && d < bestD) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
        // Handled at once on the same entity; in Minecraft a server level sends the event to
        // clients, and only they handle it.
        entity.handleEntityEvent(event);
    }

    // === blocks === //

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        if (s != null) return s;
        return pos.getY() < 0 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /** Sets the block; neighbours then update their shape (unless flag 16 is given), as in the game. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        blocks.put(pos, state);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(pos);
            if (state.getBlock() instanceof EntityBlock eb) {
                BlockEntity be = eb.newBlockEntity(pos, state);
                if (be != null) {
                    be.setLevel(this);
                    blockEntities.put(pos, be);
                }
            }
        }
        // Only flag 16 is read: neighbours get shape updates, but there are no neighbour-changed
        // calls (flag 1 in Minecraft) and nothing goes to clients.
        if ((flags & 16) == 0 && recursionLeft > 0) {
            for (Direction d : Direction.values()) {
                BlockPos np = pos.relative(d);
                BlockState ns = getBlockState(np);
                BlockState updated = ns.updateShape(this, this, np, d.getOpposite(), pos, state, random);
                if (updated != ns) setBlock(np, updated, flags & ~32, recursionLeft - 1);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always sets air with flags 3 and ignores isMoving; Minecraft puts the block's fluid back
        // (water stays where a waterlogged block was) and adds flag 64 when moving.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** The block states set in this level (the flat ground excluded). */
    public Map<BlockPos, BlockState> setBlocks() {
        return java.util.Collections.unmodifiableMap(blocks);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** The collision shapes (world coordinates) of the blocks touching the box. */
    public List<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        CollisionContext ctx = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX - 1e-7, box.minY - 1e-7, box.minZ - 1e-7),
                BlockPos.containing(box.maxX + 1e-7, box.maxY + 1e-7, box.maxZ + 1e-7))) {
            BlockState s = getBlockState(p);
            if (s.isAir()) continue;
            VoxelShape shape = s.getCollisionShape(this, p, ctx);
            if (!shape.isEmpty()) out.add(shape.move(p.getX(), p.getY(), p.getZ()));
        }
        return out;
    }

    public List<VoxelShape> getEntityCollisions(@Nullable Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        for (Entity e : List.copyOf(entitiesForQueries())) {
            if (e == entity || e.isRemoved() || !e.getBoundingBox().intersects(box)) continue;
            if (entity != null && (e.hasPassenger(entity) || entity.hasPassenger(e))) continue;
            if (e.canBeCollidedWith(entity)) out.add(net.minecraft.world.phys.shapes.Shapes.create(e.getBoundingBox()));
        }
        return out;
    }

    public boolean noCollision(@Nullable Entity entity, AABB box) {
        for (VoxelShape s : getBlockCollisions(entity, box)) for (AABB b : s.toAabbs()) if (b.intersects(box)) return false;
        for (VoxelShape s : getEntityCollisions(entity, box)) for (AABB b : s.toAabbs()) if (b.intersects(box)) return false;
        return true;
    }

    public boolean noBlockCollision(@Nullable Entity entity, AABB box) {
        for (VoxelShape s : getBlockCollisions(entity, box)) for (AABB b : s.toAabbs()) if (b.intersects(box)) return false;
        return true;
    }

    /** The first block the segment hits (by collision shape), or a miss at its end. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        Vec3 d = to.subtract(from);
        double len = d.length();
        // The segment is sampled every 0.1 blocks (a 10-block ray gives 100 steps), so a block it
        // crosses for a shorter stretch, such as at a corner, can be passed over, unlike
        // Minecraft's exact block walk.
        int steps = Math.max(1, (int) Math.ceil(len / 0.1));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(d.scale((double) i / steps));
            BlockPos bp = BlockPos.containing(p);
            if (bp.equals(last)) continue;
            last = bp;
            BlockState s = getBlockState(bp);
            if (s.isAir()) continue;
            for (AABB b : s.getCollisionShape(this, bp, CollisionContext.empty()).toAabbs()) {
                Optional<Vec3> hit = b.move(bp.getX(), bp.getY(), bp.getZ()).clip(from, to);
                if (hit.isPresent()) {
                    Vec3 h = hit.get();
                    // The face is the one against the ray's main direction, not the side the point
                    // lies on: a ray going mostly +x gives WEST even where it hits a block's top,
                    // unlike Minecraft.
                    Direction face = Direction.getApproximateNearest(d.x, d.y, d.z).getOpposite();
                    return new BlockHitResult(h, face, bp, false);
                }
            }
        }
        Direction face = Direction.getApproximateNearest(d.x, d.y, d.z).getOpposite();
        return BlockHitResult.miss(to, face, BlockPos.containing(to));
    }

    // === sounds, particles, explosions === //

    public record PlayedSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound,
                              SoundSource source, float volume, float pitch) {
    }

    public record SentParticles(ParticleOptions particle, double x, double y, double z, int count) {
    }

    public record ExplosionRecord(@Nullable Entity source, Vec3 center, float radius, List<Entity> hurt) {
    }

    private static <T> void keep(List<T> list, T value) {
        list.add(value);
        if (list.size() > MAX_KEPT) list.remove(0);
    }

    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        keep(playedSounds, new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    /** A sound only this side hears; a server level has no one listening. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // The velocity is dropped and the call is recorded on either side; in Minecraft only a
        // client level shows particles.
        keep(sentParticles, new SentParticles(particle, x, y, z, 1));
    }

    protected void recordParticles(ParticleOptions particle, double x, double y, double z, int count) {
        keep(sentParticles, new SentParticles(particle, x, y, z, count));
    }

    public enum ExplosionInteraction {
        NONE, BLOCK
    }

    /**
     * An explosion: entities within twice the radius that the calculator accepts are hurt by its
     * amount and pushed away; blocks stay (the mod's explosions never break blocks).
     */
    public void explode(@Nullable Entity source, @Nullable DamageSource damageSource,
                        @Nullable ExplosionDamageCalculator calculator, double x, double y, double z, float radius,
                        boolean fire, ExplosionInteraction interaction) {
        // fire and interaction are never read, so no fire is placed whatever they say.
        Vec3 center = new Vec3(x, y, z);
        DamageSource ds = damageSource != null ? damageSource : damageSources.explosion(source, source);
        ExplosionDamageCalculator calc = calculator != null ? calculator : new ExplosionDamageCalculator();
        Explosion explosion = new Explosion() {
            @Override public Vec3 center() { return center; }
            @Override public float radius() { return radius; }
        };
        List<Entity> hurt = new ArrayList<>();
        double reach = radius * 2.0;
        for (Entity e : getEntities(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach))) {
            double dist = Math.sqrt(e.distanceToSqr(center)) / reach;
            if (dist > 1.0 || !calc.shouldDamageEntity(explosion, e)) continue;
            // Exposure is always 1, so blocks between the centre and an entity give no cover as
            // Minecraft's ray tracing would; radius 3 with an entity 3 away gives dist 0.5 and
            // 0.375 × 7 × 6 + 1 = 16.75 damage.
            float amount = calc.getEntityDamageAmount(explosion, e, 1.0F);
            if (this instanceof net.minecraft.server.level.ServerLevel server && e.hurtServer(server, ds, amount)) hurt.add(e);
            Vec3 push = e.position().subtract(center).normalize().scale((1.0 - dist) * calc.getKnockbackMultiplier(e));
            // Only living entities are pushed, where Minecraft also pushes other entities such as
            // dropped items.
            if (e instanceof LivingEntity) e.setDeltaMovement(e.getDeltaMovement().add(push));
        }
        keep(explosions, new ExplosionRecord(source, center, radius, hurt));
    }

    // === attachments === //

    @Override
    public Map<AttachmentType<?>, Object> attachmentValues() {
        return attachments;
    }

    /** Sync hook for attachments on entities of this level; the server level sends them to clients. */
    public void onAttachmentChanged(AttachmentTarget target, AttachmentType<?> type) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.identifier() + "]";
    }
}
