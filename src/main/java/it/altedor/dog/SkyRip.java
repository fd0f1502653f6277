package it.altedor.dog;

import net.minecraft.world.phys.Vec3;

/**
 * The fixed diagonal line of the rip torn into the sky, kept on the shared side so every user
 * reads the same direction.
 */
public final class SkyRip {
    /** Compass bearing of the rip on the horizon, in radians. */
    public static final float YAW = 1.9F;
    /** Elevation of the rip above the horizon, in radians: a diagonal, not a vertical. */
    public static final float ELEVATION = 0.72F;

    private SkyRip() {}

    /** The rip axis as a unit vector. */
    public static Vec3 direction() {
        // The horizontal part is scaled by cos(ELEVATION), which keeps the length at 1. With
        // ELEVATION 0.72 the up component is sin(0.72) ≈ 0.659.
        double cosE = Math.cos(ELEVATION);
        return new Vec3(Math.cos(YAW) * cosE, Math.sin(ELEVATION), Math.sin(YAW) * cosE);
    }
}
