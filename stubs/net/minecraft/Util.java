// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft;

public final class Util {
    /** Stand-in: time the host skipped instead of waiting, its ticks running faster than the game's 20 a second. */
    private static long skippedNanos;

    private Util() {}

    /** Stand-in: moves the clock on by what the host did not wait (see standin.Host.tick). */
    public static synchronized void skip(long millis) {
        skippedNanos += millis * 1_000_000L;
    }

    public static long getMillis() {
        return getNanos() / 1_000_000L;
    }

    public static synchronized long getNanos() {
        return System.nanoTime() + skippedNanos;
    }
}
