package it.altedor.dog.client.overlay;

import it.altedor.dog.client.render.Phase2TransitionEffects;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;

/** Full-screen flash plus a violet edge pulse at the top and bottom of the screen
 * for the space fracture effect. */
public final class SpaceFractureOverlay implements LayeredDraw.Layer {

    public static final SpaceFractureOverlay INSTANCE = new SpaceFractureOverlay();

    private static final long FLASH_HOLD_MS = 120;
    private static final long FLASH_FADE_MS = 900;
    private static final float FLASH_PEAK_ALPHA = 0.92f;

    /** Weak pulse at the screen's top/bottom edges, scaled by the phase-two
     * transition's ambient intensity. */
    private static final float EDGE_PULSE_ALPHA = 0.10f;
    private static final float EDGE_PULSE_PERIOD_SECONDS = 2.2f;

    /** Fraction of the smaller screen dimension the edge pulse occupies at top and bottom. */
    private static final float EDGE_FRACTION = 0.12f;

    /**
     * Zero means no flash yet. The field is volatile so a write from flash() on any thread is seen
     * by render.
     */
    private static volatile long flashStartMillis = 0L;

    private SpaceFractureOverlay() {}

    /** Starts the flash from the current time, restarting it if already running. */
    public static void flash() {
        flashStartMillis = Util.getMillis();
    }

    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        int screenW = g.guiWidth();
        int screenH = g.guiHeight();

        renderEdgePulse(g, screenW, screenH);
        // The flash is drawn after the pulse so it covers it.
        renderFlash(g, screenW, screenH);
    }

    private void renderEdgePulse(GuiGraphics g, int screenW, int screenH) {
        float ambient = Phase2TransitionEffects.ambientIntensity();
        if (ambient <= 0f) return;

        float t = Util.getMillis() / 1000f;
        float pulse = 0.5f + 0.5f * (float) Math.sin(t * (Math.PI * 2 / EDGE_PULSE_PERIOD_SECONDS));
        // With ambient 1, alpha swings between about 10 and 25 out of 255 over each 2.2 s period.
        int alpha = (int) (EDGE_PULSE_ALPHA * 255f * ambient * (0.4f + 0.6f * pulse));
        // Alphas below 4 are skipped as nearly invisible.
        if (alpha < 4) return;

        int bandH = (int) (Math.min(screenW, screenH) * EDGE_FRACTION);
        // The alpha goes into the top byte of the ARGB colour, over a fixed RGB.
        int edgeArgb = (alpha << 24) | 0x7A22E0;

        // The top band fades from the edge colour to transparent going down. The bottom band is
        // the mirror image.
        g.fillGradient(0, 0, screenW, bandH, edgeArgb, 0);
        g.fillGradient(0, screenH - bandH, screenW, screenH, 0, edgeArgb);
    }

    private void renderFlash(GuiGraphics g, int screenW, int screenH) {
        long start = flashStartMillis;
        if (start == 0L) return;

        long dt = Util.getMillis() - start;
        // Returns if the clock went backwards or the flash has run its full 1020 ms.
        if (dt < 0 || dt > FLASH_HOLD_MS + FLASH_FADE_MS) return;

        // Held at full for 120 ms, then linear down to 0 over 900 ms. For example, at dt 570 the
        // linear value is 0.5, squared to 0.25, giving a ≈ 58.
        float alpha = dt <= FLASH_HOLD_MS
                ? 1f
                : 1f - (dt - FLASH_HOLD_MS) / (float) FLASH_FADE_MS;
        alpha *= alpha; // quadratic ease-out

        int a = (int) (FLASH_PEAK_ALPHA * 255f * Mth.clamp(alpha, 0f, 1f));
        if (a < 4) return;
        g.fill(0, 0, screenW, screenH, (a << 24) | 0xF4EBFF);
    }
}
