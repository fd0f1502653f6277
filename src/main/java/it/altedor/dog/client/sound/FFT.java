/*
 * Performs an in-place forward complex FFT on interleaved (re, im) float pairs: a bit-reversal
 * reorder, then butterfly passes over blocks of size 2, 4, … up to size. It divides nothing by
 * size, so magnitudes grow with the window length.
 */
package it.altedor.dog.client.sound;

/**
 * Minimal in-place radix-2 Cooley-Tukey FFT for the music visualizer.
 */
public final class FFT {

    private final int size;

    public FFT(int size) {
        // Exactly one set bit means a power of two, which the halving loops below rely on.
        if (Integer.bitCount(size) != 1) {
            throw new IllegalArgumentException("FFT size must be a power of two, got " + size);
        }
        this.size = size;
    }

    /**
     * Computes the complex FFT in place. {@code data} must hold {@code size} interleaved
     * (re, im) pairs -- {@code 2 * size} floats. (The arrays are not allocated here so the
     * per-frame path stays allocation-free.)
     */
    public void transform(float[] data) {
        if (data.length != 2 * size) {
            throw new IllegalArgumentException("Data length must be " + (2 * size));
        }

        // Bit-reversal permutation.
        int n = size;
        int j = 0;
        for (int i = 0; i < n; i++) {
            // The i < j test swaps each pair once; swapping at both indices would undo it.
            if (i < j) {
                float tempReal = data[i * 2];
                data[i * 2] = data[j * 2];
                data[j * 2] = tempReal;

                float tempImag = data[i * 2 + 1];
                data[i * 2 + 1] = data[j * 2 + 1];
                data[j * 2 + 1] = tempImag;
            }
            // Adds one to j in bit-reversed order by carrying from the top bit down; for size 8, i
            // = 1 gives j = 4.
            int m = n / 2;
            while (m >= 1 && j >= m) {
                j -= m;
                m /= 2;
            }
            j += m;
        }

        // Cooley-Tukey butterflies.
        for (int len = 2; len <= n; len <<= 1) {
            // The negative angle makes this the forward transform.
            float angle = (float) (-2.0 * Math.PI / len);
            float wR = (float) Math.cos(angle);
            float wI = (float) Math.sin(angle);
            for (int i = 0; i < n; i += len) {
                float uR = 1.0f;
                float uI = 0.0f;
                for (int k = 0; k < len / 2; k++) {
                    int i0 = 2 * (i + k);
                    int i1 = 2 * (i + k + len / 2);

                    float aR = data[i0];
                    float aI = data[i0 + 1];
                    float bR = data[i1];
                    float bI = data[i1 + 1];

                    float tR = uR * bR - uI * bI;
                    float tI = uR * bI + uI * bR;

                    data[i0] = aR + tR;
                    data[i0 + 1] = aI + tI;
                    data[i1] = aR - tR;
                    data[i1 + 1] = aI - tI;

                    // The twiddle u is advanced by one complex multiply per k rather than by
                    // calling cos and sin each time.
                    float nextUR = uR * wR - uI * wI;
                    float nextUI = uR * wI + uI * wR;
                    uR = nextUR;
                    uI = nextUI;
                }
            }
        }
    }
}
