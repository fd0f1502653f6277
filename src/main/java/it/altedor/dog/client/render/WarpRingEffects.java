/*
 * Keeps short-lived warp rings and torn rifts that spawn at an entity's position and align with
 * its motion, drops them once their lifetime has passed, and draws them each frame after
 * particles. Spawn calls add to two static lists capped by the quality setting and evict the
 * oldest first. The client tick removes expired entries by game time, and the render handler
 * interpolates with the partial tick. Each rift's polyline and forks are rebuilt from its stored
 * seed on every frame, so its shape stays stable while it fades in and out.
 */
package it.altedor.dog.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.altedor.dog.DogConfig;
import it.altedor.dog.client.atmosphere.CloudNoiseTexture;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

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
 * Client-side warp effects around an entity: expanding <em>rings</em>
 * (a burst cascade and a trail) and <em>torn rifts</em> along its movement
 * axis. Drawn in two passes: a noise-textured alpha-blended
 * {@code POSITION_TEX_COLOR} buffer for the dark ring bodies and rift wounds,
 * then an additive {@code POSITION_COLOR} buffer for the ring rims, rift seams
 * and their fork branches.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class WarpRingEffects {

    /** 28 full / 10 lowest: a segmented ring still reads as a ring. */
    private static final int RING_SEGMENTS = 28;
    /**
     * Lower argument to the quality detail lookup, used alongside RING_SEGMENTS in drawRing and
     * drawRingTex.
     */
    private static final int MIN_RING_SEGMENTS = 10;
    /** Budgets before quality scaling. */
    private static final int MAX_RINGS = 48;
    /**
     * Passed through the quality count lookup in addTear, which evicts the oldest rift once the
     * cap is reached.
     */
    private static final int MAX_TEARS = 12;
    /**
     * Nine points make eight links; the first and last points sit on the axis at minus and plus
     * halfLength from the centre.
     */
    private static final int TEAR_POINTS = 9;

    /**
     * Looked up on every use rather than cached, so caps and segment counts follow the setting in
     * force at each spawn or draw.
     */
    private static DogConfig.EffectQuality quality()
    {
        return DogConfig.CLIENT.effectQuality();
    }

    private static boolean disabled()
    {
        // Checked when spawning and rendering but not in the tick, so effects that already exist
        // still expire while the effect is switched off.
        return quality().isOff() || !DogConfig.CLIENT.chargeEffectsEnabled.get();
    }

    /**
     * axis is the unit normal of the ring's plane. spawnGameTime can lie a few ticks in the future
     * for staggered burst rings. uOffset is the starting texture scroll.
     */
    private record Ring(Vec3 center, Vec3 axis, long spawnGameTime, float startRadius, float endRadius, float lifeTicks,
            float uOffset)
    {
    }

    /**
     * seed alone rebuilds the rift's jagged points and forks each frame. halfLength is the
     * distance from center to each end along the axis.
     */
    private record Tear(Vec3 center, Vec3 axis, long seed, long spawnGameTime, float halfLength, float lifeTicks)
    {
    }

    /**
     * Lists keep spawn order, so index 0 is always the oldest entry, and the eviction in addRing
     * and addTear relies on that.
     */
    private static final List<Ring> RINGS = new ArrayList<>();
    private static final List<Tear> TEARS = new ArrayList<>();
    /**
     * Shared by every entity that calls addTrailRing, so the every-second-call tear alternates
     * across all heads together. It is never reset.
     */
    private static int trailCounter = 0;

    private WarpRingEffects()
    {
    }

    // ── spawning ─────────────────────────────────────────────────────────

    /** Concentric 3-ring cascade + one large tear. */
    public static void addBurst(Entity head)
    {
        if (disabled())
        {
            return;
        }
        // The axis comes from the entity's velocity, so rings lie across the direction of travel
        // and rifts run along it.
        Vec3 axis = safeAxis(head);
        long now = head.level().getGameTime();
        RandomSource random = head.level().random;
        // The rings start two ticks apart and each is larger than the last; for example i = 2
        // spawns at now + 4 and grows from 4.1 to 20.0 over 13 ticks. Until their start tick,
        // ringProgress returns -1 and expire keeps them.
        for (int i = 0; i < 3; i++)
        {
            addRing(new Ring(head.position(), axis, now + i * 2L,
                    2.5F + i * 0.8F, 14.0F + i * 3.0F, 13.0F, random.nextFloat()));
        }
        // A single large rift starts immediately, reaches 11 blocks each way along the axis and
        // lives 16 ticks.
        addTear(new Tear(head.position(), axis, random.nextLong(), now, 11.0F, 16.0F));
    }

    /**
     * One small ring at the head's current position; tears are rarer than
     * rings (one every second call). Each effect stays at the world point
     * where it was spawned.
     */
    public static void addTrailRing(Entity head)
    {
        if (disabled())
        {
            return;
        }
        Vec3 axis = safeAxis(head);
        long now = head.level().getGameTime();
        RandomSource random = head.level().random;
        // A trail ring grows from 2.2 to 7.5 over 9 ticks.
        addRing(new Ring(head.position(), axis, now, 2.2F, 7.5F, 9.0F, random.nextFloat()));
        trailCounter++;
        // Even counts add a tear, so the first call adds none, the second adds one, and so on.
        if (trailCounter % 2 == 0)
        {
            addTear(new Tear(head.position(), axis, random.nextLong(), now, 4.5F, 9.0F));
        }
    }

    private static void addRing(Ring ring)
    {
        // The cap is read on each add. If quality was lowered since the last add, the loop can
        // drop several old rings at once.
        int cap = quality().count(MAX_RINGS);
        while (RINGS.size() >= cap)
        {
            RINGS.remove(0);
        }
        RINGS.add(ring);
    }

    private static void addTear(Tear tear)
    {
        int cap = quality().count(MAX_TEARS);
        while (TEARS.size() >= cap)
        {
            TEARS.remove(0);
        }
        TEARS.add(tear);
    }

    private static Vec3 safeAxis(Entity head)
    {
        Vec3 axis = head.getDeltaMovement();
        // A squared length of 1.0E-4 means a speed of 0.01 blocks per tick; slower or still
        // entities get a vertical axis so the effect still has a plane.
        return axis.lengthSqr() > 1.0E-4 ? axis.normalize() : new Vec3(0, 1, 0);
    }

    // ── client tick ──────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event)
    {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded, both lists are emptied so no effect carries over into the next
        // world.
        if (mc.level == null)
        {
            RINGS.clear();
            TEARS.clear();
            return;
        }
        // Expiry runs once per tick on whole game ticks; the render methods also skip entries
        // whose progress has reached 1 between ticks.
        expire(mc.level.getGameTime());
    }

    // ── rendering ────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event)
    {
        // The event fires for many stages, and this draws only once, after particles. It also
        // returns early when there is nothing to draw or effects are off.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || (RINGS.isEmpty() && TEARS.isEmpty()) || disabled())
        {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null)
        {
            return;
        }
        // Adding the partial tick makes growth and fades move smoothly between game ticks.
        float now = mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Each effect is translated by its center minus the camera position, so vertices stay
        // small camera-relative numbers.
        Vec3 cam = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();

        // Blending stays on and depth writes are off for both passes so the overlapping
        // translucent layers do not hide each other. Culling is off because the rings and bands
        // can be seen from either side.
        RenderSystem.enableBlend();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();

        Tesselator tess = Tesselator.getInstance();

        // Textured alpha-blended pass: dark ring bodies + tear wounds,
        // sampled from the cloud noise texture.
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        // The noise texture is bound to slot 0 for the textured shader.
        RenderSystem.setShaderTexture(0, CloudNoiseTexture.get());
        // Ordinary alpha blending lets the near-black bodies darken what lies behind them.
        RenderSystem.defaultBlendFunc();
        BufferBuilder buffer = tess.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        drawDarkRings(buffer, poseStack, now, cam);
        drawTearWounds(buffer, poseStack, now, cam);
        // Submits the textured batch before the shader and buffer format change for the second
        // pass.
        DogRenderTypes.drawIfAny(buffer);

        // Additive untextured pass: ring rims + tear seams and their forks.
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        // With a destination factor of ONE the colors add to the scene, lightening it, so rims and
        // seams glow and their draw order does not matter.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        buffer = tess.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        drawRingRims(buffer, poseStack, now, cam);
        drawTearSeams(buffer, poseStack, now, cam);
        DogRenderTypes.drawIfAny(buffer);

        // Restores the render state changed above so later rendering is unaffected.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * An entry is removed once the ticks since its spawn reach its lifetime; entries with a future
     * spawn time give a negative difference and stay. The iterators allow removal during the loop.
     */
    private static void expire(float now)
    {
        Iterator<Ring> rings = RINGS.iterator();
        while (rings.hasNext())
        {
            Ring ring = rings.next();
            if (now - ring.spawnGameTime >= ring.lifeTicks)
            {
                rings.remove();
            }
        }
        Iterator<Tear> tears = TEARS.iterator();
        while (tears.hasNext())
        {
            Tear tear = tears.next();
            if (now - tear.spawnGameTime >= tear.lifeTicks)
            {
                tears.remove();
            }
        }
    }

    private static float ringProgress(Ring ring, float now)
    {
        float local = now - ring.spawnGameTime;
        // Gives -1 before the ring starts, otherwise the fraction of its life that has passed,
        // capped at 1; for example 6.5 ticks into a 13-tick life gives 0.5.
        return local < 0 ? -1.0F : Math.min(local / ring.lifeTicks, 1.0F);
    }

    private static float ringRadius(Ring ring, float p)
    {
        // Quadratic ease-out: fast at first, then slowing. At p = 0.5 the ease is 0.75, so a trail
        // ring has radius 2.2 + 0.75 × 5.3 = 6.175.
        float ease = 1.0F - (1.0F - p) * (1.0F - p);
        return Mth.lerp(ease, ring.startRadius, ring.endRadius);
    }

    /** Dark ring body: alpha-composite, noise-painted. The texture scrolls
     *  slowly per ring as it expands. */
    private static void drawDarkRings(BufferBuilder buffer, PoseStack poseStack, float now, Vec3 cam)
    {
        for (Ring ring : RINGS)
        {
            float p = ringProgress(ring, now);
            if (p < 0 || p >= 1.0F)
            {
                continue;
            }
            float radius = ringRadius(ring, p);
            // At p = 0.5 the fade is about 0.406, so the body alpha is about 87 out of 215.
            float fade = (float) Math.pow(1.0F - p, 1.3);
            // The wall grows from 1.1 to 2.5 and is passed as the half-width, so the band grows
            // from 2.2 to 5.0 across.
            float width = 1.1F + p * 1.4F;
            poseStack.pushPose();
            poseStack.translate(ring.center.x - cam.x, ring.center.y - cam.y, ring.center.z - cam.z);
            Matrix4f pose = poseStack.last().pose();
            Vec3[] basis = planeBasis(ring.axis);
            // Each ring's random start plus 0.05 per tick makes the noise slide around the ring as
            // it expands.
            float scroll = ring.uOffset + (now - ring.spawnGameTime) * 0.05F;
            // Three texture repeats per turn, in a near-black violet, with alpha from the fade.
            drawRingTex(buffer, pose, basis[0], basis[1], radius, width,
                    scroll, 3.0F, 12, 3, 20, (int) (215 * fade));
            poseStack.popPose();
        }
    }

    /** Additive rims on both walls of each ring: violet outside, blue inside. */
    private static void drawRingRims(BufferBuilder buffer, PoseStack poseStack, float now, Vec3 cam)
    {
        for (Ring ring : RINGS)
        {
            float p = ringProgress(ring, now);
            if (p < 0 || p >= 1.0F)
            {
                continue;
            }
            float radius = ringRadius(ring, p);
            // The exponent 1.5 makes rims fade a little faster than the body.
            float fade = (float) Math.pow(1.0F - p, 1.5);
            poseStack.pushPose();
            poseStack.translate(ring.center.x - cam.x, ring.center.y - cam.y, ring.center.z - cam.z);
            Matrix4f pose = poseStack.last().pose();
            Vec3[] basis = planeBasis(ring.axis);
            // Must match the width formula in drawDarkRings so the rims sit on the body's walls,
            // each 0.75 of the half-width from the centre line.
            float width = 1.1F + p * 1.4F;
            // The inner rim is skipped by drawRing whenever its radius drops to its own half-width
            // or less.
            drawRing(buffer, pose, basis[0], basis[1], radius + width * 0.75F, 0.16F, 170, 55, 230, (int) (95 * fade));
            drawRing(buffer, pose, basis[0], basis[1], radius - width * 0.75F, 0.12F, 45, 150, 210, (int) (70 * fade));
            poseStack.popPose();
        }
    }

    // ── torn rift ─────────────────────────────────────────────────────────

    private static float tearEnvelope(float p)
    {
        // Fast open (0-0.18), close over the last quarter (0.75-1.0).
        return Mth.clamp(p / 0.18F, 0.0F, 1.0F) * Mth.clamp((1.0F - p) / 0.25F, 0.0F, 1.0F);
    }

    /** Deterministic seam polyline: points along the axis + perpendicular jitter
     *  (max mid-span so the extremities stay on the axis). Shared by the wound
     *  and seam passes. */
    private static Vec3[] tearPoints(Tear tear)
    {
        // Seeding from the tear gives the same points on every call, so the wound and the seam
        // line up and the rift does not jump between frames.
        RandomSource random = RandomSource.create(tear.seed);
        Vec3[] basis = planeBasis(tear.axis);
        Vec3[] points = new Vec3[TEAR_POINTS];
        for (int i = 0; i < TEAR_POINTS; i++)
        {
            float t = i / (float) (TEAR_POINTS - 1);
            // along runs from -halfLength to +halfLength as t goes from 0 to 1.
            double along = (t * 2.0F - 1.0F) * tear.halfLength;
            // The sine is 0 at both ends and 1 at the middle, so jitter of up to ±0.85 on each
            // cross-axis appears only mid-span.
            float midWind = (float) Math.sin(Math.PI * t);
            double ju = (random.nextFloat() - 0.5F) * 1.7F * midWind;
            double jv = (random.nextFloat() - 0.5F) * 1.7F * midWind;
            // Points are relative to the tear's center; callers translate the pose to that center.
            points[i] = tear.axis.scale(along).add(basis[0].scale(ju)).add(basis[1].scale(jv));
        }
        return points;
    }

    /** The wound: a wide dark band over the seam line, camera-facing per
     *  link, alpha-composite and noise-painted along the rip. */
    private static void drawTearWounds(BufferBuilder buffer, PoseStack poseStack, float now, Vec3 cam)
    {
        for (Tear tear : TEARS)
        {
            // p is not clamped. tearEnvelope returns 0 before the start and after the end, and the
            // check below skips those tears.
            float p = (now - tear.spawnGameTime) / tear.lifeTicks;
            float env = tearEnvelope(p);
            if (env <= 0)
            {
                continue;
            }
            poseStack.pushPose();
            poseStack.translate(tear.center.x - cam.x, tear.center.y - cam.y, tear.center.z - cam.z);
            Matrix4f pose = poseStack.last().pose();
            Vec3[] pts = tearPoints(tear);
            // The dark band's half-width follows the envelope, so the wound opens and closes along
            // with the seam.
            float body = 1.15F * env;
            // Per-tear texture offset so no two wounds look alike.
            float scroll = (tear.seed & 0xFF) / 255.0F;
            drawBillboardBandTex(buffer, pose, pts, body, tear.center, cam,
                    scroll, 1.6F, 10, 2, 16, (int) (225 * env));
            poseStack.popPose();
        }
    }

    /** The seam: irregular lightning — white-lilac core + violet aura +
     *  branches forking off the main seam. Uses the same points as the wound. */
    private static void drawTearSeams(BufferBuilder buffer, PoseStack poseStack, float now, Vec3 cam)
    {
        for (Tear tear : TEARS)
        {
            float p = (now - tear.spawnGameTime) / tear.lifeTicks;
            float env = tearEnvelope(p);
            if (env <= 0)
            {
                continue;
            }
            poseStack.pushPose();
            poseStack.translate(tear.center.x - cam.x, tear.center.y - cam.y, tear.center.z - cam.z);
            Matrix4f pose = poseStack.last().pose();

            // Rebuilt from the same seed, so the seam lies exactly on the wound's centre line.
            Vec3[] pts = tearPoints(tear);
            // Main seam: narrow white-lilac core plus a wider violet aura.
            drawBillboardBand(buffer, pose, pts, 0.20F * env, tear.center, cam, 245, 225, 255, (int) (215 * env));
            drawBillboardBand(buffer, pose, pts, 0.50F * env, tear.center, cam, 150, 40, 200, (int) (70 * env));

            // Forks: start outward in the cross-plane and grow in 3
            // heading-drifting links; 5-8 branches per seam, each flickering
            // out of phase.
            RandomSource random = RandomSource.create(tear.seed * 31L);
            // Forks use a separate generator seeded with seed × 31, so they do not repeat the
            // seam's jitter numbers. They draw numbers in a fixed order, and any change to that
            // order reshapes every fork.
            Vec3[] basis = planeBasis(tear.axis);
            // The low two bits of the seed give 5 to 8 branches, even for a negative seed.
            int branches = 5 + (int) (tear.seed & 3L);
            // Forks can reach up to 85% of the tear's half-length per link, before the random
            // factor below.
            float reach = tear.halfLength * 0.85F;
            for (int b = 0; b < branches; b++)
            {
                // The sine keeps flicker between 0.1 and 1.0. The b and seed terms offset each
                // branch's phase.
                float flicker = 0.55F + 0.45F * (float) Math.sin(now * 1.6F + b * 2.1F
                        + (tear.seed & 7L));
                int branchAlpha = (int) (170 * env * flicker);
                // The start index is 1 to 7, so forks grow from interior points and never from the
                // rift's tips.
                int start = 1 + random.nextInt(TEAR_POINTS - 2);
                double angle = random.nextFloat() * Math.PI * 2.0;
                // A unit direction in the plane across the axis, at a random angle.
                Vec3 outward = basis[0].scale(Math.cos(angle)).add(basis[1].scale(Math.sin(angle)));
                Vec3 cursor = pts[start];
                Vec3 heading = outward;
                for (int link = 0; link < 3; link++)
                {
                    // Drift the heading a little each link: lightning veers.
                    Vec3 veer = basis[0].scale((random.nextFloat() - 0.5F) * 0.6F)
                            .add(basis[1].scale((random.nextFloat() - 0.5F) * 0.6F))
                            .add(tear.axis.scale((random.nextFloat() - 0.5F) * 0.35F));
                    // Normalising keeps each link's length set only by len.
                    heading = heading.add(veer).normalize();
                    // For a burst tear, reach is 9.35, so at full envelope each link is about 2.8
                    // to 4.5 long.
                    float len = reach * (0.30F + random.nextFloat() * 0.18F) * env;
                    Vec3 next = cursor.add(heading.scale(len));
                    // Links thin from 0.16 to 0.12 to 0.08, all scaled by the envelope.
                    float w = (0.16F - link * 0.04F) * env;
                    drawBillboardSegment(buffer, pose, cursor, next, w, tear.center, cam, 200, 120, 255, branchAlpha);
                    // Sub-fork: at most once, at the second link.
                    if (link == 1 && random.nextBoolean())
                    {
                        // outward crossed with the axis is perpendicular to both, so the sub-fork
                        // bends sideways off the branch by ±0.9 before normalising.
                        Vec3 subHeading = heading.add(outward.cross(tear.axis)
                                .scale(random.nextBoolean() ? 0.9 : -0.9)).normalize();
                        Vec3 subEnd = next.add(subHeading.scale(len * 0.7F));
                        drawBillboardSegment(buffer, pose, next, subEnd, w * 0.6F, tear.center, cam,
                                200, 120, 255, (int) (branchAlpha * 0.7F));
                    }
                    cursor = next;
                }
            }
            poseStack.popPose();
        }
    }

    /** Two unit vectors spanning the plane perpendicular to the axis; the
     *  reference vector switches near the pole. */
    private static Vec3[] planeBasis(Vec3 axis)
    {
        // When the axis is nearly vertical its cross product with up would be close to zero, so
        // the x axis is used as the reference there.
        Vec3 reference = Math.abs(axis.y) > 0.98 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        // With a unit axis, u and v are unit length, perpendicular to each other and to the axis.
        Vec3 u = axis.cross(reference).normalize();
        Vec3 v = axis.cross(u).normalize();
        return new Vec3[]{u, v};
    }

    private static void drawRing(BufferBuilder buffer, Matrix4f pose, Vec3 u, Vec3 v,
            float radius, float halfWidth, int r, int g, int b, int a)
    {
        // Rings with alpha under 3 are skipped. So are rings whose inner edge would reach or cross
        // the centre.
        if (a < 3 || radius <= halfWidth)
        {
            return;
        }
        // The segment count comes from the quality setting; MIN_RING_SEGMENTS is passed as its
        // lower value.
        int segments = quality().detail(RING_SEGMENTS, MIN_RING_SEGMENTS);
        for (int s = 0; s < segments; s++)
        {
            double t0 = s * (Math.PI * 2.0 / segments);
            double t1 = (s + 1) * (Math.PI * 2.0 / segments);
            Vec3 d0 = u.scale(Math.cos(t0)).add(v.scale(Math.sin(t0)));
            Vec3 d1 = u.scale(Math.cos(t1)).add(v.scale(Math.sin(t1)));
            // Each segment is one quad: inner then outer edge at the start angle, then outer then
            // inner at the end angle.
            vertex(buffer, pose, d0.scale(radius - halfWidth), r, g, b, a);
            vertex(buffer, pose, d0.scale(radius + halfWidth), r, g, b, a);
            vertex(buffer, pose, d1.scale(radius + halfWidth), r, g, b, a);
            vertex(buffer, pose, d1.scale(radius - halfWidth), r, g, b, a);
        }
    }

    /** Textured `drawRing`: U follows the ring's arc (`uTiles` repeats per
     *  turn), V across the wall. One quad per segment. */
    private static void drawRingTex(BufferBuilder buffer, Matrix4f pose, Vec3 u, Vec3 v,
            float radius, float halfWidth, float uOffset, float uTiles, int r, int g, int b, int a)
    {
        if (a < 3 || radius <= halfWidth)
        {
            return;
        }
        int segments = quality().detail(RING_SEGMENTS, MIN_RING_SEGMENTS);
        for (int s = 0; s < segments; s++)
        {
            double t0 = s * (Math.PI * 2.0 / segments);
            double t1 = (s + 1) * (Math.PI * 2.0 / segments);
            // U rises from uOffset to uOffset + uTiles over one full turn, and V goes from 0 on
            // the inner edge to 1 on the outer.
            float uA = uOffset + uTiles * s / segments;
            float uB = uOffset + uTiles * (s + 1) / segments;
            Vec3 d0 = u.scale(Math.cos(t0)).add(v.scale(Math.sin(t0)));
            Vec3 d1 = u.scale(Math.cos(t1)).add(v.scale(Math.sin(t1)));
            vertexTex(buffer, pose, d0.scale(radius - halfWidth), uA, 0.0F, r, g, b, a);
            vertexTex(buffer, pose, d0.scale(radius + halfWidth), uA, 1.0F, r, g, b, a);
            vertexTex(buffer, pose, d1.scale(radius + halfWidth), uB, 1.0F, r, g, b, a);
            vertexTex(buffer, pose, d1.scale(radius - halfWidth), uB, 0.0F, r, g, b, a);
        }
    }

    /** Camera-facing ribbon along a polyline, oriented PER SEGMENT (each link
     *  turns its own quad toward the camera). `worldCenter` is the world
     *  origin of the pose-local points, needed for the camera direction. */
    private static void drawBillboardBand(BufferBuilder buffer, Matrix4f pose, Vec3[] pts,
            float halfWidth, Vec3 worldCenter, Vec3 cam, int r, int g, int b, int a)
    {
        if (a < 3)
        {
            return;
        }
        // n points give n - 1 quads, one per link, each turned toward the camera on its own.
        for (int i = 0; i < pts.length - 1; i++)
        {
            drawBillboardSegment(buffer, pose, pts[i], pts[i + 1], halfWidth, worldCenter, cam, r, g, b, a);
        }
    }

    /** A single camera-facing quad from one point to another. */
    private static void drawBillboardSegment(BufferBuilder buffer, Matrix4f pose, Vec3 from, Vec3 to,
            float halfWidth, Vec3 worldCenter, Vec3 cam, int r, int g, int b, int alpha)
    {
        Vec3 side = billboardSide(from, to, worldCenter, cam);
        if (side == null)
        {
            return;
        }
        // The quad is twice halfWidth across, centred on the link.
        side = side.scale(halfWidth);
        vertex(buffer, pose, from.subtract(side), r, g, b, alpha);
        vertex(buffer, pose, from.add(side), r, g, b, alpha);
        vertex(buffer, pose, to.add(side), r, g, b, alpha);
        vertex(buffer, pose, to.subtract(side), r, g, b, alpha);
    }

    /** Textured `drawBillboardBand`: U along the polyline, V across. */
    private static void drawBillboardBandTex(BufferBuilder buffer, Matrix4f pose, Vec3[] pts,
            float halfWidth, Vec3 worldCenter, Vec3 cam, float uOffset, float uTiles,
            int r, int g, int b, int a)
    {
        if (a < 3)
        {
            return;
        }
        for (int i = 0; i < pts.length - 1; i++)
        {
            // Links with no usable orientation are skipped, leaving a gap while the rest of the
            // band is still drawn.
            Vec3 side = billboardSide(pts[i], pts[i + 1], worldCenter, cam);
            if (side == null)
            {
                continue;
            }
            side = side.scale(halfWidth);
            // U goes by point index, not by distance along the line. With 9 points and uTiles 1.6,
            // each link spans 0.2 in U.
            float uA = uOffset + uTiles * i / (pts.length - 1);
            float uB = uOffset + uTiles * (i + 1) / (pts.length - 1);
            vertexTex(buffer, pose, pts[i].subtract(side), uA, 0.0F, r, g, b, a);
            vertexTex(buffer, pose, pts[i].add(side), uA, 1.0F, r, g, b, a);
            vertexTex(buffer, pose, pts[i + 1].add(side), uB, 1.0F, r, g, b, a);
            vertexTex(buffer, pose, pts[i + 1].subtract(side), uB, 0.0F, r, g, b, a);
        }
    }

    /** Camera-facing side vector of a link; null when the link is degenerate
     *  (no sensible orientation). */
    @Nullable
    private static Vec3 billboardSide(Vec3 a, Vec3 b, Vec3 worldCenter, Vec3 cam)
    {
        Vec3 dir = b.subtract(a);
        // Points are relative to worldCenter, while the camera is in world space, so the link's
        // middle is moved to world space first.
        Vec3 segmentCenter = worldCenter.add(a.add(b).scale(0.5));
        Vec3 viewDir = cam.subtract(segmentCenter);
        // A vector perpendicular to both the link and the direction to the camera widens the quad
        // across the screen.
        Vec3 side = dir.cross(viewDir);
        if (side.lengthSqr() < 1.0E-6)
        {
            // Head-on: any perpendicular works, it faces edge-on anyway.
            side = dir.cross(new Vec3(0, 1, 0));
            // Still zero only when the link points straight up or down.
            if (side.lengthSqr() < 1.0E-6)
            {
                return null;
            }
        }
        return side.normalize();
    }

    private static void vertex(BufferBuilder buffer, Matrix4f pose, Vec3 p, int r, int g, int b, int a)
    {
        // Alpha is clamped to 0 to 255 before it is written, guarding any computed value that goes
        // out of range.
        buffer.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, b, Mth.clamp(a, 0, 255));
    }

    private static void vertexTex(BufferBuilder buffer, Matrix4f pose, Vec3 p, float u, float v,
            int r, int g, int b, int a)
    {
        buffer.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setUv(u, v)
                .setColor(r, g, b, Mth.clamp(a, 0, 255));
    }
}
