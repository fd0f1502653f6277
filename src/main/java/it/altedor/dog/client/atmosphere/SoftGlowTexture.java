/*
 * Bakes a 64×64 white RGBA texture whose alpha fades smoothly from the centre to zero at the
 * inscribed circle, registers it once with the texture manager on the first get() call, and
 * returns that cached location on every later call.
 */
package it.altedor.dog.client.atmosphere;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Texture radiale morbida: bianca, con un alpha che cade dolcemente verso
 * l'orlo, senza bordo netto.
 *
 * Generata al runtime e registrata come texture dinamica.
 */
public final class SoftGlowTexture {

    private static final int SIZE = 64;

    private static ResourceLocation location = null;

    private SoftGlowTexture() {}

    public static ResourceLocation get() {
        if (location == null) {
            NativeImage image = new NativeImage(NativeImage.Format.RGBA, SIZE, SIZE, false);
            bake(image);
            DynamicTexture texture = new DynamicTexture(image);
            // Turns on blur filtering without mipmaps, so the soft falloff stays smooth when the
            // sprite is scaled.
            texture.setFilter(true, false);
            location = ResourceLocation.fromNamespaceAndPath("dog", "dynamic/soft_glow");
            Minecraft.getInstance().getTextureManager().register(location, texture);
        }
        return location;
    }

    private static void bake(NativeImage image) {
        // The centre is 31.5, between the two middle pixels, so dx and dy run from -1 at the first
        // pixel to +1 at the last; corners lie beyond distance 1 and get alpha 0.
        float center = (SIZE - 1) / 2.0f;
        for (int px = 0; px < SIZE; px++) {
            for (int py = 0; py < SIZE; py++) {
                float dx = (px - center) / center;
                float dy = (py - center) / center;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                // bianco dentro, caduta smoothstep all'orlo: niente anello netto.
                float t = Mth.clamp(1.0f - distance, 0.0f, 1.0f);
                float falloff = t * t * (3.0f - 2.0f * t);
                // Squaring the smoothstep steepens the fade, e.g. distance 0.5 gives t 0.5,
                // falloff 0.5 and alpha 63.
                int alpha = (int) (falloff * falloff * 255.0f);
                image.setPixelRGBA(px, py, (alpha << 24) | 0xFFFFFF);
            }
        }
    }
}
