/*
 * Client-side state and drawing for the boss's death sequence. Stage cues from the server arrive
 * through onStage, which starts the wind-down clock, queues short-lived puffs, triggers flashes
 * and screen shakes, and swaps to the eulogy music. The per-tick handler cross-checks the head
 * entity's synced phase, so the dying flag is set or cleared even if a cue is missed, and it also
 * expires old puffs. Renderers poll isDying and bodyAlpha, which derive a fade from game time
 * elapsed since the start. Each frame after particles, live puffs are drawn as additive
 * camera-facing glow quads in a single batch.
 */
package it.altedor.dog.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.altedor.dog.client.atmosphere.SoftGlowTexture;
import it.altedor.dog.client.overlay.SpaceFractureOverlay;
import it.altedor.dog.client.sound.DogBossMusic;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.boss.DevourerPhase;
import it.altedor.dog.network.ClientboundPhase2Packet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Death wind-down presentation: a slow body fade the model renderers read,
 * plus soft puff bursts at positions sent with each stage cue, screen flashes
 * and shakes, and the switch to the eulogy music.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class DogDeathEffects {

    /**
     * Ticks of game time for the fade to reach its floor; 200 ticks is 10 seconds at 20 ticks per
     * second.
     */
    private static final int DEATH_DURATION = 200;
    /**
     * Puff lifetime in ticks, used both for expiry in onClientTick and for the fade maths while
     * drawing.
     */
    private static final float PUFF_LIFE_TICKS = 16f;
    /**
     * Cap on queued puffs; segment-break cues that arrive past it are dropped, not queued.
     */
    private static final int MAX_PUFFS = 64;

    /**
     * The seed fixes each puff's shard count and angles, so they stay the same from frame to
     * frame.
     */
    private record Puff(long spawnTime, Vec3 pos, long seed) {}

    /**
     * Static state read by the renderers and the event handlers; it is reset whenever no level is
     * loaded.
     */
    private static boolean dying = false;
    private static long deathStart = 0L;
    private static final List<Puff> PUFFS = new ArrayList<>();

    private DogDeathEffects() {}

    public static boolean isDying() {
        return dying;
    }

    private static float deathProgress() {
        Minecraft mc = Minecraft.getInstance();
        if (!dying || mc.level == null) return 0f;
        // Elapsed ticks divided by the duration, clamped to 0..1; 50 ticks after the start gives
        // 0.25, and a time before deathStart clamps to 0.
        return Mth.clamp((float) (mc.level.getGameTime() - deathStart) / DEATH_DURATION, 0f, 1f);
    }

    /**
     * Body alpha for the model renderers: 1 while alive, ramping down to 5%
     * over the death duration.
     */
    public static float bodyAlpha() {
        if (!dying) return 1f;
        // At p = 0.25, 0.25^1.5 = 0.125, so alpha is 1 - 0.119 = 0.881; at p = 1 it bottoms out at
        // 0.05.
        float p = deathProgress();
        // Visibly fading early, so the body doesn't just hold then jump.
        return Mth.clamp(1f - (float) Math.pow(p, 1.5) * 0.95f, 0.0f, 1f);
    }

    /**
     * Handles one stage cue with its position; cues arriving with no level loaded are ignored, and
     * unknown stage bytes do nothing.
     */
    public static void onStage(byte stage, double x, double y, double z) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        long now = mc.level.getGameTime();
        switch (stage) {
            case ClientboundPhase2Packet.STAGE_DEATH_BEGIN -> {
                dying = true;
                deathStart = now;
                // A new death start discards puffs left over from any earlier sequence.
                PUFFS.clear();
                DogBossMusic.swapToEulogy();
            }
            case ClientboundPhase2Packet.STAGE_DEATH_SEGMENT_BREAK -> {
                // Each break adds one puff stamped with the current game time and a fresh seed
                // from the level's random source.
                if (PUFFS.size() < MAX_PUFFS) {
                    PUFFS.add(new Puff(now, new Vec3(x, y, z), mc.level.random.nextLong()));
                }
            }
            case ClientboundPhase2Packet.STAGE_DEATH_FLASH -> {
                // A short gentle flash and shake.
                SpaceFractureOverlay.flash();
                ScreenShaker.kick(2.0f, 30);
            }
            case ClientboundPhase2Packet.STAGE_DEATH_FUNERAL -> {
                // Final burst at the given position, with a stronger flash and shake.
                Phase2TransitionEffects.deathFinale(x, y, z);
                SpaceFractureOverlay.flash();
                ScreenShaker.kick(4.0f, 55);
            }
            // Swaps to the eulogy music on its own, independently of the death-start cue.
            case ClientboundPhase2Packet.STAGE_EULOGY_START -> {
                DogBossMusic.swapToEulogy();
            }
            default -> {}
        }
    }

    /**
     * Tracks the head's synced phase: entering DYING starts the wind-down
     * (in case the start cue was missed), leaving it clears the flag. Also
     * expires old puffs.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no level, the state is reset, so a fade in progress does not carry over into the
        // next world.
        if (mc.level == null) {
            dying = false;
            PUFFS.clear();
            return;
        }
        boolean phaseDying = false;
        // Scans every entity the level renders for a head in the DYING phase; the first match is
        // enough.
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity instanceof DevourerHeadEntity head
                    && head.getPhase() == DevourerPhase.DYING) {
                phaseDying = true;
                break;
            }
        }
        // A phase entering DYING without a start cue starts the clock from now; leaving it drops
        // only the flag, so deathStart and puffs stay as they are.
        if (phaseDying && !dying) {
            dying = true;
            deathStart = mc.level.getGameTime();
            DogBossMusic.swapToEulogy();
        } else if (!phaseDying && dying) {
            // No dying head any more — drop the stale wind-down.
            dying = false;
        }
        // Removes puffs whose age has reached the 16-tick life; rendering also skips such puffs,
        // so this only keeps the list short.
        PUFFS.removeIf(p -> mc.level.getGameTime() - p.spawnTime >= PUFF_LIFE_TICKS);
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // Only draws while puffs exist; they expire on their own.
        if (PUFFS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Game time plus the frame's partial tick gives a fractional age, so puffs grow and fade
        // smoothly between ticks.
        double now = mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();

        // Additive blending (source alpha, destination one) with depth writes off lets overlapping
        // glows brighten each other without hiding what is behind them, and culling is off so the
        // quads show from either side; all of this is restored after drawing.
        RenderSystem.enableBlend();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, SoftGlowTexture.get());
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);

        // Every puff goes into this one quad batch, which is drawn once at the end.
        Tesselator tesselator = Tesselator.getInstance();
        BufferBuilder builder = tesselator.begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR);

        for (Puff p : PUFFS) {
            float age = (float) (now - p.spawnTime);
            // Negative or expired ages are skipped, so t stays within 0..1 below.
            if (age < 0f || age >= PUFF_LIFE_TICKS) continue;
            float t = age / PUFF_LIFE_TICKS;
            // Quadratic fade: at t = 0.5 the factor is 0.25, so glow size and alpha fall off
            // quickly late in the puff's life.
            float fade = (1f - t) * (1f - t);
            poseStack.pushPose();
            // Vertices are built relative to the puff, translated by its offset from the camera.
            poseStack.translate(p.pos.x - cam.x, p.pos.y - cam.y, p.pos.z - cam.z);
            Matrix4f pose = poseStack.last().pose();
            Vec3 fwd = p.pos.subtract(cam);
            // Builds a basis that faces the camera: forward points from the camera to the puff,
            // right comes from crossing with world up, and up completes the frame. A puff at the
            // camera uses +Z, and a view straight up or down crosses with X instead, to avoid a
            // zero vector.
            Vec3 forward = fwd.lengthSqr() > 1e-4 ? fwd.normalize() : new Vec3(0, 0, 1);
            Vec3 right = forward.cross(new Vec3(0, 1, 0));
            if (right.lengthSqr() < 1e-6) right = forward.cross(new Vec3(1, 0, 0));
            right = right.normalize();
            Vec3 up = right.cross(forward).normalize();

            // Camera-facing outer glow and bright core in a lavender palette.
            softDot(builder, pose, right, up, Vec3.ZERO, 1.6f * fade, 190, 90, 255, (int) (200 * fade));
            // The core only shrinks to half size by the end, while the outer glow shrinks with the
            // fade all the way to zero.
            softDot(builder, pose, right, up, Vec3.ZERO, 0.8f * (1f - t * 0.5f), 255, 240, 255, (int) (230 * fade));
            // A halo ring, widening as it fades.
            softRing(builder, pose, right, up, 0.4f + t * 3.0f, 0.35f, 230, 170, 255, (int) (150 * fade));
            // A few shards radiating outward at seeded angles.
            RandomSource rs = RandomSource.create(p.seed);
            // Three or four shards, chosen by the seed's lowest bit; an odd seed gives 4.
            int sprays = 3 + (int) (p.seed & 1);
            for (int s = 0; s < sprays; s++) {
                double ang = rs.nextFloat() * Math.PI * 2.0;
                Vec3 dir = right.scale(Math.cos(ang)).add(up.scale(Math.sin(ang)));
                // Reach grows with t, up to 1.5 to 3 blocks, and each shard is drawn from half the
                // reach out to the full reach, leaving a gap at the centre.
                double reach = (1.5 + rs.nextFloat() * 1.5) * t;
                softLine(builder, pose, right, up, dir.scale(reach * 0.5), dir.scale(reach),
                        0.18f * fade, 255, 235, 255, (int) (200 * fade));
            }
            poseStack.popPose();
        }

        // Hands the finished batch to DogRenderTypes for drawing before the render state is
        // restored.
        DogRenderTypes.drawIfAny(builder);
        // Restores culling, depth writes and default blending so later passes draw as usual.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    // ── Soft quad helpers ──

    private static void softDot(BufferBuilder b, Matrix4f pose, Vec3 right, Vec3 up,
                                Vec3 center, float halfSize, int r, int g, int bl, int a) {
        // Quads with alpha below 3 or with no size are skipped, since they would barely show.
        if (a < 3 || halfSize <= 0) return;
        Vec3 rh = right.scale(halfSize);
        Vec3 uh = up.scale(halfSize);
        // The four corners go in order around the square, mapping the full 0..1 range of the glow
        // texture.
        vertexTex(b, pose, center.subtract(rh).subtract(uh), 0, 0, r, g, bl, a);
        vertexTex(b, pose, center.add(rh).subtract(uh), 1, 0, r, g, bl, a);
        vertexTex(b, pose, center.add(rh).add(uh), 1, 1, r, g, bl, a);
        vertexTex(b, pose, center.subtract(rh).add(uh), 0, 1, r, g, bl, a);
    }

    private static void softLine(BufferBuilder b, Matrix4f pose, Vec3 right, Vec3 up,
                                 Vec3 from, Vec3 to, float halfThick, int r, int g, int bl, int a) {
        if (a < 3) return;
        // The side vector is perpendicular to the segment within the camera-facing plane, so the
        // strip faces the camera; a zero-length segment has no side and is skipped.
        Vec3 seg = to.subtract(from);
        Vec3 faceNormal = right.cross(up);
        Vec3 sideVec = seg.cross(faceNormal);
        if (sideVec.lengthSqr() < 1e-8) return;
        sideVec = sideVec.normalize().scale(halfThick);
        // U is fixed at 0.5 and V spans 0 to 1 across the width, so the texture varies across the
        // strip rather than along it.
        vertexTex(b, pose, from.subtract(sideVec), 0.5f, 0, r, g, bl, a);
        vertexTex(b, pose, from.add(sideVec), 0.5f, 1, r, g, bl, a);
        vertexTex(b, pose, to.add(sideVec), 0.5f, 1, r, g, bl, a);
        vertexTex(b, pose, to.subtract(sideVec), 0.5f, 0, r, g, bl, a);
    }

    private static void softRing(BufferBuilder b, Matrix4f pose, Vec3 u, Vec3 v,
                                 float radius, float halfThick, int r, int g, int bl, int a) {
        // A radius at or below 0.01 is skipped. The ring is built from 24 quads of 15 degrees
        // each, running from radius - halfThick to radius + halfThick; at t = 0 that is 0.05 to
        // 0.75.
        if (a < 3 || radius <= 0.01f) return;
        final int SEGMENTS = 24;
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = (i / (double) SEGMENTS) * Math.PI * 2.0;
            double a1 = ((i + 1) / (double) SEGMENTS) * Math.PI * 2.0;
            Vec3 dir0 = u.scale(Math.cos(a0)).add(v.scale(Math.sin(a0)));
            Vec3 dir1 = u.scale(Math.cos(a1)).add(v.scale(Math.sin(a1)));
            vertexTex(b, pose, dir0.scale(radius - halfThick), 0.5f, 0, r, g, bl, a);
            vertexTex(b, pose, dir0.scale(radius + halfThick), 0.5f, 1, r, g, bl, a);
            vertexTex(b, pose, dir1.scale(radius + halfThick), 0.5f, 1, r, g, bl, a);
            vertexTex(b, pose, dir1.scale(radius - halfThick), 0.5f, 0, r, g, bl, a);
        }
    }

    private static void vertexTex(BufferBuilder b, Matrix4f pose, Vec3 p, float u, float v,
                                  int r, int g, int bl, int a) {
        // Alpha is clamped to 0..255 before it is written; the colour channels are passed through
        // as given.
        b.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setUv(u, v)
                .setColor(r, g, bl, Mth.clamp(a, 0, 255));
    }
}
