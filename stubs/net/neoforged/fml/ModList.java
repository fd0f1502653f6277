// Stand-in for NeoForge 21.1 (not the real class): only the members this mod calls.
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    /** The libraries the stand-in provides; the loader adds the mods it constructs. */
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {
        loaded.addAll(Set.of("minecraft", "neoforge", "geckolib", "cloth_config"));
    }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** Stand-in: marks a mod as present. */
    public void add(String modId) { loaded.add(modId); }

    /** Stand-in: starts the host without a mod (e.g. "cloth_config"). */
    public void remove(String modId) { loaded.remove(modId); }
}
