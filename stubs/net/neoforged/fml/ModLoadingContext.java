// Stand-in for NeoForge 21.1 (not the real class): only the members this mod calls.
package net.neoforged.fml;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private ModContainer activeContainer;

    public static ModLoadingContext get() { return INSTANCE; }

    public ModContainer getActiveContainer() {
        if (activeContainer == null) throw new IllegalStateException("No active mod container");
        return activeContainer;
    }

    /** Stand-in: the loader sets the mod whose code is running (one mod here). */
    public void setActiveContainer(ModContainer container) { this.activeContainer = container; }
}
