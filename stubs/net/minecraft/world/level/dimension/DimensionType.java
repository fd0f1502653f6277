// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.level.dimension;

/** Stand-in: the two dimension properties the mod reads. */
public record DimensionType(boolean hasSkyLight, boolean hasCeiling) {
    public static final DimensionType OVERWORLD = new DimensionType(true, false);
    public static final DimensionType END = new DimensionType(false, false);
    public static final DimensionType NETHER = new DimensionType(false, true);
}
