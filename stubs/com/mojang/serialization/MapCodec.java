// Stand-in for DataFixerUpper's MapCodec (the host is not available here): only what the mod calls.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.function.Function;

/** One named field of a JSON object. */
public abstract class MapCodec<A> {

    public abstract void encode(A value, JsonObject into);

    public abstract A decode(JsonObject from);

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override public void encode(A value, JsonObject into) { into.add(name, codec.encode(value)); }
            @Override public A decode(JsonObject from) {
                // A missing key throws here, where DFU returns a DataResult error with this
                // message.
                if (!from.has(name)) throw new IllegalArgumentException("No key " + name + " in " + from);
                return codec.decode(from.get(name));
            }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override public void encode(Optional<A> value, JsonObject into) {
                value.ifPresent(v -> into.add(name, codec.encode(v)));
            }
            @Override public Optional<A> decode(JsonObject from) {
                return from.has(name) ? Optional.of(codec.decode(from.get(name))) : Optional.empty();
            }
        };
    }

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public void encode(B value, JsonObject into) { self.encode(from.apply(value), into); }
            @Override public B decode(JsonObject obj) { return to.apply(self.decode(obj)); }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return Codec.of(v -> {
            JsonObject obj = new JsonObject();
            self.encode(v, obj);
            return obj;
        }, j -> self.decode(j.getAsJsonObject()));
    }
}
