package it.altedor.dog.client.atmosphere;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.lwjgl.opengl.GL11;

/**
 * Bake cached al runtime della texture di rumore usata per le nubi. Stesso
 * schema di `SoftGlowTexture`.
 *
 * Rumore valore tileabile (reticolo che racchiude lo spazio, interpolazione
 * smoothstep) in ottave, poi compresso nella banda {@value #MASK_EDGE0}-{@value
 * #MASK_EDGE1} per ricavare l'alpha.
 */
public final class CloudNoiseTexture {

    private static final int SIZE = 256;
    /** lato del reticolo della prima ottava; le successive raddoppiano. */
    private static final int BASE_LATTICE = 4;
    private static final int OCTAVES = 4;
    /** banda fbm sopravvissuta alla compressione → banda dell'alpha. */
    private static final float MASK_EDGE0 = 0.42f;
    private static final float MASK_EDGE1 = 0.72f;

    private static ResourceLocation location = null;

    private CloudNoiseTexture() {}

    public static ResourceLocation get() {
        if (location == null) {
            NativeImage image = new NativeImage(NativeImage.Format.RGBA, SIZE, SIZE, false);
            bake(image);
            DynamicTexture texture = new DynamicTexture(image);
            location = ResourceLocation.fromNamespaceAndPath("dog", "dynamic/cloud_noise");
            Minecraft.getInstance().getTextureManager().register(location, texture);
            // ripetizione su entrambi gli assi, così la texture si può affiancare.
            RenderSystem.bindTexture(texture.getId());
            // Texture parameters apply to the currently bound texture, so the bind above must come
            // first.
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
        }
        return location;
    }

    private static void bake(NativeImage image) {
        // A fixed seed makes every bake produce the same cloud texture, so it looks identical
        // across sessions.
        RandomSource random = RandomSource.create(202431750L);
        // un reticolo di rumore per ottava, ciascuno tileabile a modo suo.
        float[][][] lattice = new float[OCTAVES][][];
        for (int octave = 0; octave < OCTAVES; octave++) {
            // Lattice sides are 4, 8, 16, 32. Each divides SIZE (256), so every octave wraps
            // exactly once across the image.
            int cells = BASE_LATTICE << octave;
            lattice[octave] = new float[cells][cells];
            for (int x = 0; x < cells; x++) {
                for (int y = 0; y < cells; y++) {
                    lattice[octave][x][y] = random.nextFloat();
                }
            }
        }

        for (int px = 0; px < SIZE; px++) {
            for (int py = 0; py < SIZE; py++) {
                float noise = 0.0f;
                float amplitude = 1.0f;
                float total = 0.0f;
                for (int octave = 0; octave < OCTAVES; octave++) {
                    int cells = BASE_LATTICE << octave;
                    // u stays in [0, cells). For example, cells 4 and px 128 give u = 2.0. Since
                    // px never reaches SIZE, u never reaches cells.
                    float u = (px * cells) / (float) SIZE;
                    float v = (py * cells) / (float) SIZE;
                    noise += amplitude * sample(lattice[octave], cells, u, v);
                    total += amplitude;
                    // Weights are 1, 0.55, 0.3025, 0.166, so total is about 2.02. The division at
                    // the end keeps noise within [0, 1].
                    amplitude *= 0.55f;
                }
                noise /= total;
                // Noise at or below 0.42 gives alpha 0, and at or above 0.72 gives 255. Noise 0.57
                // maps to 0.5, stays 0.5 after smoothstep, and gives alpha 127.
                float soft = Mth.clamp((noise - MASK_EDGE0) / (MASK_EDGE1 - MASK_EDGE0), 0.0f, 1.0f);
                soft = soft * soft * (3.0f - 2.0f * soft);
                int alpha = (int) (soft * 255.0f);
                // la densità dà appena un'ombreggiatura interna: la forma è dell'alpha.
                int shade = (int) ((0.35f + noise * 0.65f) * 255.0f);
                // R, G and B are all equal, so the order of the three low bytes does not change
                // the result.
                int color = (alpha << 24) | (shade << 16) | (shade << 8) | shade;
                image.setPixelRGBA(px, py, color);
            }
        }
    }

    /** Interpolazione bilineare smoothstep su un reticolo tileabile. */
    private static float sample(float[][] grid, int cells, float u, float v) {
        int u0 = ((int) u) % cells;
        int v0 = ((int) v) % cells;
        // Wrapping the last cell back to column 0 is what makes the texture tile without a seam.
        int u1 = (u0 + 1) % cells;
        int v1 = (v0 + 1) % cells;
        float fu = u - (int) u;
        float fv = v - (int) v;
        // Smoothstep on the fraction hides the creases that plain bilinear interpolation leaves
        // along lattice lines.
        fu = fu * fu * (3.0f - 2.0f * fu);
        fv = fv * fv * (3.0f - 2.0f * fv);
        float top = Mth.lerp(fu, grid[u0][v0], grid[u1][v0]);
        float bottom = Mth.lerp(fu, grid[u0][v1], grid[u1][v1]);
        return Mth.lerp(fv, top, bottom);
    }
}
