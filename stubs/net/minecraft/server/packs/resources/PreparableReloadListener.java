// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /** Stand-in: one synchronous reload (the real one is staged on executors). */
    void reload(ResourceManager manager, ProfilerFiller profiler);

    default String getName() {
        return getClass().getSimpleName();
    }
}
