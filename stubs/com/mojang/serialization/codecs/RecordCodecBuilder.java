// Stand-in for DataFixerUpper's RecordCodecBuilder (the host is not available here): only what the mod calls.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.Function;

/** A record codec: a field codec with its getter; {@code create} joins the fields into one JSON object. */
public final class RecordCodecBuilder<O, F> {

    final MapCodec<F> field;
    final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    @SuppressWarnings("unchecked")
    static <O> Codec<O> join(RecordCodecBuilder<O, ?>[] fields, Function<Object[], O> make) {
        return Codec.of(value -> {
            JsonObject obj = new JsonObject();
            for (RecordCodecBuilder<O, ?> f : fields) ((RecordCodecBuilder<O, Object>) f).field.encode(((RecordCodecBuilder<O, Object>) f).getter.apply(value), obj);
            return obj;
        }, json -> {
            JsonObject obj = json.getAsJsonObject();
            Object[] args = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) args[i] = fields[i].field.decode(obj);
            return make.apply(args);
        });
    }

    /**
     * Offers group only for three, four, five, six and nine fields, where DataFixerUpper's
     * Instance has it for every count from one to sixteen.
     */
    public static final class Instance<O> {
        public <A1, A2, A3> P3<O, A1, A2, A3> group(RecordCodecBuilder<O, A1> f1, RecordCodecBuilder<O, A2> f2, RecordCodecBuilder<O, A3> f3) {
            return new P3<>(f1, f2, f3);
        }
        public <A1, A2, A3, A4> P4<O, A1, A2, A3, A4> group(RecordCodecBuilder<O, A1> f1, RecordCodecBuilder<O, A2> f2, RecordCodecBuilder<O, A3> f3, RecordCodecBuilder<O, A4> f4) {
            return new P4<>(f1, f2, f3, f4);
        }
        public <A1, A2, A3, A4, A5> P5<O, A1, A2, A3, A4, A5> group(RecordCodecBuilder<O, A1> f1, RecordCodecBuilder<O, A2> f2, RecordCodecBuilder<O, A3> f3, RecordCodecBuilder<O, A4> f4, RecordCodecBuilder<O, A5> f5) {
            return new P5<>(f1, f2, f3, f4, f5);
        }
        public <A1, A2, A3, A4, A5, A6> P6<O, A1, A2, A3, A4, A5, A6> group(RecordCodecBuilder<O, A1> f1, RecordCodecBuilder<O, A2> f2, RecordCodecBuilder<O, A3> f3, RecordCodecBuilder<O, A4> f4, RecordCodecBuilder<O, A5> f5, RecordCodecBuilder<O, A6> f6) {
            return new P6<>(f1, f2, f3, f4, f5, f6);
        }
        public <A1, A2, A3, A4, A5, A6, A7, A8, A9> P9<O, A1, A2, A3, A4, A5, A6, A7, A8, A9> group(RecordCodecBuilder<O, A1> f1, RecordCodecBuilder<O, A2> f2, RecordCodecBuilder<O, A3> f3, RecordCodecBuilder<O, A4> f4, RecordCodecBuilder<O, A5> f5, RecordCodecBuilder<O, A6> f6, RecordCodecBuilder<O, A7> f7, RecordCodecBuilder<O, A8> f8, RecordCodecBuilder<O, A9> f9) {
            return new P9<>(f1, f2, f3, f4, f5, f6, f7, f8, f9);
        }
    }

    public interface F3<A1, A2, A3, R> {
        R apply(A1 a1, A2 a2, A3 a3);
    }

    public static final class P3<O, A1, A2, A3> {
        private final RecordCodecBuilder<O, ?>[] fields;

        @SafeVarargs
        P3(RecordCodecBuilder<O, ?>... fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public Codec<O> apply(Instance<O> instance, F3<A1, A2, A3, O> make) {
            return join(fields, a -> make.apply((A1) a[0], (A2) a[1], (A3) a[2]));
        }
    }

    public interface F4<A1, A2, A3, A4, R> {
        R apply(A1 a1, A2 a2, A3 a3, A4 a4);
    }

    public static final class P4<O, A1, A2, A3, A4> {
        private final RecordCodecBuilder<O, ?>[] fields;

        @SafeVarargs
        P4(RecordCodecBuilder<O, ?>... fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public Codec<O> apply(Instance<O> instance, F4<A1, A2, A3, A4, O> make) {
            return join(fields, a -> make.apply((A1) a[0], (A2) a[1], (A3) a[2], (A4) a[3]));
        }
    }

    public interface F5<A1, A2, A3, A4, A5, R> {
        R apply(A1 a1, A2 a2, A3 a3, A4 a4, A5 a5);
    }

    public static final class P5<O, A1, A2, A3, A4, A5> {
        private final RecordCodecBuilder<O, ?>[] fields;

        @SafeVarargs
        P5(RecordCodecBuilder<O, ?>... fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public Codec<O> apply(Instance<O> instance, F5<A1, A2, A3, A4, A5, O> make) {
            return join(fields, a -> make.apply((A1) a[0], (A2) a[1], (A3) a[2], (A4) a[3], (A5) a[4]));
        }
    }

    public interface F6<A1, A2, A3, A4, A5, A6, R> {
        R apply(A1 a1, A2 a2, A3 a3, A4 a4, A5 a5, A6 a6);
    }

    public static final class P6<O, A1, A2, A3, A4, A5, A6> {
        private final RecordCodecBuilder<O, ?>[] fields;

        @SafeVarargs
        P6(RecordCodecBuilder<O, ?>... fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public Codec<O> apply(Instance<O> instance, F6<A1, A2, A3, A4, A5, A6, O> make) {
            return join(fields, a -> make.apply((A1) a[0], (A2) a[1], (A3) a[2], (A4) a[3], (A5) a[4], (A6) a[5]));
        }
    }

    public interface F9<A1, A2, A3, A4, A5, A6, A7, A8, A9, R> {
        R apply(A1 a1, A2 a2, A3 a3, A4 a4, A5 a5, A6 a6, A7 a7, A8 a8, A9 a9);
    }

    public static final class P9<O, A1, A2, A3, A4, A5, A6, A7, A8, A9> {
        private final RecordCodecBuilder<O, ?>[] fields;

        @SafeVarargs
        P9(RecordCodecBuilder<O, ?>... fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public Codec<O> apply(Instance<O> instance, F9<A1, A2, A3, A4, A5, A6, A7, A8, A9, O> make) {
            return join(fields, a -> make.apply((A1) a[0], (A2) a[1], (A3) a[2], (A4) a[3], (A5) a[4], (A6) a[5], (A7) a[6], (A8) a[7], (A9) a[8]));
        }
    }

}
