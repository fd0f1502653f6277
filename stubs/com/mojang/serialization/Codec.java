// Stand-in for DataFixerUpper (not the real class): only the members this mod calls; JSON only.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
    Codec<Long> LONG = of(JsonPrimitive::new, JsonElement::getAsLong);
    Codec<Float> FLOAT = of(JsonPrimitive::new, JsonElement::getAsFloat);
    Codec<Double> DOUBLE = of(JsonPrimitive::new, JsonElement::getAsDouble);
    Codec<Boolean> BOOL = of(JsonPrimitive::new, JsonElement::getAsBoolean);
    Codec<String> STRING = of(JsonPrimitive::new, json -> {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) throw new IllegalStateException("Not a string: " + json);
        return json.getAsString();
    });

    /** Stand-in core: the value as JSON. */
    JsonElement toJson(A value);

    /** Stand-in core: the value read back from JSON; throws on malformed input. */
    A fromJson(JsonElement json);

    static <A> Codec<A> of(Function<? super A, ? extends JsonElement> encoder, Function<JsonElement, ? extends A> decoder) {
        return new Codec<>() {
            @Override public JsonElement toJson(A value) { return encoder.apply(value); }

            @Override public A fromJson(JsonElement json) { return decoder.apply(json); }
        };
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        // Any ops other than JsonOps.INSTANCE throws here, unlike DataFixerUpper, whose codecs
        // decode through any DynamicOps.
        requireJson(ops);
        try {
            return DataResult.success(fromJson((JsonElement) input));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Failed to decode " + input + ": " + e.getMessage());
        }
    }

    private static void requireJson(DynamicOps<?> ops) {
        if (ops != JsonOps.INSTANCE) throw new UnsupportedOperationException("The stand-in codecs only work with JsonOps");
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(value -> toJson(from.apply(value)), json -> to.apply(fromJson(json)));
    }

    /** Keys must encode to JSON strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(map -> {
            JsonObject object = new JsonObject();
            map.forEach((k, v) -> object.add(keyCodec.toJson(k).getAsString(), valueCodec.toJson(v)));
            return object;
        }, json -> {
            Map<K, V> out = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                out.put(keyCodec.fromJson(new JsonPrimitive(e.getKey())), valueCodec.fromJson(e.getValue()));
            }
            return out;
        });
    }

    static <A> Codec<A> unit(A value) {
        return MapCodec.unit(value).codec();
    }
}
