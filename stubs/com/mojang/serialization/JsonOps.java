// Stand-in for DataFixerUpper (not the real class): only the members this mod calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override public String toString() { return "JSON"; }
}
