// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Goals by priority (lower runs first); a running goal holds its flags until it stops or is outranked. */
public class GoalSelector {
    private record Entry(int priority, Goal goal, boolean[] running) {
    }

    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal, new boolean[1]));
        // Entries stay sorted by priority here, whereas the game keeps goals in insertion order
        // and relies on its priority checks alone.
        goals.sort((a, b) -> Integer.compare(a.priority(), b.priority()));
    }

    private void stop(Entry e) {
        e.running()[0] = false;
        e.goal().stop();
        lockedFlags.values().removeIf(locked -> locked == e);
    }

    public void tick() {
        for (Entry e : goals) {
            if (e.running()[0] && !e.goal().canContinueToUse()) stop(e);
        }
        for (Entry e : goals) {
            if (e.running()[0] || !canReplaceAll(e) || !e.goal().canUse()) continue;
            for (Goal.Flag flag : e.goal().getFlags()) {
                Entry holder = lockedFlags.get(flag);
                if (holder != null && holder.running()[0]) stop(holder);
                lockedFlags.put(flag, e);
            }
            e.running()[0] = true;
            e.goal().start();
        }
        tickRunningGoals(true);
    }

    private boolean canReplaceAll(Entry e) {
        for (Goal.Flag flag : e.goal().getFlags()) {
            Entry holder = lockedFlags.get(flag);
            if (holder != null && holder.running()[0]
                    && (holder.priority() <= e.priority() || !holder.goal().isInterruptable())) {
                return false;
            }
        }
        return true;
    }

    public void tickRunningGoals(boolean tickAll) {
        for (Entry e : goals) {
            if (e.running()[0] && (tickAll || e.goal().requiresUpdateEveryTick())) e.goal().tick();
        }
    }
}
