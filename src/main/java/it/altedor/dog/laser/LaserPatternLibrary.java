package it.altedor.dog.laser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import it.altedor.dog.Dog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Loads every {@code dog_laser_patterns} JSON pattern definition and serves
 * weighted selection over them.
 *
 * <p>Selection is a weighted roll over the patterns eligible for the current
 * phase and health fraction. A pattern passed as {@code avoid} is excluded
 * unless nothing else is eligible.
 */
public class LaserPatternLibrary extends SimpleJsonResourceReloadListener {

    private static final String DIRECTORY = "dog_laser_patterns";
    private static final Gson GSON = new Gson();

    /** Deterministic iteration order (ResourceLocation-sorted map). */
    private static final Map<ResourceLocation, LaserPatternSpec> PATTERNS = new TreeMap<>();
    private static final List<LaserPatternSpec> ORDERED = new ArrayList<>();

    public LaserPatternLibrary() {
        super(GSON, DIRECTORY);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                         ProfilerFiller profiler) {
        // PATTERNS is cleared first so that patterns from deleted files do not survive a reload. A
        // file that fails to parse is logged and skipped without affecting the others.
        PATTERNS.clear();
        for (var entry : files.entrySet()) {
            try {
                LaserPatternSpec spec = LaserPatternSpec.parse(
                    GsonHelper.convertToJsonObject(entry.getValue(), "pattern"));
                PATTERNS.put(entry.getKey(), spec);
            } catch (Exception e) {
                Dog.LOGGER.error("Skipping laser pattern {}: {}", entry.getKey(), e.getMessage());
            }
        }
        // ORDERED is rebuilt from the TreeMap, so selection walks patterns in id order. Given the
        // same random state, the result is the same pick.
        ORDERED.clear();
        ORDERED.addAll(PATTERNS.values());
        Dog.LOGGER.info("Loaded {} laser pattern(s): {}", ORDERED.size(), PATTERNS.keySet());
    }

    public static int count() {
        return ORDERED.size();
    }

    /**
     * Weighted random pick of an eligible pattern. If {@code avoid} is the
     * only eligible pattern it is still allowed; otherwise it is excluded.
     */
    @Nullable
    public static LaserPatternSpec pick(RandomSource random, boolean phaseTwo,
                                        float healthFraction, @Nullable LaserPatternSpec avoid) {
        LaserPatternSpec chosen = weightedPick(random, phaseTwo, healthFraction, avoid);
        if (chosen != null) {
            return chosen;
        }
        // Everything eligible was excluded: allow repeat.
        return weightedPick(random, phaseTwo, healthFraction, null);
    }

    @Nullable
    private static LaserPatternSpec weightedPick(RandomSource random, boolean phaseTwo,
                                                 float healthFraction,
                                                 @Nullable LaserPatternSpec avoid) {
        // Both passes must apply the same filter, or the roll can fall outside the summed weights.
        // For example, eligible weights 3 and 1 give total 4: rolls 0 to 2 pick the first and roll
        // 3 picks the second.
        int total = 0;
        for (LaserPatternSpec spec : ORDERED) {
            // avoid is compared by identity. Specs are rebuilt on every reload, so an avoid object
            // kept from before a reload matches nothing.
            if (spec == avoid || !spec.eligible(phaseTwo, healthFraction)) {
                continue;
            }
            total += spec.weight();
        }
        // The total is at most zero when nothing is eligible or every eligible weight is zero. In
        // that case the method returns null.
        if (total <= 0) {
            return null;
        }
        int roll = random.nextInt(total);
        for (LaserPatternSpec spec : ORDERED) {
            if (spec == avoid || !spec.eligible(phaseTwo, healthFraction)) {
                continue;
            }
            roll -= spec.weight();
            if (roll < 0) {
                return spec;
            }
        }
        return null;
    }

    /** Eligible patterns whose spawn mode is {@code TARGET}. */
    public static List<LaserPatternSpec> targetSpawned(boolean phaseTwo, float healthFraction) {
        // Each call returns a new list in id order.
        List<LaserPatternSpec> out = new ArrayList<>();
        for (LaserPatternSpec spec : ORDERED) {
            if (spec.spawn() == LaserPatternSpec.Spawn.TARGET
                && spec.eligible(phaseTwo, healthFraction)) {
                out.add(spec);
            }
        }
        return out;
    }

    public static Set<ResourceLocation> ids() {
        // This is a read-only view, not a copy, so it reflects later reloads.
        return Collections.unmodifiableSet(PATTERNS.keySet());
    }

    @Nullable
    public static LaserPatternSpec byId(ResourceLocation id) {
        return PATTERNS.get(id);
    }
}
