/*
 * Keeps the Dog's taunt lines for each category, rebuilt on every datapack reload and read through
 * static lookups. On reload, apply parses each JSON file under the directory and skips files whose
 * path names no category. It merges the remaining files' strings per category in sorted id order,
 * and only then swaps the result into LINES. lines and pick read that shared static map, falling
 * back to the built-in key lists when a category has nothing loaded, so they also work before any
 * reload has run.
 */
package it.altedor.dog.taunt;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import it.altedor.dog.Dog;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * The Dog's taunt pools, one per {@link Category}.
 *
 * <p>Lines come from the datapack directory {@code data/<ns>/dog_taunts/},
 * one JSON file per {@link Category}:
 *
 * <pre>{@code
 * { "replace": false, "values": [ "dog.taunt.t1.worm", "Custom line!" ] }
 * }</pre>
 *
 * {@code replace} discards earlier sources of the same category.
 */
public class TauntLibrary extends SimpleJsonResourceReloadListener {

    /**
     * Directory under data/<ns>/ that the parent listener scans; each file's id path is its file
     * name without the .json extension.
     */
    private static final String DIRECTORY = "dog_taunts";

    public enum Category {
        TIER1("tier1"),
        TIER2("tier2"),
        TIER3("tier3"),
        DEATH("death");

        private final String fileName;

        Category(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Linear scan over the constants; returns null for any unknown name, which apply treats as
         * a file to skip with a warning.
         */
        static Category byFileName(String name) {
            for (Category category : values()) {
                if (category.fileName.equals(name)) {
                    return category;
                }
            }
            return null;
        }
    }

    /**
     * Loaded lines, replaced wholesale by apply; a category may be absent or hold an empty list,
     * and in both cases lines() uses FALLBACK instead.
     */
    private static final Map<Category, List<String>> LINES = new EnumMap<>(Category.class);
    private static final Map<Category, List<String>> FALLBACK = new EnumMap<>(Category.class);

    static {
        // Every category gets a non-empty fallback, so lines never returns null and pick never
        // calls nextInt with zero.
        FALLBACK.put(Category.TIER1, List.of(
                "dog.taunt.t1.worm", "dog.taunt.t1.food", "dog.taunt.t1.snack", "dog.taunt.t1.swing"));
        FALLBACK.put(Category.TIER2, List.of(
                "dog.taunt.t2.last", "dog.taunt.t2.tired", "dog.taunt.t2.others",
                "dog.taunt.t2.giveup", "dog.taunt.t2.staydead", "dog.taunt.t2.stop"));
        FALLBACK.put(Category.TIER3, List.of(
                "dog.taunt.t3.end", "dog.taunt.t3.ridiculous", "dog.taunt.t3.how",
                "dog.taunt.t3.fool", "dog.taunt.t3.whydie", "dog.taunt.t3.comeback",
                "dog.taunt.t3.notfood", "dog.taunt.t3.staydown"));
        FALLBACK.put(Category.DEATH, List.of(
                "dog.death.taunt.slop", "dog.death.taunt.delicious", "dog.death.taunt.staydead",
                "dog.death.taunt.weak", "dog.death.taunt.pathetic"));
    }

    public TauntLibrary() {
        super(new Gson(), DIRECTORY);
    }

    /** Current lines for a category, or the built-in fallback when no datapack defines any. */
    public static List<String> lines(Category category) {
        List<String> loaded = LINES.get(category);
        return loaded != null && !loaded.isEmpty() ? loaded : FALLBACK.get(category);
    }

    public static String pick(Category category, RandomSource random) {
        List<String> pool = lines(category);
        // Uniform choice over the current pool; with the four tier1 fallback keys, nextInt(4)
        // yields an index from 0 to 3.
        return pool.get(random.nextInt(pool.size()));
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<Category, List<String>> gathered = new EnumMap<>(Category.class);
        // Copying into a TreeMap fixes the merge order by id, so replace behaves the same on every
        // reload; for example, a:tier1 with ["x"] followed by b:tier1 with replace true and ["y"]
        // leaves only ["y"].
        for (Map.Entry<ResourceLocation, JsonElement> entry : new TreeMap<>(files).entrySet()) {
            ResourceLocation id = entry.getKey();
            Category category = Category.byFileName(id.getPath());
            if (category == null) {
                Dog.LOGGER.warn("[DoG] ignoring taunt file {}: name must be one of tier1, tier2, tier3, death", id);
                continue;
            }
            try {
                JsonObject json = GsonHelper.convertToJsonObject(entry.getValue(), "taunts");
                // replace drops whatever earlier files gathered for this category before this
                // file's values are added.
                if (GsonHelper.getAsBoolean(json, "replace", false)) {
                    gathered.remove(category);
                }
                List<String> into = gathered.computeIfAbsent(category, c -> new ArrayList<>());
                // A missing or non-array values field throws and is caught below; lines this file
                // added before a failure stay in the pool.
                for (JsonElement value : GsonHelper.getAsJsonArray(json, "values")) {
                    if (value instanceof JsonPrimitive primitive && primitive.isString()) {
                        String line = primitive.getAsString();
                        // Blank strings are dropped silently, unlike non-string entries, which are
                        // logged.
                        if (!line.isBlank()) {
                            into.add(line);
                        }
                    } else {
                        Dog.LOGGER.warn("[DoG] taunt file {} has a non-string entry; skipping it", id);
                    }
                }
            } catch (RuntimeException e) {
                Dog.LOGGER.error("[DoG] could not read taunt file {}: {}", id, e.toString());
            }
        }
        // LINES is rebuilt only after all files are parsed; categories with no usable file end up
        // absent and fall back to the built-in lines.
        LINES.clear();
        LINES.putAll(gathered);
        Dog.LOGGER.debug("[DoG] loaded taunts {}",
                gathered.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue().size()).toList());
    }
}
