// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceLocation;

/** The advancements read from {@code data/<ns>/advancement/} on the classpath. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() {
        reload();
    }

    /** Stand-in: (re)reads the JSON. */
    public void reload() {
        advancements.clear();
        RegistryDataLoader.readJson("data", "advancement").forEach((id, json) -> {
            try {
                advancements.put(id, new AdvancementHolder(id, Advancement.fromJson(json.getAsJsonObject())));
            } catch (RuntimeException e) {
                System.err.println("Parsing error loading custom advancement " + id + ": " + e);
            }
        });
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }
}
