// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.core;

public class Vec3i {
    public static final Vec3i ZERO = new Vec3i(0, 0, 0);

    protected int x;
    protected int y;
    protected int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Vec3i v && v.x == x && v.y == y && v.z == z);
    }

    @Override public int hashCode() { return (y + z * 31) * 31 + x; }

    /**
     * Gives [x, y, z]; vanilla prints Vec3i{x=…, y=…, z=…}.
     */
    @Override public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }
}
