// Stand-in for NeoForge 21.1 (not the real class): only the members this mod calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    /** The side running; the loader sets it (CLIENT: a client shares the process with the server). */
    public static Dist dist = Dist.CLIENT;
}
