package it.altedor.dog.client.sound;

import it.altedor.dog.DogConfig;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.util.Mth;

/**
 * Client-side FFT analysis of the current Dog music track. {@link #update} copies the
 * tracked voice's recent audio, splits it into a few frequency bands, and normalises
 * each band against its recent peak. The result is a set of 0..1 levels the visual
 * effects consume; {@link #isActive()} tells whether music is currently driving them.
 * <p>
 * Approximate by design: the samples come from the voice's queued buffers at the
 * source's sample offset rather than from the mixed output.
 */
public final class DogMusicAnalysis {

    /** Samples analysed per frame; the frequency resolution is sampleRate / WINDOW. */
    private static final int WINDOW = 2048;
    /** Per-band energy history used as the local beat-detection average. */
    private static final int HISTORY = 60;

    /** A band beats when its energy exceeds the recent average by this factor. */
    private static final float BEAT_SENSITIVITY = 1.55F;
    /** Minimum frames between beats within a band (debounce). */
    private static final int BEAT_COOLDOWN_TICKS = 4;
    /** How much a beat pulse decays each frame. */
    private static final float PULSE_DECAY = 0.08F;
    /** Slow slide of the per-band peak reference, for adaptive normalisation. */
    private static final float PEAK_DECAY = 0.995F;
    /** How quickly the smoothed level chases the raw level each frame (0..1). */
    private static final float SMOOTH_RATE = 0.25F;
    /** How fast the per-band "punch" envelope falls back toward zero. */
    private static final float PUNCH_DECAY = 0.18F;

    /** Frames to keep the signal latched after analysis data briefly disappears. */
    private static final int SIGNAL_GRACE_TICKS = 40;

    /** How slowly the overall loudness reference relaxes down to quieter audio. */
    private static final float AMPLITUDE_REFERENCE_DECAY = 0.9997F;
    /**
     * Floor for the loudness reference (~ -26 dB). Keeps normalisation from amplifying the
     * residual noise of a silent recording into false motion.
     */
    private static final float AMPLITUDE_MIN_REFERENCE = 0.05F;
    /** How quickly the smoothed loudness level chases the instantaneous level each frame. */
    private static final float AMPLITUDE_SMOOTH_RATE = 0.3F;

    /** Number of logarithmic visualizer bars across the audible range. */
    public static final int SPECTRUM_BARS = 62;
    /** Lowest frequency the spectrum covers, in Hz. */
    private static final float SPECTRUM_MIN_HZ = 30.0F;
    /** Highest frequency the spectrum covers, in Hz. */
    private static final float SPECTRUM_MAX_HZ = 14000.0F;
    /** Per-frame decay of the smoothed spectrum bars (their falling motion). */
    private static final float SPECTRUM_FALL = 0.16F;
    /** How slowly each bar's own reference peak slides down, for adaptive normalisation. */
    private static final float SPECTRUM_PEAK_DECAY = 0.9999F;
    /** Blend of the bar's average energy (0) vs its loudest bin (1); a high value keeps tonal peaks distinct. */
    private static final float SPECTRUM_TONAL_WEIGHT = 0.8F;

    /** Frequency bands driven by the visual effects. */
    public enum Band {
        /**
         * The bands are not contiguous: nothing between 2000 and 4000 Hz feeds any band. At 44100
         * Hz each bin is about 21.53 Hz, so BASS reads bins 1..9 and TREBLE reads bins 185..743.
         */
        BASS(20, 200),
        MID(200, 2000),
        TREBLE(4000, 16000);

        final float minHz;
        final float maxHz;

        Band(float minHz, float maxHz) {
            this.minHz = minHz;
            this.maxHz = maxHz;
        }
    }

    /**
     * FFT rejects a size that is not a power of two, and transform() requires SPECTRUM to be
     * exactly 2 * WINDOW floats.
     */
    private static final FFT FFT_INSTANCE = new FFT(WINDOW);
    /** Mono float samples copied from the tracked voice (the most recent window). */
    private static final float[] SAMPLES = new float[WINDOW];
    /**
     * FFT input buffer: interleaved re/im with re = windowed sample and im = 0, so the
     * transform runs in place.
     */
    private static final float[] SPECTRUM = new float[WINDOW * 2];

    /**
     * Every per-band array is indexed by Band.ordinal(), so reordering the enum changes which slot
     * each band uses.
     */
    private static final int BANDS = Band.values().length;
    private static final float[][] HISTORY_BUFFER = new float[BANDS][HISTORY];
    private static final int[] HISTORY_INDEX = new int[BANDS];

    private static final float[] LEVEL = new float[BANDS];
    private static final float[] SMOOTH = new float[BANDS];
    private static final float[] PUNCH = new float[BANDS];
    private static final float[] PULSE = new float[BANDS];
    private static final float[] PEAK = new float[BANDS];
    private static final boolean[] BEAT = new boolean[BANDS];
    private static final int[] BEAT_COOLDOWN = new int[BANDS];

    /** Decaying peak of instantaneous amplitude: the adaptive normalisation reference. */
    private static float amplitudeReference = 0.0F;
    /** Smoothed overall loudness of the music in [0,1]. */
    private static float amplitudeLevel = 0.0F;

    /** Smoothed, falling magnitude of each visualizer bar (0..1). */
    private static final float[] SPECTRUM_LEVEL = new float[SPECTRUM_BARS];
    /** Decaying peak of raw magnitude per bar: the adaptive reference it is normalised against. */
    private static final float[] SPECTRUM_PEAK = new float[SPECTRUM_BARS];

    /** Whether any analysis data has been seen recently (signal-presence + grace latch). */
    private static boolean hasSignal = false;
    /**
     * Counts failed updates still allowed before hasSignal drops. It is reset to
     * SIGNAL_GRACE_TICKS on every successful window.
     */
    private static int signalGrace = 0;

    private DogMusicAnalysis() {}

    /**
     * Refreshes the analysis from the given voice's recent audio. Call once per tick.
     * Pass {@code null} when no music is tracked to decay everything to idle.
     */
    public static void update(@Nullable MusicVoice voice) {
        // A paused voice would keep feeding the same window every tick, so leave the last
        // reading frozen until playback resumes.
        if (voice != null && voice.isPaused()) {
            // Returning before the decay loop freezes PULSE, PEAK and the cooldowns as well. BEAT
            // is cleared, so a beat flagged on the last update is not reported again while paused.
            Arrays.fill(BEAT, false);
            return;
        }

        // Decay the per-tick flags / pulse / peak every frame.
        for (int b = 0; b < BANDS; b++) {
            // Cleared every update, so beat() is true for exactly one update per detected beat.
            BEAT[b] = false;
            if (BEAT_COOLDOWN[b] > 0) {
                BEAT_COOLDOWN[b]--;
            }
            PULSE[b] = Math.max(0.0F, PULSE[b] - PULSE_DECAY);
            // A peak falls to half its value after about 138 updates (0.995^138 ≈ 0.5) unless a
            // louder frame raises it.
            PEAK[b] = Math.max(PEAK[b] * PEAK_DECAY, 0.0F);
        }

        if (voice == null || !voice.copyCurrentSamples(SAMPLES)) {
            // No fresh window this frame: keep the signal latched for a short grace period
            // and let the levels decay toward idle.
            if (signalGrace > 0) {
                signalGrace--;
            } else {
                hasSignal = false;
            }
            for (int b = 0; b < BANDS; b++) {
                // LEVEL drops to 0 at once, while SMOOTH, PUNCH, the bars and loudness fall
                // gradually. During the grace period isActive() therefore still reports these
                // decaying values.
                LEVEL[b] = 0.0F;
                SMOOTH[b] += (0.0F - SMOOTH[b]) * SMOOTH_RATE;
                PUNCH[b] = Math.max(0.0F, PUNCH[b] - PUNCH_DECAY);
            }
            for (int i = 0; i < SPECTRUM_BARS; i++) {
                SPECTRUM_LEVEL[i] = Math.max(0.0F, SPECTRUM_LEVEL[i] - SPECTRUM_FALL);
            }
            amplitudeLevel += (0.0F - amplitudeLevel) * AMPLITUDE_SMOOTH_RATE;
            return;
        }
        hasSignal = true;
        signalGrace = SIGNAL_GRACE_TICKS;

        updateLoudness();

        // Hann window then FFT; the sample goes in the real part and we take the magnitude.
        for (int i = 0; i < WINDOW; i++) {
            // This is a symmetric Hann window (denominator WINDOW - 1), so the first and last
            // samples get weight 0. This tapers the edges and reduces spectral leakage.
            float hann = 0.5F * (1.0F - (float) Math.cos(2.0 * Math.PI * i / (WINDOW - 1)));
            SPECTRUM[i * 2] = SAMPLES[i] * hann;
            // The imaginary part must be rezeroed on every update because the previous transform
            // overwrote it in place.
            SPECTRUM[i * 2 + 1] = 0.0F;
        }
        // For real input, bins above WINDOW / 2 mirror the lower ones, so only bins 1..WINDOW/2-1
        // are read.
        FFT_INSTANCE.transform(SPECTRUM);

        // For example, 44100 / 2048 ≈ 21.53 Hz per bin.
        float binHz = voice.getSampleRate() / (float) WINDOW;
        Band[] bands = Band.values();
        for (int b = 0; b < BANDS; b++) {
            Band band = bands[b];
            // Bin 0 (DC) is skipped. If a band starts above the last bin, the loop runs zero times
            // and energy stays 0.
            int firstBin = Math.max(1, (int) (band.minHz / binHz));
            int lastBin = Math.min(WINDOW / 2 - 1, (int) (band.maxHz / binHz));
            float energy = 0.0F;
            for (int bin = firstBin; bin <= lastBin; bin++) {
                float re = SPECTRUM[bin * 2];
                float im = SPECTRUM[bin * 2 + 1];
                energy += re * re + im * im;
            }
            // This is the square root of the summed power, not divided by the bin count, so wider
            // bands read larger. Only the per-band peak normalisation makes bands comparable.
            energy = (float) Math.sqrt(energy);

            // Adaptive raw level: the band's energy over its recent (decaying) peak.
            PEAK[b] = Math.max(PEAK[b], energy);
            // LEVEL is exactly 1 on any frame that sets a new peak. The threshold keeps a
            // near-zero peak from amplifying noise.
            LEVEL[b] = PEAK[b] > 1.0e-4F ? Math.min(1.0F, energy / PEAK[b]) : 0.0F;

            // Smoothed (slew) level.
            SMOOTH[b] += (LEVEL[b] - SMOOTH[b]) * SMOOTH_RATE;

            // Local average energy from the history buffer (excluding the frame being added).
            float[] history = HISTORY_BUFFER[b];
            float average = 0.0F;
            for (float sample : history) average += sample;
            // The sum is always divided by HISTORY, even before the ring has filled. A fresh
            // history therefore reads low, and beats trigger easily for the first 60 updates.
            average /= HISTORY;

            // "Punch": how far the band jumps above its local average this frame, scaled so a
            // jump reaching the beat threshold reads as 1, then decaying.
            if (average > 1.0e-4F) {
                // For example, energy at 1.3× the average gives (0.3 / 0.55) ≈ 0.55, and energy at
                // 1.55× gives exactly 1.
                float excess = (energy / average - 1.0F) / (BEAT_SENSITIVITY - 1.0F);
                float attack = Mth.clamp(excess, 0.0F, 1.0F);
                // A new jump replaces the envelope only if it is larger. Otherwise the envelope
                // falls 0.18 per update, from 1 to 0 in 6 updates.
                PUNCH[b] = Math.max(attack, PUNCH[b] - PUNCH_DECAY);
            } else {
                PUNCH[b] = Math.max(0.0F, PUNCH[b] - PUNCH_DECAY);
            }

            // Beat: a transient is energy leaping above the recent average by the sensitivity.
            if (energy > average * BEAT_SENSITIVITY && BEAT_COOLDOWN[b] == 0 && average > 1.0e-4F) {
                BEAT[b] = true;
                BEAT_COOLDOWN[b] = BEAT_COOLDOWN_TICKS;
                // The pulse jumps to the band's normalised level, not to 1, so a beat in quiet
                // passages kicks less.
                PULSE[b] = Math.max(PULSE[b], LEVEL[b]);
            }

            // Record this frame's energy into the history ring.
            history[HISTORY_INDEX[b]] = energy;
            HISTORY_INDEX[b] = (HISTORY_INDEX[b] + 1) % HISTORY;
        }

        // Must run after the transform: it reads the same SPECTRUM contents.
        updateSpectrum(binHz);
    }

    /**
     * Tracks the overall loudness of the signal (not any frequency band). Follows the peak of the
     * instantaneous amplitude against an adaptive, slowly decaying reference so the overall
     * quiet-to-loud range is covered.
     */
    private static void updateLoudness() {
        float peak = 0.0F;
        for (float sample : SAMPLES) {
            peak = Math.max(peak, Math.abs(sample));
        }
        // The reference rises instantly to a louder peak but halves only after about 2310 updates
        // (0.9997^2310 ≈ 0.5).
        amplitudeReference = Math.max(amplitudeReference * AMPLITUDE_REFERENCE_DECAY, peak);

        // For example, near-silence with a peak of 0.01 gives a target of 0.2 instead of 1.
        float reference = Math.max(amplitudeReference, AMPLITUDE_MIN_REFERENCE);
        float target = Mth.clamp(peak / reference, 0.0F, 1.0F);
        amplitudeLevel += (target - amplitudeLevel) * AMPLITUDE_SMOOTH_RATE;
    }

    /**
     * Smooth overall loudness of the music in [0,1], relative to the recent loudest amplitude.
     * Returns 0 when no music is playing or music reactivity is disabled.
     */
    public static float loudness() {
        return isActive() ? amplitudeLevel : 0.0F;
    }

    /**
     * Maps the current frame's FFT magnitudes onto {@link #SPECTRUM_BARS} bars spaced logarithmically
     * between {@link #SPECTRUM_MIN_HZ} and {@link #SPECTRUM_MAX_HZ} (matching how we hear pitch), each
     * normalised against its own slowly-decaying peak and then smoothed toward zero. It depends only
     * on the FFT magnitudes, not {@link #isActive()}.
     */
    private static void updateSpectrum(float binHz) {
        float ratio = SPECTRUM_MAX_HZ / SPECTRUM_MIN_HZ;
        // Bins are clamped to the last one below Nyquist and the DC bin is skipped, matching the
        // band analysis.
        int nyquistBin = WINDOW / 2 - 1;
        for (int i = 0; i < SPECTRUM_BARS; i++) {
            // ratio ≈ 466.7, so each bar is about 10.4% wider in Hz than the one below. Bar 0
            // spans roughly 30 to 33.1 Hz.
            float loHz = SPECTRUM_MIN_HZ * (float) Math.pow(ratio, i / (float) SPECTRUM_BARS);
            float hiHz = SPECTRUM_MIN_HZ * (float) Math.pow(ratio, (i + 1) / (float) SPECTRUM_BARS);
            int firstBin = Math.max(1, (int) (loHz / binHz));
            // Forcing lastBin ≥ firstBin gives every bar at least one bin. At 21.53 Hz per bin,
            // bars 0 and 1 both read bin 1, so neighbouring low bars can repeat.
            int lastBin = Math.min(nyquistBin, Math.max(firstBin, (int) (hiHz / binHz)));

            float sum = 0.0F;
            float loudestBin = 0.0F;
            for (int bin = firstBin; bin <= lastBin; bin++) {
                float re = SPECTRUM[bin * 2];
                float im = SPECTRUM[bin * 2 + 1];
                float power = re * re + im * im;
                sum += power;
                loudestBin = Math.max(loudestBin, power);
            }
            float average = (float) Math.sqrt(sum / (lastBin - firstBin + 1));
            float peakBin = (float) Math.sqrt(loudestBin);
            // Blend average with the bar's loudest bin: a pure average flattens every bar toward a
            // similar floor, while biasing toward the peak keeps tonal peaks sharp.
            float energy = Mth.lerp(SPECTRUM_TONAL_WEIGHT, average, peakBin);

            // Adaptive normalisation against this bar's own decaying peak, so every band (quiet
            // treble / loud bass) reads out at a comparable height.
            SPECTRUM_PEAK[i] = Math.max(SPECTRUM_PEAK[i] * SPECTRUM_PEAK_DECAY, energy);
            float target = SPECTRUM_PEAK[i] > 1.0e-5F ? Mth.clamp(energy / SPECTRUM_PEAK[i], 0.0F, 1.0F) : 0.0F;
            // Rise instantly with the bar, fall smoothly - so the bars leap with the music and settle.
            SPECTRUM_LEVEL[i] = Math.max(target, SPECTRUM_LEVEL[i] - SPECTRUM_FALL);
        }
    }

    /**
     * One visualizer bar's smoothed magnitude in [0,1] (low frequency to high), or 0 when no music is
     * playing. Index 0 is the lowest band.
     */
    public static float spectrum(int index) {
        // Out-of-range indices read as 0 rather than throwing.
        if (!isActive() || index < 0 || index >= SPECTRUM_BARS) {
            return 0.0F;
        }
        return SPECTRUM_LEVEL[index];
    }

    /** Raw normalised level of a band (0..1) from the latest analysed window. */
    public static float level(Band band) {
        // This does not check isActive(), so it returns the stored level even with the toggle off.
        return LEVEL[band.ordinal()];
    }

    /**
     * Smooth-breathing level for a band: the smoothed music level while playing, otherwise a
     * gentle sine wave oscillating between 0 and 1 every {@code fallbackPeriodSeconds}.
     */
    public static float breath(Band band, float fallbackPeriodSeconds) {
        if (isActive()) {
            return SMOOTH[band.ordinal()];
        }
        double time = Util.getMillis() / 1000.0;
        // fallbackPeriodSeconds must be non-zero: 0 makes the sine argument infinite and the
        // result NaN.
        return 0.5F + 0.5F * (float) Math.sin(time * (2.0 * Math.PI / fallbackPeriodSeconds));
    }

    /**
     * The band's punch envelope while music is playing, otherwise a cubed sine wave with the given
     * period; either way scaled by the music-reactive intensity setting.
     */
    public static float punch(Band band, float fallbackPeriodSeconds) {
        if (isActive()) {
            return PUNCH[band.ordinal()] * DogConfig.CLIENT.musicReactiveIntensity.get().floatValue();
        }
        // Idle fallback: a cubed sine wave, sharper than the breath wave.
        double time = Util.getMillis() / 1000.0;
        float wave = 0.5F + 0.5F * (float) Math.sin(time * (2.0 * Math.PI / fallbackPeriodSeconds));
        // Cubing keeps the wave near 0 most of the time with short peaks. For example, mid-wave
        // 0.5 gives 0.125 before intensity scaling.
        return wave * wave * wave * DogConfig.CLIENT.musicReactiveIntensity.get().floatValue();
    }

    /** Whether the music-reactive VFX should be driven by the music (signal present + toggle on). */
    public static boolean isActive() {
        // This reads the config toggle on every call, so turning it off takes effect immediately
        // even while analysis continues.
        return hasSignal && DogConfig.CLIENT.musicReactiveVfx.get();
    }

    /** True on the frame a beat was detected in this band. */
    public static boolean beat(Band band) {
        return BEAT[band.ordinal()];
    }

    /** Transient 0..1 pulse that jumps on a beat and decays - "kick the effect". */
    public static float pulse(Band band) {
        return PULSE[band.ordinal()];
    }

    /** Clears the analysis levels, peaks and histories. */
    public static void reset() {
        // hasSignal and signalGrace are left untouched, so isActive() can still be true, with
        // zeroed levels, until the grace runs out.
        for (int b = 0; b < BANDS; b++) {
            LEVEL[b] = 0.0F;
            SMOOTH[b] = 0.0F;
            PUNCH[b] = 0.0F;
            PULSE[b] = 0.0F;
            PEAK[b] = 0.0F;
            BEAT[b] = false;
            BEAT_COOLDOWN[b] = 0;
            HISTORY_INDEX[b] = 0;
            Arrays.fill(HISTORY_BUFFER[b], 0.0F);
        }
        Arrays.fill(SPECTRUM_LEVEL, 0.0F);
        Arrays.fill(SPECTRUM_PEAK, 0.0F);
        amplitudeReference = 0.0F;
        amplitudeLevel = 0.0F;
    }
}
