package it.altedor.dog.client.overlay;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * HUD layer for the boss overlays: a two-line boss quote at the bottom of the
 * screen, short taunts, a centred death taunt and an awakening title card.
 *
 * Quote timeline (seconds since trigger):
 *  * line 1 sweeps in letter by letter and shines;
 *  * line 2 reveals its lead, then the impact word SLAMS down with a squash,
 *    a white flash and a short screen-shake burst.
 */
public final class BossQuoteOverlay implements LayeredDraw.Layer {

    /**
     * The only instance; all state is static, so the trigger methods and
     * renderDeathTauntOverScreen share it.
     */
    public static final BossQuoteOverlay INSTANCE = new BossQuoteOverlay();

    // ---- line 1 reveal ----------------------------------------------------
    /** Stagger between successive letters' reveals, in seconds. */
    private static final float CHAR_STAGGER = 0.04f;
    /** How long each letter takes to fade in after its stagger, seconds. */
    private static final float CHAR_FADE_IN = 0.22f;

    // ---- line 2 timing ----------------------------------------------------
    /** When line 2 begins revealing, counted from the trigger. */
    private static final float LINE_2_START = 1.2f;
    /** Duration of the slam (squash -> settle). */
    private static final float SLAM_DURATION = 0.16f;
    /** Everything past this point is just fading out. */
    private static final float HOLD_UNTIL = 7.0f;
    private static final float FADE_OUT = 1.0f;

    /** Peak extra scale a letter punches to right as it reveals, then settles. */
    private static final float CHAR_PUNCH = 0.70f;
    private static final float CHAR_PUNCH_DECAY = 14.0f;
    private static final float SLAM_START_SCALE = 3.0f;
    /** Decay of the white flash after the slam lands. */
    private static final float SLAM_FLASH_DECAY = 5.0f;
    /** Peak screen-shake offset in pixels after a slam lands. */
    private static final float SHAKE_PIXELS = 3.5f;
    private static final float SHAKE_DECAY = 9.0f;
    private static final float SHAKE_FREQUENCY = 55.0f;

    // ---- glow bands and shine -----------------------------------------------
    /** Pulse period of the glow bands behind the text, in seconds. */
    private static final float BAND_PULSE_PERIOD = 2.4f;
    private static final float BAND_PULSE_DEPTH = 0.35f;
    /** Interval between shine sweeps over the text. */
    private static final float SHINE_PERIOD = 2.4f;
    /** How wide (normalised line position) the shine sweep band is. */
    private static final float SHINE_HALF_WIDTH = 0.14f;
    /** Peak brightness of the shine sweep. */
    private static final float SHINE_STRENGTH = 0.85f;

    /** Cyan/magenta tints of the text, lerped per-letter. */
    private static final int TINT_CYAN = 0x66FFE8;
    private static final int TINT_MAGENTA = 0xD95BFF;
    /** Dark outline colour drawn around every glyph. */
    private static final int OUTLINE_RGB = 0x14082A;

    // ---- taunts --------------------------------------------------------------
    private static final float TAUNT_HOLD_BASE = 2.6f;
    private static final float TAUNT_HOLD_PER_CHAR = 0.075f;
    private static final float TAUNT_HOLD_IMPACT_BONUS = 1.8f;
    private static final float TAUNT_HOLD_MAX = 9.0f;
    private static final float TAUNT_FADE_OUT = 0.6f;
    /** Delay before the impact taunt slams in, in seconds. */
    private static final float TAUNT_SLAM_TIME = 0.08f;
    /** The crimson of impact and death taunts. */
    private static final int TAUNT_IMPACT_R = 0xFF, TAUNT_IMPACT_G = 0x4A, TAUNT_IMPACT_B = 0x5A;

    private static String line1() { return Component.translatable("dog.quote.line1").getString(); }
    private static String line2Lead() { return Component.translatable("dog.quote.line2.lead").getString(); }
    private static String line2Word() { return Component.translatable("dog.quote.line2.impact").getString(); }
    /** When the impact word's slam begins. */
    private static float slamTime() { return LINE_2_START + line2Lead().length() * CHAR_STAGGER + 0.35f; }

    /**
     * Zero means idle; every render path treats a zero start time as nothing to draw.
     */
    private static volatile long startMillis = 0L;

    /** Taunt line state. */
    private static volatile long tauntStartMillis = 0L;
    private static String tauntText = "";
    private static boolean tauntImpact = false;
    private static boolean tauntTremble = false;

    private BossQuoteOverlay() {}

    /** (Re)starts the quote animation from the top. */
    public static void trigger() {
        startMillis = Util.getMillis();
    }

    /**
     * Taunt at the bottom of the screen. {@code impact} adds the crimson slam;
     * otherwise the text uses a plain letter-by-letter reveal.
     */
    public static void triggerTaunt(String text, boolean impact) {
        triggerTaunt(text, impact, false);
    }

    /**
     * {@code tremble} makes the slammed text jitter after it lands.
     */
    public static void triggerTaunt(String text, boolean impact, boolean tremble) {
        // The text and flags are plain fields, so they must be assigned before the volatile
        // tauntStartMillis write; a render thread that reads the new start time then also sees
        // these values.
        tauntText = text;
        tauntImpact = impact;
        tauntTremble = tremble;
        tauntStartMillis = Util.getMillis();
    }

    /** Death taunt: a large slam centred on the screen. */
    private static volatile long deathTauntStartMillis = 0L;
    private static String deathTauntText = "";
    private static final float DEATH_HOLD = 2.0f;
    private static final float DEATH_FADE_OUT = 0.5f;
    private static final float DEATH_SLAM = 0.18f;
    private static final float DEATH_BASE_SCALE = 1.8f;
    /**
     * Equals (DEATH_HOLD + DEATH_FADE_OUT) * 1000; keep it in step if either changes.
     */
    public static final long DEATH_TAUNT_TOTAL_MS = 2500L;

    public static void triggerDeathTaunt(String text) {
        // As with the taunt, the text is written before the volatile start time, so a reader that
        // sees the new start also sees the new text.
        deathTauntText = text;
        deathTauntStartMillis = Util.getMillis();
    }

    // ---- title card (awakening) --------------------------------------------
    /** Title card timing: staggered reveal, slam, hold, fade. */
    private static volatile long titleStartMillis = 0L;
    private static final float TITLE_TOP_REVEAL = 1.1f;
    private static final float TITLE_BOTTOM_SLAM = 1.35f;
    private static final float TITLE_HOLD = 4.6f;
    private static final float TITLE_FADE = 1.2f;
    private static final float TITLE_TOP_SPACING = 6f;
    private static final float TITLE_BOTTOM_SPACING = 5f;
    private static String titleTop() { return Component.translatable("dog.title.epithet").getString(); }
    private static String titleBottom() { return Component.translatable("dog.title.name").getString(); }

    /** Kicks off the awakening title card. */
    public static void triggerTitleCard() {
        titleStartMillis = Util.getMillis();
    }

    @Override
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        final int sw = graphics.guiWidth();
        final int sh = graphics.guiHeight();

        // Title card, taunts and death taunt draw first, then the quote.
        renderTitleCard(graphics, sw, sh);
        renderTaunt(graphics, sw, sh);
        renderDeathTaunt(graphics, sw, sh);

        // The volatile start is read once, so a trigger during this frame cannot mix two
        // timelines.
        final long start = startMillis;
        if (start == 0L) return;
        final float t = (Util.getMillis() - start) / 1000.0f;
        // After 8 s (hold 7 plus fade 1) the timer is cleared, so later frames stop at the zero
        // check.
        if (t > HOLD_UNTIL + FADE_OUT) {
            startMillis = 0L;
            return;
        }
        // Falls linearly from 1 at 7 s to 0 at 8 s; at 7.25 s it is 0.75.
        final float alphaMul = t > HOLD_UNTIL ? 1.0f - (t - HOLD_UNTIL) / FADE_OUT : 1.0f;

        final Font font = Minecraft.getInstance().font;
        final int line2Y = sh - 96;
        final int line1Y = line2Y - 14;
        final String line1 = line1();
        final String lead = line2Lead();
        final String word = line2Word();
        // Resolved each frame from the current translation; a 10-letter lead starts the slam at
        // 1.2 + 0.4 + 0.35 = 1.95 s.
        final float slamTime = slamTime();

        // Damped shake after the impact word lands.
        final float sinceSlam = t - (slamTime + SLAM_DURATION);
        float shakeY = 0f;
        if (sinceSlam > 0f) {
            // The envelope exp(-9 s) is about 0.011 after 0.5 s, so the 3.5 px burst is nearly
            // gone by then; one sine period lasts about 0.114 s.
            shakeY = SHAKE_PIXELS * (float) (Math.exp(-SHAKE_DECAY * sinceSlam)
                    * Math.sin(SHAKE_FREQUENCY * sinceSlam));
        }

        final float line1Progress = lineProgress(t, 0f, line1.length());
        final float line2Progress = lineProgress(t, LINE_2_START, lead.length() + word.length());
        final float slamFlash = slamFlash(t);
        // Two glow bands pulse in opposite phase under the lines.
        final float pulseA = 1f + BAND_PULSE_DEPTH
                * (float) Math.sin(t * (Math.PI * 2 / BAND_PULSE_PERIOD));
        // Offset by pi so the second band peaks while the first dips.
        final float pulseB = 1f + BAND_PULSE_DEPTH
                * (float) Math.sin(t * (Math.PI * 2 / BAND_PULSE_PERIOD) + Math.PI);
        if (line1Progress > 0f) {
            drawGlowBand(graphics, font.width(line1), sw, line1Y + shakeY, 0x8A7FB8,
                    22f * pulseA * line1Progress * alphaMul);
        }
        if (line2Progress > 0f) {
            // Peaks near 130 (30 x 1.35 + 90) just as the word lands, well inside the 0..255 alpha
            // byte.
            final float bright = (30f * pulseB + 90f * slamFlash) * line2Progress * alphaMul;
            drawGlowBand(graphics, font.width(lead + word), sw, line2Y + shakeY,
                    blend(0xB44DFF, 0xFFFFFF, slamFlash * 0.7f), bright);
        }

        // Line 1 is drawn muted; line 2 ends in the slammed impact word.
        drawPunchLine(graphics, font, line1, t, 0f, alphaMul, sw, line1Y + shakeY, true);
        drawLine2(graphics, font, t, alphaMul, sw, line2Y + shakeY, lead, word, slamTime);
    }

    private void renderTaunt(GuiGraphics graphics, int sw, int sh) {
        final long start = tauntStartMillis;
        if (start == 0L) return;
        final float t = (Util.getMillis() - start) / 1000.0f;
        final String text = tauntText;
        // Hold grows with length: 20 plain letters hold 2.6 + 1.5 = 4.1 s, or 5.9 s with impact;
        // the 9 s cap is reached at 86 letters plain or 62 with impact.
        final float hold = Math.min(TAUNT_HOLD_MAX,
                TAUNT_HOLD_BASE + text.length() * TAUNT_HOLD_PER_CHAR
                        + (tauntImpact ? TAUNT_HOLD_IMPACT_BONUS : 0f));
        if (t > hold + TAUNT_FADE_OUT) {
            tauntStartMillis = 0L;
            return;
        }
        final float alphaMul = t > hold ? 1f - (t - hold) / TAUNT_FADE_OUT : 1f;
        final Font font = Minecraft.getInstance().font;
        final float baseY = sh - 110;

        if (!tauntImpact) {
            // Plain taunt: rolling reveal without the slam.
            final float progress = lineProgress(t, 0f, text.length());
            final float pulse = 1f + BAND_PULSE_DEPTH
                    * (float) Math.sin(t * (Math.PI * 2 / BAND_PULSE_PERIOD));
            if (progress > 0f) {
                drawGlowBand(graphics, font.width(text), sw, baseY, 0x8A7FB8, 24f * pulse * progress * alphaMul);
            }
            drawPunchLine(graphics, font, text, t, 0f, alphaMul, sw, baseY, false);
            return;
        }

        // Impact taunt: slam in, white flash, screen shake.
        final float sinceSlam = t - TAUNT_SLAM_TIME;
        // Nothing, glow band included, is drawn for the first 0.08 s of an impact taunt.
        if (sinceSlam <= 0f) return;
        final float sinceLand = sinceSlam - SLAM_DURATION;
        final float shakeY = sinceLand > 0f
                ? SHAKE_PIXELS * (float) (Math.exp(-SHAKE_DECAY * sinceLand) * Math.sin(SHAKE_FREQUENCY * sinceLand))
                : 0f;
        // The flash stays full white through the slam, then decays as exp(-5 s), to about 0.37
        // after 0.2 s.
        final float flash = sinceLand > 0f ? (float) Math.exp(-SLAM_FLASH_DECAY * sinceLand) : 1f;
        // Tremble: random jitter every 60 ms, with occasional stronger jolts.
        float trembleX = 0f, trembleY = 0f;
        if (tauntTremble && sinceLand > 0f) {
            // This is wall-clock time, not time since the trigger, so the jitter steps on a global
            // 60 ms grid.
            final int tick = (int) (Util.getMillis() / 60L);
            trembleX = (jitterHash(tick, 3) - 0.5f) * 4f;
            trembleY = (jitterHash(tick, 7) - 0.5f) * 3f;
            // tick / 6 rerolls the jolt only every 360 ms, and roughly one roll in five (above
            // 0.8) scales the jitter by 2.2x.
            if (jitterHash(tick / 6, 11) > 0.8f) { trembleX *= 2.2f; trembleY *= 2.2f; }
        }

        final float bright = (34f + 110f * flash) * alphaMul;
        final int rgb = TAUNT_IMPACT_R << 16 | TAUNT_IMPACT_G << 8 | TAUNT_IMPACT_B;
        drawGlowBand(graphics, font.width(text), sw, baseY + shakeY + trembleY * 0.4f,
                blend(0xB3243A, 0xFFFFFF, flash * 0.7f), bright);

        // The whole text slams in at once and settles to normal size.
        final float p = Mth.clamp(sinceSlam / SLAM_DURATION, 0f, 1f);
        // Squash eases from 3x to 1x; halfway through, the scale is 1.5x and the alpha (p squared)
        // is 25%.
        final float scale = 1f + 2f * (1f - p) * (1f - p);
        final int color = blend(rgb, 0xFFFFFF, flash);
        // One shine index covers the whole string, so it brightens only while the sweep passes
        // mid-line.
        final int shineColor = applyShine(color, text.length() / 2, text.length(), t, 0f, 1f);
        drawGlyph(graphics, font, text, sw / 2f + trembleX, baseY + 4f + shakeY + trembleY, scale, shineColor,
                (int) (p * p * alphaMul * 255f));
    }

    /** Stateless 0..1 hash for the tremble; a new roll every 60 ms. */
    private static float jitterHash(int tick, int salt) {
        // Integer multiplies wrap on overflow and the wrapped bits are part of the mix; the
        // xor-shifts fold high bits into the low ones.
        int h = tick * 374761393 + salt * 668265263;
        h = (h ^ (h >> 13)) * 1274126177;
        h ^= h >> 16;
        // Masking the sign bit keeps the result in 0..1 inclusive.
        return (h & 0x7fffffff) / (float) Integer.MAX_VALUE;
    }

    /**
     * Draws the death taunt on top of a screen, outside the HUD layer.
     */
    public static void renderDeathTauntOverScreen(GuiGraphics graphics, int sw, int sh) {
        // Shares state with the HUD layer, so one death taunt plays on either path.
        if (deathTauntStartMillis == 0L || Minecraft.getInstance().gui == null) return;
        INSTANCE.renderDeathTaunt(graphics, sw, sh);
    }

    private void renderDeathTaunt(GuiGraphics graphics, int sw, int sh) {
        final long start = deathTauntStartMillis;
        if (start == 0L) return;
        final float t = (Util.getMillis() - start) / 1000.0f;
        if (t > DEATH_HOLD + DEATH_FADE_OUT) {
            deathTauntStartMillis = 0L;
            return;
        }
        final float alphaMul = t > DEATH_HOLD ? 1f - (t - DEATH_HOLD) / DEATH_FADE_OUT : 1f;
        final Font font = Minecraft.getInstance().font;
        final String text = deathTauntText;
        final float cx = sw / 2f;
        final float cy = sh * 0.42f;

        // Big centred slam.
        final float p = Mth.clamp(t / DEATH_SLAM, 0f, 1f);
        // The slam eases from 3x the 1.8 base (5.4x) down to 1.8x.
        final float scale = DEATH_BASE_SCALE * (1f + 2f * (1f - p) * (1f - p));
        final float sinceLand = t - DEATH_SLAM;
        final float shakeY = sinceLand > 0f
                ? SHAKE_PIXELS * (float) (Math.exp(-SHAKE_DECAY * sinceLand) * Math.sin(SHAKE_FREQUENCY * sinceLand))
                : 0f;
        final float flash = sinceLand > 0f ? (float) Math.exp(-SLAM_FLASH_DECAY * sinceLand) : 1f;
        final int rgb = TAUNT_IMPACT_R << 16 | TAUNT_IMPACT_G << 8 | TAUNT_IMPACT_B;
        // Band width uses the settled base scale, not the slam scale, so the band does not swell
        // during the slam.
        drawGlowBand(graphics, (int) (font.width(text) * DEATH_BASE_SCALE), sw, cy + shakeY,
                blend(0xB3243A, 0xFFFFFF, flash * 0.7f), (44f + 120f * flash) * alphaMul);
        final int color = blend(rgb, 0xFFFFFF, flash);
        drawGlyph(graphics, font, text, cx, cy + 4f + shakeY, scale, color, (int) (p * p * alphaMul * 255f));
    }

    /** 0..1 progress of a line's reveal from the trigger, given its start and length. */
    private static float lineProgress(float t, float lineStart, int length) {
        // The 0.22 s term keeps the span non-zero for empty text; a 20-letter line completes in
        // 1.02 s.
        return Mth.clamp((t - lineStart) / (length * CHAR_STAGGER + CHAR_FADE_IN), 0f, 1f);
    }

    /** Decaying white flash right after the impact word lands (0 before). */
    private static float slamFlash(float t) {
        // Zero until the word lands; slamTime is recomputed from the current translations.
        final float sinceLand = t - (slamTime() + SLAM_DURATION);
        return sinceLand < 0f ? 0f : (float) Math.exp(-SLAM_FLASH_DECAY * sinceLand);
    }

    /**
     * Awakening title card: the epithet reveals letter by letter, then the name
     * slams in large below it, flashes white and shakes.
     */
    private void renderTitleCard(GuiGraphics graphics, int sw, int sh) {
        final long start = titleStartMillis;
        if (start == 0L) return;
        final float t = (Util.getMillis() - start) / 1000.0f;
        // Hold plus fade.
        if (t > TITLE_HOLD + TITLE_FADE) {
            titleStartMillis = 0L;
            return;
        }
        final float alphaMul = t > TITLE_HOLD ? 1f - (t - TITLE_HOLD) / TITLE_FADE : 1f;
        final Font font = Minecraft.getInstance().font;
        final int cx = sw / 2;
        final float topY = sh * 0.34f;
        final float bottomY = sh * 0.56f;
        final String top = titleTop();
        final String bottom = titleBottom();

        // Epithet reveals letter by letter.
        final float topReveal = Mth.clamp(t / TITLE_TOP_REVEAL, 0f, 1f);
        final float topPulse = 1f + 0.3f * (float) Math.sin(t * (Math.PI * 2 / 2.4));
        drawGlowBand(graphics, (int) (spacedWidth(font, top, 1f, TITLE_TOP_SPACING)
                * 0.4f), sw, topY, 0x4A6FB8, 18f * topPulse * topReveal * alphaMul);
        drawSpacedTitle(graphics, font, top, cx, topY, 1f, TITLE_TOP_SPACING, alphaMul, topReveal, t, 0f);

        // Name slams in large, settles, then shakes.
        if (t >= TITLE_BOTTOM_SLAM) {
            final float slamP = Mth.clamp((t - TITLE_BOTTOM_SLAM) / 0.18f, 0f, 1f);
            // Scale eases from 5x to 2x; halfway through the slam it is 2.75x.
            final float scale = 2.0f + 3.0f * (1f - slamP) * (1f - slamP);
            // 1.53 s is TITLE_BOTTOM_SLAM 1.35 plus the 0.18 s slam above, so the flash stays full
            // white until the name lands.
            final float sinceLand = t - 1.53f;
            final float flash = sinceLand < 0f ? 1f : (float) Math.exp(-6f * sinceLand);
            final float shake = sinceLand > 0f
                    ? 4f * (float) (Math.exp(-SHAKE_DECAY * sinceLand) * Math.sin(48f * sinceLand))
                    : 0f;
            final float bright = (26f + 120f * flash) * alphaMul;
            drawGlowBand(graphics, (int) (spacedWidth(font, bottom, 2f, TITLE_BOTTOM_SPACING) * 0.4f),
                    sw, bottomY + shake, blend(0x7A2FD0, 0xFFFFFF, flash * 0.7f), bright);
            drawSpacedTitle(graphics, font, bottom, cx, bottomY + shake, scale, TITLE_BOTTOM_SPACING,
                    alphaMul, 1f, t, flash * 0.55f);
        }

    }

    /** Width of {@code text} with {@code spacing}px of tracking per glyph. */
    private static float spacedWidth(Font font, String text, float scale, float spacing) {
        float w = 0f;
        for (int i = 0; i < text.length(); i++) {
            w += font.width(String.valueOf(text.charAt(i))) * scale + spacing;
        }
        // Drops the spacing after the last glyph; empty text gives -spacing.
        return w - spacing;
    }

    /**
     * Centered, letter-spaced title with the whole-line reveal (progress scaled by
     * the text length, so it fills left to right). Letters wave gently and use the
     * cyan/magenta tint; {@code flash} blends them toward white.
     */
    private void drawSpacedTitle(GuiGraphics graphics, Font font, String text, int cx, float cy,
                                 float scale, float spacing, float alphaMul, float reveal, float t, float flash) {
        final float total = spacedWidth(font, text, scale, spacing);
        float x = cx - total / 2f;
        for (int i = 0; i < text.length(); i++) {
            final String ch = String.valueOf(text.charAt(i));
            final float cw = font.width(ch) * scale;
            // Each letter takes 1/length of the reveal to fade in; with 10 letters at reveal 0.35,
            // letter 3 is half shown (3.5 - 3).
            final float charShown = reveal * text.length() - i;
            final int alpha = (int) (255f * alphaMul * Mth.clamp(charShown, 0f, 1f));
            // Same threshold as drawGlyph, so hidden letters skip the tint and wave work.
            if (alpha >= 10) {
                final int rgb = blend(tintColor(i, text.length(), t),
                        0xFFFFFF, flash);
                final float wave = (float) Math.sin(t * 2.0 + i * 0.5) * 1.5f * scale;
                drawGlyph(graphics, font, ch, x + cw / 2f, cy + wave, scale, rgb, alpha);
            }
            // Tracking is added unscaled, matching spacedWidth, so the layout stays centred while
            // only the glyphs grow.
            x += cw + spacing;
        }
    }

    // ---- drawing ------------------------------------------------------------

    /**
     * Soft horizontal glow band behind a line of text, with stepped fading edges
     * on both sides.
     */
    private static void drawGlowBand(GuiGraphics graphics, int textWidth, int sw, float centerBaseY, int rgb, float alpha) {
        final int a = (int) alpha;
        if (a < 4) return;
        final int cx = sw / 2;
        // The band reaches 14 px past each side of the text.
        final int halfWidth = textWidth / 2 + 14;
        final int ring = 22;          // rim width
        final int step = 3;           // px per ring step
        // The band spans from 9 px above to 17 px below the base line, with its fade centre at +4,
        // the same offset the glyph calls add to baseY.
        final int top = (int) centerBaseY - 9;
        final int bot = (int) centerBaseY + 17;
        final int mid = (int) centerBaseY + 4; // fade centre

        // Only the inner colour carries alpha; outer is rgb with a zero alpha byte, so rgb must
        // fit in 24 bits or its top byte becomes alpha.
        final int inner = (a << 24) | rgb;
        final int outer = rgb;
        // Fade from transparent to the band colour and back.
        graphics.fillGradient(cx - halfWidth, top, cx + halfWidth, mid, outer, inner);
        graphics.fillGradient(cx - halfWidth, mid, cx + halfWidth, bot, inner, outer);
        for (int i = 1; i <= 3; i++) {
            // Ring alphas fall to about 71%, 43% and 14% of a; the loop stops at the first ring
            // below 4.
            final int ringAlpha = (int) (a * (1f - i / 3.5f));
            if (ringAlpha < 4) break;
            final int rc = (ringAlpha << 24) | rgb;
            // Rings sit 7, 14 and 22 px beyond the band edge, each strip 7 px wide and 3 px
            // shorter at top and bottom than the one before.
            final int d = ring * i / 3;
            graphics.fillGradient(cx - halfWidth - d, top + step * i, cx - halfWidth - d + ring / 3, mid, outer, rc);
            graphics.fillGradient(cx - halfWidth - d, mid, cx - halfWidth - d + ring / 3, bot - step * i, rc, outer);
            graphics.fillGradient(cx + halfWidth + d - ring / 3, top + step * i, cx + halfWidth + d, mid, outer, rc);
            graphics.fillGradient(cx + halfWidth + d - ring / 3, mid, cx + halfWidth + d, bot - step * i, rc, outer);
        }
    }

    /** Letter-by-letter punch reveal; {@code muted} draws it grey with a weaker shine. */
    private static void drawPunchLine(GuiGraphics graphics, Font font, String text, float t, float lineStart,
                                      float alphaMul, int sw, float baseY, boolean muted) {
        if (t < lineStart) return;
        // Letters advance by their unscaled width, so the punch never pushes neighbours; each
        // letter is drawn centred in its own slot.
        float x = (sw - font.width(text)) / 2f;
        for (int i = 0; i < text.length(); i++) {
            final String ch = String.valueOf(text.charAt(i));
            final float cw = font.width(ch);
            final float sinceReveal = t - (lineStart + i * CHAR_STAGGER);
            if (sinceReveal > 0f) {
                final float alpha = Mth.clamp(sinceReveal / CHAR_FADE_IN, 0f, 1f) * alphaMul;
                // Each letter punches to 1.7x and decays as exp(-14 s), to about 1.17x after 0.1
                // s.
                final float scale = 1f + CHAR_PUNCH * (float) Math.exp(-CHAR_PUNCH_DECAY * sinceReveal);
                int rgb = muted ? 0xB8BEC4 : tintColor(i, text.length(), t);
                rgb = applyShine(rgb, i, text.length(), t, lineStart, muted ? 0.4f : 1f);
                drawGlyph(graphics, font, ch, x + cw / 2f, baseY + 4f, scale, rgb, (int) (alpha * 255f));
            }
            x += cw;
        }
    }

    /**
     * Line 2: the lead punches in like line 1; the impact word then slams down in
     * its place and settles.
     */
    private static void drawLine2(GuiGraphics graphics, Font font, float t, float alphaMul, int sw, float baseY,
                                  String lead, String word, float slamTime) {
        if (t < LINE_2_START) return;
        final String full = lead + word;
        final float lineX = (sw - font.width(full)) / 2f;

        // Lead punch-reveal, laid out on the full line so the slam lands in place.
        float x = lineX;
        for (int i = 0; i < lead.length(); i++) {
            final String ch = String.valueOf(lead.charAt(i));
            final float cw = font.width(ch);
            final float sinceReveal = t - (LINE_2_START + i * CHAR_STAGGER);
            if (sinceReveal > 0f) {
                final float alpha = Mth.clamp(sinceReveal / CHAR_FADE_IN, 0f, 1f) * alphaMul;
                final float scale = 1f + CHAR_PUNCH * (float) Math.exp(-CHAR_PUNCH_DECAY * sinceReveal);
                // Tint and shine use the full line length, so the lead's gradient lines up with
                // the word's place on the line.
                final int rgb = applyShine(tintColor(i, full.length(), t), i, full.length(), t, LINE_2_START, 1f);
                drawGlyph(graphics, font, ch, x + cw / 2f, baseY + 4f, scale, rgb, (int) (alpha * 255f));
            }
            x += cw;
        }

        // The impact word stays hidden until its slam.
        final float sinceSlam = t - slamTime;
        if (sinceSlam <= 0f) return;

        final float p = Mth.clamp(sinceSlam / SLAM_DURATION, 0f, 1f);
        final float scale = 1f + 2f * (1f - p) * (1f - p); // ease-out squash -> settle
        final float alpha = p * p * alphaMul;              // quick ease-in fade
        // White flash while landing, decaying right after.
        final float flash = p < 1f ? 1f : (float) Math.exp(-SLAM_FLASH_DECAY * (sinceSlam - SLAM_DURATION));
        final int rgb = blend(TINT_MAGENTA, 0xFFFFFF, flash);

        // The word stays centred in place as it punches/settles.
        final int sRgb = applyShine(rgb, lead.length() + word.length() / 2, full.length(), t, LINE_2_START, 1f);
        // The word is centred where it sits in the full laid-out line, so the slam settles into
        // place after the lead.
        final float wordCenterX = lineX + font.width(lead) + font.width(word) / 2f;
        drawGlyph(graphics, font, word, wordCenterX, baseY + 4f, scale, sRgb, (int) (alpha * 255f));
    }

    /**
     * Draws text centred on (cx, cy), scaled, with a one-pixel outline on four
     * sides.
     */
    private static void drawGlyph(GuiGraphics graphics, Font font, String text, float cx, float cy,
                                  float scale, int rgb, int alpha) {
        // Font treats a colour whose alpha byte is below 4 as fully opaque, so faint draws are
        // skipped outright; the cut-off of 10 also drops glyphs too faint to notice.
        if (alpha < 10) return;
        final PoseStack pose = graphics.pose();
        pose.pushPose();
        // Translating before scaling makes the scale pivot on (cx, cy), so a punching or slamming
        // string grows about its centre instead of its left edge.
        pose.translate(cx, cy, 0f);
        pose.scale(scale, scale, 1f);
        // Drawn at minus half its width and at y -4 in the scaled frame, the text stays centred on
        // the pivot whatever the scale.
        final float x = -font.width(text) / 2f;
        final float y = -4f;
        final int outline = ((int) (alpha * 0.9f)) << 24 | OUTLINE_RGB;
        // The outline runs at 90% of the text alpha and gets the same cut-off, so it drops out
        // slightly before the fill does.
        if ((alpha * 0.9f) >= 10f) {
            graphics.drawString(font, text, x + 1f, y, outline, false);
            graphics.drawString(font, text, x - 1f, y, outline, false);
            graphics.drawString(font, text, x, y + 1f, outline, false);
            graphics.drawString(font, text, x, y - 1f, outline, false);
        }
        graphics.drawString(font, text, x, y, (alpha << 24) | rgb, false);
        pose.popPose();
    }

    /** A bright band sweeping along the text every SHINE_PERIOD. */
    private static int applyShine(int rgb, int index, int length, float t, float lineStart, float alphaScale) {
        final float local = t - lineStart;
        if (local <= 0f) return rgb;
        // local is positive here, so % yields a value in 0..SHINE_PERIOD.
        final float loop = (local % SHINE_PERIOD) / SHINE_PERIOD; // 0..1 per period
        // The sweep centre runs from -0.28 to 1.28; with a half width of 0.14 the band is fully
        // off the line at both ends (-0.14 and 1.14), so each pass starts and ends unseen.
        final float sweep = loop * 1.56f - 0.28f; // enter/exit beyond the line ends
        // Max(1, ...) avoids dividing by zero for one-letter or empty text, where the position is
        // 0.
        final float pos = (float) index / Math.max(1, length - 1);
        final float d = Math.abs(pos - sweep);
        if (d >= SHINE_HALF_WIDTH) return rgb;
        final float k = 1f - d / SHINE_HALF_WIDTH;
        return blend(rgb, 0xFFFFFF, k * k * SHINE_STRENGTH * alphaScale);
    }

    /** Linear blend of two RGB ints by {@code factor} (0..1). */
    private static int blend(int from, int to, float factor) {
        // The factor is clamped so summed flash values cannot extrapolate; channels are masked to
        // 8 bits, dropping any alpha, and the int cast truncates.
        factor = Mth.clamp(factor, 0f, 1f);
        final int r = (int) Mth.lerp(factor, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
        final int g = (int) Mth.lerp(factor, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
        final int b = (int) Mth.lerp(factor, from & 0xFF, to & 0xFF);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Cyan/magenta tint that drifts along the line over time.
     */
    private static int tintColor(int index, int length, float t) {
        final float pos = (float) index / Math.max(1, length - 1);
        float wave = pos + t * 0.15f;
        // The double modulo keeps a negative wave in 0..1; the fold maps 0, 0.5 and 1 to 1, 0 and
        // 1, so the tint goes magenta, cyan, magenta. With t * 0.15 the pattern drifts one full
        // cycle every 6.7 s.
        wave = Math.abs((wave % 1f + 1f) % 1f * 2f - 1f); // triangle 0..1
        return blend(TINT_CYAN, TINT_MAGENTA, wave);
    }
}
