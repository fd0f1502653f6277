// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** Stand-in: this node's own text, translation resolved. */
    String text();
}
