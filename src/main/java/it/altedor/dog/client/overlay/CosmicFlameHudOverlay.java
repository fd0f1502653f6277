package it.altedor.dog.client.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import it.altedor.dog.DogConfig;
import it.altedor.dog.registry.ModEffects;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;

/** Animated flame band along the bottom edge while Cosmic Flame is active, pulsing with the effect's proc interval. */
public final class CosmicFlameHudOverlay implements LayeredDraw.Layer {

    public static final CosmicFlameHudOverlay INSTANCE = new CosmicFlameHudOverlay();

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "dog", "textures/gui/cosmic_flame_hud.png");
    /** Flipbook sheet: FRAMES frames of TEX_W x FRAME_H stacked vertically, played at FPS. */
    private static final int TEX_W = 384;
    private static final int FRAME_H = 64;
    private static final int FRAMES = 30;
    /**
     * 30 frames of 64 px give a sheet 1920 px tall.
     */
    private static final int TEX_H = FRAME_H * FRAMES;
    private static final float FPS = 30f;

    private CosmicFlameHudOverlay() {}

    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        int screenW = g.guiWidth();
        int screenH = g.guiHeight();

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        MobEffectInstance effect = mc.player.getEffect(ModEffects.COSMIC_FLAME);
        if (effect == null) return;

        float time = Util.getMillis() / 1000f;
        // The duration in seconds, clamped to 0.25..1, dims the band over the final second. For
        // example, 10 ticks left gives 0.5.
        float remaining = Mth.clamp(effect.getDuration() / 20f, 0.25f, 1f);
        // Amplifier 0 gives 1 and amplifier 2 gives 1.4, which scales the band height.
        float amplifier = 1f + effect.getAmplifier() * 0.2f;

        // The pulse follows the effect's own duration counter, peaking whenever the
        // remaining duration is a multiple of the proc interval.
        float beat = damageBeat(effect.getDuration());
        float intensity = Mth.clamp((0.68f + beat * 0.32f) * remaining, 0f, 1f);

        float alpha = Mth.clamp(intensity, 0f, 1f);

        // Frames follow wall-clock time, so 30 frames at 30 fps loop once a second.
        int frame = ((int) (time * FPS)) % FRAMES;
        float bandScale = 0.26f + 0.04f * beat;
        // For example, screen height 240, beat 1 and amplifier 0 give 0.30 × 240 = 72 px.
        int bandH = (int) (screenH * bandScale * amplifier);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Alpha is set through the shader colour and reset to opaque below so later draws are not
        // faded.
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        g.blit(TEXTURE, 0, screenH - bandH, screenW, bandH,
                0f, frame * (float) FRAME_H, TEX_W, FRAME_H,
                TEX_W, TEX_H);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    /**
     * 1 when the duration is a multiple of the proc interval, easing down towards 0 across
     * the interval.
     */
    private static float damageBeat(int durationTicks) {
        // At least 1 so floorMod never divides by zero or by a negative interval.
        int interval = Math.max(1, DogConfig.COMMON.cosmicFlameProcIntervalTicks.get());
        // floorMod keeps the result in [0, interval) even when the duration is negative.
        int since = Math.floorMod(durationTicks, interval);
        float phase = since / (float) interval;
        // For example, interval 20 and since 10 give 0.5^2.2 ≈ 0.22.
        return (float) Math.pow(1f - phase, 2.2f);
    }
}
