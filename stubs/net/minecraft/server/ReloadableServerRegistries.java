// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    /** Loot tables read from {@code data/<ns>/loot_table/<path>.json}, parsed on first use. */
    public static class Holder {
        private Map<ResourceLocation, com.google.gson.JsonElement> json;
        private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            if (json == null) json = RegistryDataLoader.readJson("data", "loot_table");
            return tables.computeIfAbsent(key.location(), id -> {
                com.google.gson.JsonElement e = json.get(id);
                if (e == null) return LootTable.EMPTY;
                try {
                    return LootTable.fromJson(e.getAsJsonObject());
                } catch (RuntimeException ex) {
                    System.err.println("Couldn't parse loot table " + id + ": " + ex);
                    return LootTable.EMPTY;
                }
            });
        }

        /** Stand-in: forget the tables so the next use reads the JSON again (/reload). */
        public void reload() {
            json = null;
            tables.clear();
        }
    }
}
