// Stand-in for Minecraft 1.21.1 (not the real class): an image kept as a plain pixel array (ABGR ints, like the real one).
package com.mojang.blaze3d.platform;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * Format and useCalloc are ignored: pixels live in a zeroed Java array, unlike the real native
     * buffer, which is zeroed only with useCalloc.
     */
    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    private int index(int x, int y) {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IllegalArgumentException(
                    "(%s, %s) outside of image bounds (%s, %s)".formatted(x, y, width, height));
        }
        return x + y * width;
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[index(x, y)] = abgr;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void close() {
        pixels = null;
    }

    public enum Format { RGBA }
}
