package it.altedor.dog.client.render;

import it.altedor.dog.DogConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-only camera additions — a decaying jolt with an FOV punch for hits,
 * a rumble for tremors, and the phase-2 breathing driven by
 * {@link Phase2TransitionEffects#ambientIntensity()}. Kicks and tremors are
 * skipped when screen shake is disabled in {@link DogConfig}.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class ScreenShaker {

    private ScreenShaker() {}

    // Breathing: a slow FOV swell and a slower roll drift, both plain sines of
    // game time.
    private static final double BREATH_FOV_DEG = 2.0;
    private static final double BREATH_PERIOD_SECONDS = 3.5;
    private static final float ROLL_DRIFT_DEG = 0.8f;
    private static final double ROLL_PERIOD_SECONDS = 5.2;

    // Current kick in DEGREES, decaying quadratically.
    private static float kickAmplitudeDeg = 0f;
    /**
     * Times are in game ticks. A duration of zero disables the jolt.
     */
    private static float kickTicksTotal = 0f;
    private static double kickStartTime = 0;

    // FOV punch started with each kick, decaying cubically.
    private static final double PUNCH_FOV_DEG = 9.0;
    private static final float PUNCH_DECAY_TICKS = 30f;
    // Start time of the running punch; negative when none is running.
    private static double punchStartTime = -1;

    /** A flinch + shake for the boss taking pressure — a hit landed, a special opened. */
    public static void kick(float amplitudeDeg, int ticksTotal) {
        var mc = Minecraft.getInstance();
        if (mc.level == null) return;
        if (!DogConfig.CLIENT.screenShakeEnabled.get()) return;
        // A kick always replaces the running jolt, whatever its strength, and restarts the FOV
        // punch.
        kickAmplitudeDeg = amplitudeDeg;
        kickTicksTotal = ticksTotal;
        kickStartTime = mc.level.getGameTime();
        punchStartTime = kickStartTime;
    }

    /**
     * Ambient rumble — an earthquake undercurrent rather than a discrete hit.
     * It lives in the same decaying jolt as {@link #kick}, so the existing
     * camera handler shakes it with no new channel; a weaker tremor won't cut
     * a stronger running jolt short. Unlike {@code kick} it adds no FOV punch.
     */
    public static void tremor(float amplitudeDeg, int ticksTotal) {
        var mc = Minecraft.getInstance();
        // A tremor replaces the current jolt only when it is at least as strong. An equal tremor
        // restarts the jolt.
        if (mc.level == null || kickAmplitudeDeg > amplitudeDeg) return;
        if (!DogConfig.CLIENT.screenShakeEnabled.get()) return; // the kill-switch always wins
        kickAmplitudeDeg = amplitudeDeg;
        kickTicksTotal = ticksTotal;
        kickStartTime = mc.level.getGameTime();
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        var mc = Minecraft.getInstance();
        var level = mc.level;
        if (level == null) return;

        // Game time plus partial tick, so the motion is smooth between ticks.
        double time = level.getGameTime() + event.getPartialTick();

        if (kickAmplitudeDeg > 0f) {
            float t = (float) (time - kickStartTime);
            // t is negative when the start time is ahead of the frame time. In that case nothing
            // is applied yet.
            if (t >= 0f && t < kickTicksTotal) {
                float envelope = 1f - t / kickTicksTotal;
                // Halfway through, the envelope is 0.5 and the amplitude is 25% of the peak.
                float amp = kickAmplitudeDeg * envelope * envelope; // sharp in, quick out
                // Yaw, pitch and roll use different rates and offsets, so the three axes never
                // move in lockstep.
                event.setYaw(event.getYaw() + amp * (float) Math.sin(t * 2.17));
                event.setPitch(event.getPitch() + amp * (float) Math.sin(t * 1.13 + 1.7));
                event.setRoll(event.getRoll() + amp * 0.8f * (float) Math.sin(t * 1.61 + 0.6));
            } else if (t >= kickTicksTotal) {
                // Zeroing the amplitude lets a tremor of any strength start again and skips this
                // block on later frames.
                kickAmplitudeDeg = 0f;
            }
        }

        // Slow roll drift, scaled by the current phase-2 ambient intensity.
        float grip = Phase2TransitionEffects.ambientIntensity();
        if (grip > 0f) {
            event.setRoll(event.getRoll()
                + grip * ROLL_DRIFT_DEG * (float) Math.sin(Math.PI * 2.0 * (time / 20.0) / ROLL_PERIOD_SECONDS));
        }
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        var mc = Minecraft.getInstance();
        var level = mc.level;
        if (level == null) return;

        double time = level.getGameTime() + event.getPartialTick();
        double fov = event.getFOV();

        float grip = Phase2TransitionEffects.ambientIntensity();
        if (grip > 0f) {
            // At full grip the FOV swings by ±2° over a 3.5-second cycle.
            fov += grip * BREATH_FOV_DEG
                * Math.sin(Math.PI * 2.0 * (time / 20.0) / BREATH_PERIOD_SECONDS);
        }

        if (punchStartTime >= 0f) {
            float t = (float) (time - punchStartTime);
            if (t >= 0f && t < PUNCH_DECAY_TICKS) {
                // Cubic decay: hard punch, fast release.
                float p = 1f - t / PUNCH_DECAY_TICKS;
                // At t=0 the punch adds 9°. At t=15, p is 0.5, so it adds about 1.1°.
                fov += PUNCH_FOV_DEG * p * p * p;
            } else if (t >= PUNCH_DECAY_TICKS) {
                punchStartTime = -1f;
            }
        }

        // The FOV is only written back when something changed, and it is kept between 10 and 170
        // degrees.
        if (fov != event.getFOV()) event.setFOV(Mth.clamp(fov, 10d, 170d));
    }
}
