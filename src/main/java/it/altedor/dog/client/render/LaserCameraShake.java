/*
 * Tracks laser volley entities on the client and adds a short, distance-scaled shake to the camera
 * angles just after each volley fires. Join and leave events keep ACTIVE in step with the level,
 * and a client tick prunes volleys that were removed or belong to another level. The camera-angle
 * event reads ACTIVE every frame. Only the strongest volley counts, so overlapping volleys never
 * add up beyond the single largest shake.
 */
package it.altedor.dog.client.render;

import it.altedor.dog.entity.projectile.DogLaserVolleyEntity;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * Camera shake for nearby laser volleys once their telegraph has passed.
 * Strength 0.9° fading out over 6 ticks, with linear distance falloff over
 * a 90-block range; skipped entirely while paused.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class LaserCameraShake {

    /**
     * Shake window in ticks after the telegraph ends; the envelope falls linearly to zero across
     * it.
     */
    private static final float SHAKE_DURATION_TICKS = 6F;
    private static final float SHAKE_AMPLITUDE_DEG = 0.9F;
    /**
     * Volleys this many blocks away or farther add no shake.
     */
    private static final double SHAKE_RANGE = 90D;

    /** Client-side volleys currently in the level; pruned on leave and every tick. */
    private static final Set<DogLaserVolleyEntity> ACTIVE = new LinkedHashSet<>();

    private LaserCameraShake() {
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only client-side volleys are tracked, since the shake is a local camera effect.
        if (event.getLevel().isClientSide && event.getEntity() instanceof DogLaserVolleyEntity volley) {
            ACTIVE.add(volley);
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof DogLaserVolleyEntity volley) {
            ACTIVE.remove(volley);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        if (Minecraft.getInstance().level == null) {
            ACTIVE.clear();
            return;
        }
        // Drops volleys that were removed or whose level is no longer the current client level.
        ACTIVE.removeIf(v -> v.isRemoved() || v.level() != Minecraft.getInstance().level);
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null || minecraft.isPaused()) {
            return;
        }

        // Strongest current contributor, quantified by distance falloff.
        float strongest = 0F;
        for (DogLaserVolleyEntity volley : ACTIVE) {
            // Ticks since the telegraph ended: with 20 telegraph ticks, tickCount 22 and partial
            // tick 0.5, sinceFire is 2.5.
            float sinceFire = volley.tickCount + (float) event.getPartialTick() - volley.getTelegraphTicks();
            // Only the open window (0, 6) shakes; volleys that have not fired yet or are past the
            // window are skipped.
            if (sinceFire <= 0F || sinceFire >= SHAKE_DURATION_TICKS) {
                continue;
            }
            double dist = minecraft.player.distanceTo(volley);
            if (dist >= SHAKE_RANGE) {
                continue;
            }
            // Worked example: at 45 blocks the falloff is 0.5, and with sinceFire 2.5 the envelope
            // is 1 - 2.5/6 ≈ 0.583, so this volley contributes 0.9 × 0.5 × 0.583 ≈ 0.26 degrees.
            float falloff = 1F - (float) (dist / SHAKE_RANGE);
            float envelope = 1F - sinceFire / SHAKE_DURATION_TICKS;
            strongest = Math.max(strongest, SHAKE_AMPLITUDE_DEG * falloff * envelope);
        }
        if (strongest <= 0F) {
            return;
        }

        // Fully deterministic: incommensurate world-tick phases, no RNG.
        float t = (float) ((minecraft.level.getGameTime() + event.getPartialTick()) * 2.4D);
        event.setYaw(event.getYaw() + strongest * (float) Math.sin(t * 1.13F));
        event.setPitch(event.getPitch() + strongest * (float) Math.sin(t * 1.71F + 1.3F));
        // Roll swings at 0.6 of the shared amplitude, while yaw and pitch use the full amount.
        event.setRoll(event.getRoll() + strongest * 0.6F * (float) Math.sin(t * 2.31F + 2.6F));
    }
}
