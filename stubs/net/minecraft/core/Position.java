// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.core;

/** Implemented by Vec3. */
public interface Position {
    double x();

    double y();

    double z();
}
