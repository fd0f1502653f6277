// Stand-in for DataFixerUpper (not the real class): only the members this mod calls; JSON only.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import java.util.function.Supplier;

/** Reads and writes the fields of one JSON object. */
public abstract class MapCodec<A> {
    /** Stand-in core: writes the value's fields into {@code into}. */
    public abstract void encode(A value, JsonObject into);

    /** Stand-in core: reads the value from the object's fields. */
    public abstract A decode(JsonObject from);

    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override public void encode(A a, JsonObject into) {}

            @Override public A decode(JsonObject from) { return value.get(); }
        };
    }

    public Codec<A> codec() {
        return Codec.of(value -> {
            JsonObject object = new JsonObject();
            encode(value, object);
            return object;
        }, json -> decode(json.getAsJsonObject()));
    }
}
