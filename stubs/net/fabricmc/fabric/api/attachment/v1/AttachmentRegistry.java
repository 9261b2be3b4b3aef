// Stand-in for Fabric API's AttachmentRegistry (the host is not available here): only what the mod calls.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class AttachmentRegistry {
    private static final Map<Identifier, AttachmentType<?>> TYPES = new LinkedHashMap<>();

    private AttachmentRegistry() {
    }

    public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> setup) {
        Builder<A> b = new Builder<>();
        setup.accept(b);
        AttachmentType<A> type = new AttachmentType<>(id, b.codec, b.copyOnDeath, b.syncCodec, b.syncPredicate);
        if (TYPES.putIfAbsent(id, type) != null) throw new IllegalArgumentException("Attachment " + id + " registered twice");
        return type;
    }

    public static Collection<AttachmentType<?>> all() {
        return Collections.unmodifiableCollection(TYPES.values());
    }

    /** The persistent values among {@code values}, each through its codec, by attachment id. */
    @SuppressWarnings("unchecked")
    public static com.google.gson.JsonObject writePersistent(Map<AttachmentType<?>, Object> values) {
        // Writes gson JSON keyed by the attachment id string, while Fabric keeps persistent
        // attachments in the target's NBT through each codec.
        com.google.gson.JsonObject out = new com.google.gson.JsonObject();
        for (Map.Entry<AttachmentType<?>, Object> e : values.entrySet()) {
            Codec<Object> codec = (Codec<Object>) e.getKey().persistenceCodec();
            if (codec != null) out.add(e.getKey().identifier().toString(), codec.encode(e.getValue()));
        }
        return out;
    }

    /** Reads what {@link #writePersistent} wrote into {@code values}. */
    public static void readPersistent(com.google.gson.JsonObject json, Map<AttachmentType<?>, Object> values) {
        for (Map.Entry<String, com.google.gson.JsonElement> e : json.entrySet()) {
            AttachmentType<?> type = TYPES.get(Identifier.parse(e.getKey()));
            if (type != null && type.persistenceCodec() != null) values.put(type, type.persistenceCodec().decode(e.getValue()));
        }
    }

    public static final class Builder<A> {
        Codec<A> codec;
        boolean copyOnDeath;
        StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
        AttachmentSyncPredicate syncPredicate;

        public Builder<A> persistent(Codec<A> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<A> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public Builder<A> syncWith(StreamCodec<? super RegistryFriendlyByteBuf, A> codec, AttachmentSyncPredicate predicate) {
            this.syncCodec = codec;
            this.syncPredicate = predicate;
            return this;
        }
    }
}
