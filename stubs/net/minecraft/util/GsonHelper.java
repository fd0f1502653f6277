// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {}

    public static JsonObject convertToJsonObject(JsonElement e, String name) {
        if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        // Error messages print the element itself, while Minecraft's name only its JSON type.
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + e);
    }

    public static JsonArray convertToJsonArray(JsonElement e, String name) {
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonArray, was " + e);
    }

    private static JsonElement member(JsonObject json, String key) {
        if (!json.has(key)) throw new JsonSyntaxException("Missing " + key);
        return json.get(key);
    }

    private static com.google.gson.JsonPrimitive primitive(JsonElement e, String key, boolean number) {
        if (e != null && e.isJsonPrimitive() && (!number || e.getAsJsonPrimitive().isNumber())) {
            return e.getAsJsonPrimitive();
        }
        throw new JsonSyntaxException("Expected " + key + " to be a " + (number ? "number" : "value") + ", was " + e);
    }

    public static JsonObject getAsJsonObject(JsonObject json, String key) {
        return convertToJsonObject(member(json, key), key);
    }

    public static JsonArray getAsJsonArray(JsonObject json, String key) {
        return convertToJsonArray(member(json, key), key);
    }

    public static String getAsString(JsonObject json, String key) {
        JsonElement e = member(json, key);
        if (e.isJsonPrimitive()) return e.getAsString();
        throw new JsonSyntaxException("Expected " + key + " to be a string, was " + e);
    }

    public static String getAsString(JsonObject json, String key, String fallback) {
        return json.has(key) ? getAsString(json, key) : fallback;
    }

    public static boolean getAsBoolean(JsonObject json, String key, boolean fallback) {
        if (!json.has(key)) return fallback;
        JsonElement e = json.get(key);
        // Only a JSON boolean is accepted here, while Minecraft's accepts any primitive and lets
        // Gson turn a string such as "true" into a boolean, so such data throws here but not
        // there.
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        throw new JsonSyntaxException("Expected " + key + " to be a Boolean, was " + e);
    }

    public static int getAsInt(JsonObject json, String key, int fallback) {
        return json.has(key) ? primitive(json.get(key), key, true).getAsInt() : fallback;
    }

    public static float getAsFloat(JsonObject json, String key, float fallback) {
        return json.has(key) ? primitive(json.get(key), key, true).getAsFloat() : fallback;
    }

    public static double getAsDouble(JsonObject json, String key, double fallback) {
        return json.has(key) ? primitive(json.get(key), key, true).getAsDouble() : fallback;
    }
}
