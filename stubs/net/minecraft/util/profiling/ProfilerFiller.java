// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {};

    default void push(String name) {}

    default void pop() {}
}
