// Stand-in for Minecraft's ServerLevel (the host is not available here): only what the mod calls.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The server's level: ticks its entities (vehicles move their passengers), sends added, changed and removed
 * entities to the clients of its players, and syncs attachments to the client.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entitiesForQueries()) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    /** An entity added here reaches the clients of the players in this level. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        // Every connected player in this level gets the entity, with no tracking range as
        // Minecraft has.
        for (ServerPlayer p : players()) if (p.connection != null) p.connection.sendEntity(entity);
        return true;
    }

    @Override
    public void onEntityRemoved(Entity entity) {
        super.onEntityRemoved(entity);
        for (ServerPlayer p : players()) if (p.connection != null) p.connection.sendRemoveEntity(entity);
    }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entitiesForQueries())) {
            T t = test.tryCast(e);
            if (t != null && !e.isRemoved() && filter.test(t)) out.add(t);
        }
        return out;
    }

    /** One game tick of this level. */
    public void tick() {
        ServerTickEvents.START_WORLD_TICK.invoker().onStartTick(this);
        gameTime++;
        for (Entity e : List.copyOf(entitiesById.values())) {
            if (e.isRemoved() || e.isPassenger()) continue;
            tickNonPassenger(e);
        }
        // Each tick every entity goes to every connected player here, where Minecraft sends only
        // the changes of entities a player tracks.
        for (ServerPlayer p : players()) {
            if (p.connection == null) continue;
            for (Entity e : List.copyOf(entitiesById.values())) p.connection.sendEntity(e);
            p.connection.sendInventory();
        }
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(this);
    }

    public void tickNonPassenger(Entity entity) {
        entity.tick();
        for (Entity passenger : entity.getPassengers()) tickPassenger(entity, passenger);
    }

    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
            passenger.stopRiding();
            return;
        }
        passenger.rideTick();
        if (passenger.getVehicle() == vehicle) vehicle.positionRider(passenger); // not one who just got off
        for (Entity p : passenger.getPassengers()) tickPassenger(passenger, p);
    }

    /**
     * This stub records the particles and ignores the spread, speed and distance. It returns the
     * number of players in the level, not those in range.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        recordParticles(particle, x, y, z, count);
        return players().size();
    }

    /**
     * The limiter flags, spread and speed are ignored. The result is only whether the player is in
     * this level, with no distance check as in Minecraft.
     */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean overrideLimiter,
                                                             boolean alwaysShow, double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        recordParticles(particle, x, y, z, count);
        return player.level() == this;
    }

    /** Writes the level: time, persistent attachments, set blocks and non-player entities, as JSON. */
    public com.google.gson.JsonObject save() {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("time", gameTime);
        json.add("fabric:attachments", net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry.writePersistent(attachmentValues()));
        com.google.gson.JsonArray blocks = new com.google.gson.JsonArray();
        setBlocks().forEach((pos, state) -> {
            com.google.gson.JsonObject b = new com.google.gson.JsonObject();
            b.add("pos", net.minecraft.core.BlockPos.CODEC.encode(pos));
            b.addProperty("block", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock())));
            com.google.gson.JsonObject props = new com.google.gson.JsonObject();
            for (var p : state.getProperties()) props.addProperty(p.getName(), propertyName(state, p));
            b.add("properties", props);
            blocks.add(b);
        });
        json.add("blocks", blocks);
        com.google.gson.JsonArray entities = new com.google.gson.JsonArray();
        for (Entity e : entitiesById.values()) {
            var id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
            if (e instanceof net.minecraft.world.entity.player.Player || e.isRemoved() || id == null) continue;
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("id", id.toString());
            e.saveWithoutId(new net.minecraft.world.level.storage.ValueOutput(o));
            entities.add(o);
        }
        json.add("entities", entities);
        return json;
    }

    private static <T extends Comparable<T>> String propertyName(net.minecraft.world.level.block.state.BlockState state,
                                                                 net.minecraft.world.level.block.state.properties.Property<T> p) {
        return p.getName(state.getValue(p));
    }

    /** Reads what {@link #save} wrote. */
    public void load(com.google.gson.JsonObject json) {
        gameTime = json.get("time").getAsLong();
        net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry.readPersistent(json.getAsJsonObject("fabric:attachments"), attachmentValues());
        for (var el : json.getAsJsonArray("blocks")) {
            com.google.gson.JsonObject b = el.getAsJsonObject();
            var block = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getValue(
                    net.minecraft.resources.Identifier.parse(b.get("block").getAsString()));
            if (block == null) continue;
            var state = block.defaultBlockState();
            for (var p : state.getProperties()) {
                var v = b.getAsJsonObject("properties").get(p.getName());
                if (v != null) state = state.setValueByName(p, v.getAsString());
            }
            setBlock(net.minecraft.core.BlockPos.CODEC.decode(b.get("pos")), state, 16);
        }
        for (var el : json.getAsJsonArray("entities")) {
            com.google.gson.JsonObject o = el.getAsJsonObject();
            var type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getValue(
                    net.minecraft.resources.Identifier.parse(o.get("id").getAsString()));
            Entity e = type == null ? null : type.create(this, net.minecraft.world.entity.EntitySpawnReason.LOAD);
            if (e == null) continue;
            e.load(new net.minecraft.world.level.storage.ValueInput(o));
            addFreshEntity(e);
        }
    }

    /** Synced attachments of a player reach the clients of the players that the predicate lets see them. */
    @Override
    public void onAttachmentChanged(AttachmentTarget target, AttachmentType<?> type) {
        // Only player targets sync here; Fabric also syncs attachments of other entities, block
        // entities, chunks and worlds.
        if (!type.isSynced() || !(target instanceof ServerPlayer player)) return;
        AttachmentSyncPredicate p = type.syncPredicate();
        for (ServerPlayer viewer : players()) {
            if (viewer.connection != null && (p == null || p.test(target, viewer))) viewer.connection.syncAttachment(player, type);
        }
    }
}
