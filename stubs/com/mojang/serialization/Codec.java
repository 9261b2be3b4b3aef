// Stand-in for DataFixerUpper's Codec (the host is not available here): only what the mod calls.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Encodes a value to gson JSON and decodes it back; decode throws IllegalArgumentException on bad input. */
public interface Codec<A> {

    JsonElement encode(A value);

    A decode(JsonElement json);

    static <A> Codec<A> of(Function<A, JsonElement> enc, Function<JsonElement, A> dec) {
        return new Codec<>() {
            @Override public JsonElement encode(A value) { return enc.apply(value); }
            @Override public A decode(JsonElement json) { return dec.apply(json); }
        };
    }

    Codec<Boolean> BOOL = of(JsonPrimitive::new, JsonElement::getAsBoolean);
    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
    Codec<Long> LONG = of(JsonPrimitive::new, JsonElement::getAsLong);
    Codec<Float> FLOAT = of(JsonPrimitive::new, JsonElement::getAsFloat);
    Codec<Double> DOUBLE = of(JsonPrimitive::new, JsonElement::getAsDouble);
    Codec<String> STRING = of(JsonPrimitive::new, JsonElement::getAsString);

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max, "Value outside of range [" + min + ":" + max + "]");
    }

    /**
     * Unlike DataFixerUpper, where validate takes a function giving a DataResult and a failed
     * check becomes an error result, this stub takes a predicate and a message and throws
     * IllegalArgumentException; like the library, it checks on encode as well as on decode.
     */
    default Codec<A> validate(java.util.function.Predicate<A> ok, String message) {
        Codec<A> self = this;
        return of(v -> {
            if (!ok.test(v)) throw new IllegalArgumentException(message + ": " + v);
            return self.encode(v);
        }, j -> {
            A v = self.decode(j);
            if (!ok.test(v)) throw new IllegalArgumentException(message + ": " + v);
            return v;
        });
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(list -> {
            JsonArray arr = new JsonArray();
            for (A a : list) arr.add(self.encode(a));
            return arr;
        }, json -> {
            List<A> out = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) out.add(self.decode(e));
            return List.copyOf(out);
        });
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return of(b -> self.encode(from.apply(b)), j -> to.apply(self.decode(j)));
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(map -> {
            JsonObject obj = new JsonObject();
            map.forEach((k, v) -> obj.add(keys.encode(k).getAsString(), values.encode(v)));
            return obj;
        }, json -> {
            Map<K, V> out = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                out.put(keys.decode(new JsonPrimitive(e.getKey())), values.decode(e.getValue()));
            }
            return out;
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<java.util.Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this).xmap(o -> o.orElse(defaultValue),
                v -> java.util.Objects.equals(v, defaultValue) ? java.util.Optional.empty() : java.util.Optional.of(v));
    }
}
