// Stand-in for Minecraft 1.21.1 (not the real class): a widget the narrator could read (no narrator in the stand-in).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    default boolean isActive() {
        return true;
    }
}
