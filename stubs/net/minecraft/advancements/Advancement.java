// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.advancements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;

/** Stand-in: the display title, the criterion names and whether completion is announced. */
public record Advancement(Optional<Component> title, List<String> criteria, boolean announceChat) {
    /** Stand-in decoder for {@code data/<ns>/advancement/<path>.json}. */
    public static Advancement fromJson(JsonObject json) {
        Optional<Component> title = Optional.empty();
        boolean announce = false;
        if (json.has("display")) {
            JsonObject display = json.getAsJsonObject("display");
            JsonElement t = display.get("title");
            if (t != null && t.isJsonObject() && t.getAsJsonObject().has("translate")) {
                // Only the translate key is kept here; arguments and styling in the title are
                // dropped, where the real component codec decodes them too.
                title = Optional.of(Component.translatable(t.getAsJsonObject().get("translate").getAsString()));
            } else if (t != null && t.isJsonObject() && t.getAsJsonObject().has("text")) {
                title = Optional.of(Component.literal(t.getAsJsonObject().get("text").getAsString()));
            } else if (t != null && t.isJsonPrimitive()) {
                title = Optional.of(Component.literal(t.getAsString()));
            }
            announce = !display.has("announce_to_chat") || display.get("announce_to_chat").getAsBoolean();
        }
        List<String> criteria = new ArrayList<>();
        if (json.has("criteria")) criteria.addAll(json.getAsJsonObject("criteria").keySet());
        return new Advancement(title, List.copyOf(criteria), announce);
    }
}
