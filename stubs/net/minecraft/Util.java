// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft;

public final class Util {
    private Util() {}

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }
}
