// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.item.enchantment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Data-driven enchantment: its description and the definition fields the mod reads. */
public record Enchantment(Component description, EnchantmentDefinition definition) {

    /** Stand-in decoder for {@code data/<ns>/enchantment/<path>.json} (description, weight, max_level). */
    public static Enchantment fromJson(ResourceLocation id, JsonObject json) {
        JsonElement d = json.get("description");
        Component description;
        if (d != null && d.isJsonObject() && d.getAsJsonObject().has("translate")) {
            description = Component.translatable(d.getAsJsonObject().get("translate").getAsString());
        } else if (d != null && d.isJsonObject() && d.getAsJsonObject().has("text")) {
            description = Component.literal(d.getAsJsonObject().get("text").getAsString());
        } else if (d != null && d.isJsonPrimitive()) {
            description = Component.literal(d.getAsString());
        } else {
            description = Component.translatable("enchantment." + id.getNamespace() + "." + id.getPath());
        }
        int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
        int maxLevel = json.has("max_level") ? json.get("max_level").getAsInt() : 1;
        return new Enchantment(description, new EnchantmentDefinition(weight, maxLevel));
    }

    /** Stand-in: the real definition also holds items, costs and slots. */
    public record EnchantmentDefinition(int weight, int maxLevel) {}
}
