package it.altedor.dog.client.overlay;

import it.altedor.dog.DogConfig;
import it.altedor.dog.client.sound.DogDiscVisualizer;
import it.altedor.dog.client.sound.DogMusicAnalysis;

import java.util.Arrays;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;

/**
 * Draws an animated frequency spectrum across the TOP of the screen while the
 * disc visualizer is active — a thin EQ strip that hugs the edge.
 *
 * <p>Bar levels come from {@link DogMusicAnalysis#spectrum}. Smoothing (fast
 * attack, slow release) gives the bars weight.
 */
public final class DiscSpectrumOverlay implements LayeredDraw.Layer {

    /**
     * Fade, smoothed levels and the frame clock are instance state, so every draw of this one
     * shared instance advances them.
     */
    public static final DiscSpectrumOverlay INSTANCE = new DiscSpectrumOverlay();

    /** Tallest a bar can get, as a fraction of screen height. */
    private static final float MAX_HEIGHT = 0.11F;
    /** Gap between bars, px. */
    private static final int COLUMN_GAP = 1;
    /** How quickly the whole strip fades in/out. */
    private static final float FADE_SECONDS = 0.9F;

    /** Snap fast when the energy jumps up ... */
    private static final float ATTACK_SECONDS = 0.06F;
    /** ... fall back slowly, so bars feel like they have mass. */
    private static final float RELEASE_SECONDS = 0.22F;

    /** Gradient colours, centre bars to edge bars. */
    private static final int LOW_RGB = 0x9E57EB;
    /**
     * Both colours are 24-bit RGB with a zero top byte, because the alpha is ORed into bits 24 to
     * 31 when drawing.
     */
    private static final int HIGH_RGB = 0x66FFE8;

    /** Overall fade, eased toward 1 while the visualizer is active and back to 0 after. */
    private float fade;

    /** Per-column smoothed energy, so each column is smoothed once a frame. */
    private final float[] smoothed = new float[DogMusicAnalysis.SPECTRUM_BARS * 2];

    /**
     * Zero means never drawn, so the first frame gets dt 0 and nothing moves yet.
     */
    private long lastDrawMs;

    private DiscSpectrumOverlay() {
    }

    @Override
    public void render(final GuiGraphics graphics, final DeltaTracker deltaTracker) {
        final int screenWidth = graphics.guiWidth();
        final int screenHeight = graphics.guiHeight();
        if (!DogConfig.CLIENT.musicReactiveVfx.get()) {
            return;
        }
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.hideGui || minecraft.player == null) {
            return;
        }

        final long now = Util.getMillis();
        // Capped at 0.1 s so a stall, or a gap left by the early returns above, can't jump the
        // fade or bars in one step.
        final float dt = this.lastDrawMs == 0L
                ? 0F
                : Mth.clamp((now - this.lastDrawMs) / 1000F, 0F, 0.1F);
        this.lastDrawMs = now;

        final float targetFade = DogDiscVisualizer.active() ? 1F : 0F;
        this.fade = approach(this.fade, targetFade, dt / FADE_SECONDS);
        // Once fully faded, levels are zeroed so the next fade-in grows bars from nothing.
        if (this.fade <= 0.002F) {
            Arrays.fill(this.smoothed, 0F);
            return;
        }

        /*
         * Mirrored around the centre: band 0 sits in the middle and higher
         * bands move toward the edges, so each band is drawn once per side.
         */
        final int bars = this.smoothed.length;
        final int half = bars / 2;
        // Example: width 854 gives 854 / 124 = 6 px columns, a span of 744 and a left margin of
        // 55.
        final int columnWidth = Math.max(1, screenWidth / bars);
        final int span = columnWidth * bars;
        final int left = (screenWidth - span) / 2;
        // Example: height 480 gives round(52.8) = 53 px.
        final int maxHeight = Math.round(screenHeight * MAX_HEIGHT);

        for (int i = 0; i < bars; i++) {
            // With half 62, i 0..61 maps to bands 61..0 and i 62..123 to bands 0..61, so band 0
            // fills the two centre columns.
            final int band = i < half ? (half - 1 - i) : (i - half);
            final float raw = Mth.clamp(DogMusicAnalysis.spectrum(band), 0F, 1F);

            // Fast attack, slow release — gives each bar inertia.
            final float previous = this.smoothed[i];
            final float seconds = raw > previous ? ATTACK_SECONDS : RELEASE_SECONDS;
            final float value = approach(previous, raw, dt / seconds);
            this.smoothed[i] = value;

            final int height = Math.round(value * maxHeight * this.fade);
            if (height <= 0) {
                continue;
            }
            final int x = left + i * columnWidth;

            // Opacity follows the overall fade through the baked alpha byte.
            int rgb = blend(LOW_RGB, HIGH_RGB, (float) band / Math.max(1, half - 1));
            // At full fade the alpha is 210 of 255, so the strip never becomes fully opaque.
            final int alpha = (int) (210F * this.fade);
            // Ending at x + columnWidth - 1 leaves a 1 px gap between columns.
            graphics.fill(x, 0, x + columnWidth - 1, height, (alpha << 24) | rgb);
        }
    }

    /**
     * Moves value part of the way to target. A rate at or below 0, as on the first frame, returns
     * value unchanged. Example: dt 0.016 with ATTACK_SECONDS 0.06 gives rate 0.27, closing 27% of
     * the gap that frame.
     */
    private static float approach(final float value, final float target, final float rate) {
        if (rate <= 0F) {
            return value;
        }
        return value + (target - value) * Mth.clamp(rate, 0F, 1F);
    }

    private static int blend(final int from, final int to, final float t) {
        final float k = Mth.clamp(t, 0F, 1F);
        final int r = Math.round(Mth.lerp(k, (from >> 16) & 0xff, (to >> 16) & 0xff));
        final int g = Math.round(Mth.lerp(k, (from >> 8) & 0xff, (to >> 8) & 0xff));
        final int b = Math.round(Mth.lerp(k, from & 0xff, to & 0xff));
        return (r << 16) | (g << 8) | b;
    }
}
