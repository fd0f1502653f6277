// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Each criterion counts as required here, whereas the real class tests requirement groups, where
 * any one criterion of a group is enough.
 */
public class AdvancementProgress {
    private final List<String> criteria;
    private final Set<String> done = new LinkedHashSet<>();

    public AdvancementProgress(List<String> criteria) {
        this.criteria = criteria;
    }

    public boolean isDone() {
        return !criteria.isEmpty() && done.containsAll(criteria);
    }

    public boolean grantProgress(String criterion) {
        return criteria.contains(criterion) && done.add(criterion);
    }

    public Iterable<String> getRemainingCriteria() {
        List<String> out = new ArrayList<>(criteria);
        out.removeAll(done);
        return out;
    }
}
