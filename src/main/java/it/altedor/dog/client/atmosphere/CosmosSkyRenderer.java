package it.altedor.dog.client.atmosphere;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.altedor.dog.DogConfig;
import it.altedor.dog.SkyRip;
import it.altedor.dog.client.render.DogRenderTypes;
import it.altedor.dog.client.render.ScreenShaker;
import it.altedor.dog.client.sound.DogMusicAnalysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Draws the cosmic sky as view-relative geometry on a dome after the vanilla sky
 * (RenderLevelStageEvent.AFTER_SKY), using POSITION_TEX_COLOR quads.
 *
 * Layers: noise-textured scar bands, the void hole's dark fan, a spiral galaxy,
 * a seeded starfield, constellation links, void rifts, serpents, meteors, the
 * sky crack and short ambient events.
 *
 * Nothing is drawn while DogAtmosphere's intensity is 0.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class CosmosSkyRenderer {

    /**
     * Dots, lines and strips are placed at this distance from the camera. All widths and sizes are
     * in the same units.
     */
    private static final float DOME_RADIUS = 140.0f;
    private static final int STAR_COUNT = 300;

    private static final Vec3[] STAR_DIR = new Vec3[STAR_COUNT];
    private static final float[] STAR_SIZE = new float[STAR_COUNT];
    private static final float[] STAR_PHASE = new float[STAR_COUNT];

    /**
     * Each entry is a pair of STAR_DIR indices. CONSTELLATION_WAVE holds one delay per entry at
     * the same index.
     */
    private static final List<int[]> CONSTELLATION_EDGES = new ArrayList<>();
    /** Wave delay (in wave periods) for each CONSTELLATION_EDGES entry - the order the ignition wave reaches them. */
    private static float[] CONSTELLATION_WAVE = new float[0];

    private static final int STRIPE_COUNT = 10;
    /** Spine points each band is skinned over. */
    private static final int SPINE_POINTS = 7;
    /** Twinkling patches seeded inside each band. */
    private static final int SCATTER_PER_SCAR = 4;

    /** Band centre yaw and elevation per stripe, plus its length, width and motion. */
    private static final float[] STRIPE_YAW = new float[STRIPE_COUNT];
    private static final float[] STRIPE_ELEVATION = new float[STRIPE_COUNT];
    private static final float[] STRIPE_HALF_LENGTH = new float[STRIPE_COUNT];
    private static final float[] STRIPE_WIDTH = new float[STRIPE_COUNT];
    private static final float[] STRIPE_DRIFT = new float[STRIPE_COUNT];
    private static final float[] STRIPE_BOB_AMPLITUDE = new float[STRIPE_COUNT];
    private static final float[] STRIPE_BOB_SPEED = new float[STRIPE_COUNT];
    private static final float[] STRIPE_PHASE = new float[STRIPE_COUNT];

    /** Per-point elevation kink and width jag along each stripe's spine, so every band bends differently. */
    private static final float[][] SCAR_ELEVATION_KINK = new float[STRIPE_COUNT][SPINE_POINTS];
    private static final float[][] SCAR_WIDTH_JAG = new float[STRIPE_COUNT][SPINE_POINTS];
    /** Extra horizontal texture scroll on top of the drift - a slow steady current, per stripe. */
    private static final float[] STRIPE_SCROLL = new float[STRIPE_COUNT];

    /**
     * Independent anchor of each band's mask, so every stripe reads different: a slow V march carries it
     * across the noise texture, and the initial U/V offsets desync them from each other.
     */
    private static final float[] STRIPE_MASK_V_DRIFT = new float[STRIPE_COUNT];
    private static final float[] STRIPE_U_OFFSET = new float[STRIPE_COUNT];
    private static final float[] STRIPE_V_OFFSET = new float[STRIPE_COUNT];

    /** Each stripe's own slow yaw weave: amplitude and angular speed. */
    private static final float[] STRIPE_SWEEP_AMPLITUDE = new float[STRIPE_COUNT];
    private static final float[] STRIPE_SWEEP_SPEED = new float[STRIPE_COUNT];

    /** Scatter patch position along the spine, size relative to band width, and blink phase - per stripe per patch. */
    private static final float[][] SCATTER_ALONG = new float[STRIPE_COUNT][SCATTER_PER_SCAR];
    private static final float[][] SCATTER_SIZE = new float[STRIPE_COUNT][SCATTER_PER_SCAR];
    private static final float[][] SCATTER_PHASE = new float[STRIPE_COUNT][SCATTER_PER_SCAR];

    private static final int GALAXY_ARMS = 3;
    private static final int GALAXY_DOTS_PER_ARM = 26;
    private static final float GALAXY_ELEVATION = 1.05f; // rad above horizon at the galaxy's center
    private static final float GALAXY_YAW = 2.3f;
    private static final float GALAXY_SPAN = 0.38f; // arm extent in rad
    private static final float GALAXY_SPIN = 0.02f; // rad/s - barely perceptible turning

    /**
     * Void rifts: slits blinking into and out of existence on the dome. The count
     * grows as the boss loses health; each one holds its place for a lifetime,
     * fades out, then reopens somewhere new.
     */
    private static final int RIFT_BASE_SLOTS = 3;
    /**
     * Upper bound on open rifts; all of them open when p2Blend is above 0.6.
     */
    private static final int RIFT_SLOTS = 6;
    private static final float RIFT_LIFETIME_SECONDS = 4.0f;

    /** Cosmic serpents: a chain of dots crawling between two random points on the dome. */
    private static final int SERPENT_SLOTS = 2;
    private static final float SERPENT_TRAVEL_SECONDS = 14.0f;
    private static final int SERPENT_NODES = 22;

    /** Meteors: faint contrail + bright white head, streaking across the dome. */
    private static final int METEOR_SLOTS = 5;
    private static final float METEOR_TRAVEL_SECONDS = 1.1f;

    /** Eases from 0 to 1 while phase two is active, and back when it is not. */
    private static float p2Blend = 0f;

    /** Stars put out by ambient events; they stay out until the sky resets. */
    private static final boolean[] STAR_KILLED = new boolean[STAR_COUNT];
    /**
     * Counts true entries in STAR_KILLED and is reset together with it.
     */
    private static int starsKilled = 0;
    /** Never gut the heavens entirely - at most this many stars before the sky resets. */
    private static final int STAR_KILL_CAP = 30;
    /**
     * Negative means no event is scheduled; the next tickAmbientEvents call schedules one.
     */
    private static double nextAmbientAt = -1.0; // world-time seconds of the next ambient event
    private static int ambientType = -1; // 0 void-slit glow+tear, 1 local tiny tremor, 2 star pinprick
    private static float ambientStart = 0f; // world-time seconds
    private static long ambientSeed = 0L;
    private static int ambientStar = -1;

    /**
     * Music reactivity: the bass widens the rifts, the treble flares the stars,
     * and the mid brightens the crack. All scaled by p2Blend, so zero outside phase two.
     */
    private static final float RIFT_BEAT_WIDTH = 0.42f;
    private static final float RIFT_BEAT_GLOW = 0.75f;
    private static final float STAR_BEAT_FLARE = 1.15f;
    private static final float CRACK_BEAT_GLOW = 0.7f;
    private static final float CRACK_BEAT_WIDTH = 0.4f;
    /** Seconds per unit of the constellation wave clock. */
    private static final float CONSTELLATION_WAVE_SECONDS = 0.72f;
    /** How far behind the wave front a link's pulse lasts, in wave units. */
    private static final float CONSTELLATION_PULSE_WIDTH = 0.55f;
    private static final float CONSTELLATION_BEAT_GLOW = 3.6f;
    private static final float CONSTELLATION_BEAT_WIDTH = 1.6f;
    /** Max extra delay given to a whole chain (as a fraction of the march period) — desynchronises the cascades. */
    private static final float CONSTELLATION_CHAIN_STAGGER = 0.55f;
    /** Minimum bass-envelope rise that counts as a downbeat and fires the march. */
    private static final float CONSTELLATION_TRIGGER_RISE = 0.22f;
    // Per-band seconds passed to DogMusicAnalysis.punch.
    private static final float RIFT_FALLBACK_SECONDS = 1.9f;
    private static final float STAR_FALLBACK_SECONDS = 1.3f;
    private static final float CRACK_FALLBACK_SECONDS = 2.6f;
    private static float riftBeat = 0f;
    private static float starBeat = 0f;
    private static float crackBeat = 0f;
    private static float skyReact = 0f;
    /** Cascade clock: sweeps the segment array once a beat, reset by the bass-envelope rise. */
    private static float constellationWave = 0f;
    /**
     * The previous frame's bass punch, used to detect the rise that restarts the wave.
     */
    private static float lastBassPunch = 0f;

    /** Integral of frame time scaled by the churn speed; drives the scar bands instead of plain time. */
    private static float scarTime = 0f;
    /**
     * Zero marks the first frame, which gets dt 0.
     */
    private static float lastFrameTime = 0f;
    /** Churn rate: 1.0 normally, eased toward CHURN_ENRAGED while enraged. */
    private static float churnSpeed = 1.0f;
    private static final float CHURN_ENRAGED = 1.8f;

    /**
     * The dimension-crack: jagged arms spreading from CRACK_ORIGIN as the crack
     * stage grows, with a dark void hole opening at its centre.
     */
    private static final int CRACK_ARMS = 7;
    private static final int CRACK_ARM_POINTS = 10;
    /**
     * Used as a unit direction: the hole centre is this times DOME_RADIUS.
     */
    private static final Vec3 CRACK_ORIGIN = SkyRip.direction();
    private static final Vec3[][] CRACK_ARM_PTS = new Vec3[CRACK_ARMS][CRACK_ARM_POINTS];
    private static final float CRACK_ARM_REACH = 0.62f;

    /** The void hole is an irregular polygon, so its edge reads as a rift, not a disc. */
    private static final int HOLE_CORNERS = 11;
    private static final float[] HOLE_CORNER_RADIUS = new float[HOLE_CORNERS];

    /**
     * Seconds of yaw / elevation velocity by which the middle of a scar band trails its ends,
     * so the band bows as it moves.
     */
    private static final float BEND_SECONDS_YAW = 1.5f;
    private static final float BEND_SECONDS_ELEVATION = 0.5f;
    /** Scratch arrays for one crack arm, reused every frame. */
    private static final Vec3[] ARM_POINTS = new Vec3[12];
    private static final float[] ARM_WIDTH = new float[ARM_POINTS.length];
    private static final float[] ARM_ALPHA = new float[ARM_POINTS.length];
    private static final float[] ARM_SCRATCH_WIDTH = new float[ARM_POINTS.length];
    private static final int[] ARM_SCRATCH_ALPHA = new int[ARM_POINTS.length];
    /** Rings of dots inside the void hole. */
    private static final int HOLE_DEPTH_LAYERS = 4;

    /** Maximum stretch of a mitred strip corner. */
    private static final double MITRE_LIMIT = 2.5;
    /** Scratch for the strip builder - rebuilt per strip, never read across strips, never reallocated. */
    private static final Vec3[] STRIP_SIDE = new Vec3[ARM_POINTS.length];

    static {
        // The fixed seed and the exact order of draws below decide every star, link and stripe.
        // Adding, removing or reordering one draw shifts all the values after it, so the whole sky
        // would change.
        RandomSource random = RandomSource.create(13659398L);
        for (int i = 0; i < STAR_COUNT; i++) {
            STAR_DIR[i] = randomDirection(random, -0.15);
            STAR_SIZE[i] = 0.35f + random.nextFloat() * 0.75f;
            STAR_PHASE[i] = random.nextFloat() * Mth.TWO_PI;
        }
        List<Float> waveDelays = new ArrayList<>();
        for (int c = 0; c < 12; c++) {
            int previous = random.nextInt(STAR_COUNT);
            int links = 3 + random.nextInt(3);
            int chainFirstEdge = CONSTELLATION_EDGES.size();
            float chainDelay = random.nextFloat() * CONSTELLATION_CHAIN_STAGGER;
            for (int l = 0; l < links; l++) {
                int best = -1;
                double bestDot = -1.0;
                for (int probe = 0; probe < 40; probe++) {
                    int candidate = random.nextInt(STAR_COUNT);
                    if (candidate == previous) {
                        continue;
                    }
                    double dot = STAR_DIR[previous].dot(STAR_DIR[candidate]);
                    // The upper bound skips stars with nearly the same direction (about 3.6
                    // degrees apart or less), so no link has zero length.
                    if (dot > bestDot && dot < 0.998) {
                        bestDot = dot;
                        best = candidate;
                    }
                }
                // A chain stops early when 40 probes find no star within about 26 degrees (dot
                // 0.9). A chain can therefore end with fewer than 3 links, or with none.
                if (best == -1 || bestDot < 0.9) {
                    break;
                }
                CONSTELLATION_EDGES.add(new int[]{previous, best});
                previous = best;
            }
            // The ignition wave washes along the chain in order
            int chainEdges = CONSTELLATION_EDGES.size() - chainFirstEdge;
            for (int e = 0; e < chainEdges; e++) {
                // Spreads the delays 0..1 along the chain. Four edges get 0, 1/3, 2/3 and 1; a
                // single edge gets 0. Entries are added in the same order as CONSTELLATION_EDGES,
                // so both lists share an index.
                float along = chainEdges <= 1 ? 0f : e / (float) (chainEdges - 1);
                waveDelays.add(chainDelay + along);
            }
        }
        CONSTELLATION_WAVE = new float[waveDelays.size()];
        for (int i = 0; i < CONSTELLATION_WAVE.length; i++) {
            CONSTELLATION_WAVE[i] = waveDelays.get(i);
        }

        for (int i = 0; i < STRIPE_COUNT; i++) {
            STRIPE_YAW[i] = random.nextFloat() * Mth.TWO_PI;
            STRIPE_ELEVATION[i] = -0.02f + random.nextFloat() * 0.55f;
            STRIPE_HALF_LENGTH[i] = 0.30f + random.nextFloat() * 0.30f;
            STRIPE_WIDTH[i] = 6.0f + random.nextFloat() * 7.0f;
            STRIPE_DRIFT[i] = (random.nextFloat() - 0.5f) * 0.016f;
            STRIPE_BOB_AMPLITUDE[i] = 0.03f + random.nextFloat() * 0.05f;
            STRIPE_BOB_SPEED[i] = 0.10f + random.nextFloat() * 0.16f;
            STRIPE_PHASE[i] = random.nextFloat() * Mth.TWO_PI;
            for (int k = 0; k < SPINE_POINTS; k++) {
                SCAR_ELEVATION_KINK[i][k] = (random.nextFloat() - 0.5f) * 0.05f;
                SCAR_WIDTH_JAG[i][k] = 0.65f + random.nextFloat() * 0.7f;
            }
            STRIPE_SCROLL[i] = (random.nextBoolean() ? 1f : -1f) * (0.025f + random.nextFloat() * 0.035f);
            STRIPE_MASK_V_DRIFT[i] = (random.nextBoolean() ? 1f : -1f) * (0.008f + random.nextFloat() * 0.014f);
            STRIPE_U_OFFSET[i] = random.nextFloat();
            STRIPE_V_OFFSET[i] = random.nextFloat();
            STRIPE_SWEEP_AMPLITUDE[i] = 0.08f + random.nextFloat() * 0.10f;
            STRIPE_SWEEP_SPEED[i] = Mth.TWO_PI / (17f + random.nextFloat() * 18f);
            for (int s = 0; s < SCATTER_PER_SCAR; s++) {
                SCATTER_ALONG[i][s] = 0.15f + random.nextFloat() * 0.7f;
                SCATTER_SIZE[i][s] = 0.35f + random.nextFloat() * 0.4f;
                SCATTER_PHASE[i][s] = random.nextFloat() * Mth.TWO_PI;
            }
        }

        // Crack arms fan out from the origin, with sideways jitter growing toward their tips.
        RandomSource crackRandom = RandomSource.create(1554630572L);
        // Swap the reference axis when the origin is nearly vertical, or the cross product
        // collapses toward zero and normalize gives no usable tangent.
        Vec3 up = Math.abs(CRACK_ORIGIN.y) > 0.98 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 tangentA = CRACK_ORIGIN.cross(up).normalize();
        Vec3 tangentB = CRACK_ORIGIN.cross(tangentA).normalize();
        for (int arm = 0; arm < CRACK_ARMS; arm++) {
            float angle = (float) (Math.PI * 2.0 * arm / CRACK_ARMS) + (crackRandom.nextFloat() - 0.5f) * 0.55f;
            float reach = CRACK_ARM_REACH * (0.55f + 0.45f * crackRandom.nextFloat());
            Vec3 outward = tangentA.scale(Math.cos(angle)).add(tangentB.scale(Math.sin(angle)));
            for (int i = 0; i < CRACK_ARM_POINTS; i++) {
                float f = i / (float) (CRACK_ARM_POINTS - 1);
                Vec3 base = CRACK_ORIGIN.add(outward.scale(reach * f)).normalize();
                Vec3 sideA = base.cross(up).normalize();
                Vec3 sideB = base.cross(sideA).normalize();
                float spread = 0.16f * f;
                double ja = (crackRandom.nextFloat() - 0.5f) * spread;
                double jb = (crackRandom.nextFloat() - 0.5f) * spread * 0.7;
                CRACK_ARM_PTS[arm][i] = base.add(sideA.scale(ja)).add(sideB.scale(jb)).normalize();
            }
        }
        for (int i = 0; i < HOLE_CORNERS; i++) {
            HOLE_CORNER_RADIUS[i] = 0.72f + 0.28f * crackRandom.nextFloat();
        }
    }

    private CosmosSkyRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) {
            return;
        }
        float intensity = DogAtmosphere.getIntensity();
        Minecraft minecraft = Minecraft.getInstance();
        // While the sky is off, all reactive and ambient state returns to its start, so the next
        // fight begins fresh. lastFrameTime is kept, so the first dt after a return is clamped to
        // 0.25.
        if (intensity <= 0f || minecraft.level == null) {
            // Sky inactive: bring killed stars back and reset the reactive state
            if (starsKilled > 0) {
                Arrays.fill(STAR_KILLED, false);
                starsKilled = 0;
            }
            p2Blend = 0f;
            riftBeat = 0f;
            starBeat = 0f;
            crackBeat = 0f;
            skyReact = 0f;
            constellationWave = 0f;
            lastBassPunch = 0f;
            nextAmbientAt = -1.0;
            ambientType = -1;
            return;
        }

        // Game ticks plus the partial tick, divided by 20 ticks per second, give seconds.
        float time = (minecraft.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false)) / 20.0f;
        // Positions are camera-relative directions times DOME_RADIUS, so the dome moves with the
        // camera and never gets closer.
        Matrix4f pose = event.getModelViewMatrix(); // kept in render (camera-relative) coords

        // Stripe churn integrates clamped frame time, eased faster while enraged.
        float dt = lastFrameTime == 0f ? 0f : Mth.clamp(time - lastFrameTime, 0f, 0.25f);
        // The first frame gets dt 0. Later steps are clamped to 0..0.25 s, so a pause, a long
        // frame or game time going backwards cannot make the churn, the phase blend or the wave
        // clock jump.
        lastFrameTime = time;
        // Moves 2% of the remaining gap each frame toward 1.8 when enraged or 1.0 otherwise.
        churnSpeed += ((DogAtmosphere.isEnraged() ? CHURN_ENRAGED : 1.0f) - churnSpeed) * 0.02f;
        scarTime += dt * churnSpeed;

        // Blend toward phase two over about 2.3 seconds
        float p2Target = DogAtmosphere.isPhaseTwo() ? 1.0f : 0.0f;
        // A linear ramp at 1/2.3 per second toward 0 or 1. The clamp stops overshoot at either
        // end.
        p2Blend = Mth.clamp(p2Blend + Math.signum(p2Target - p2Blend) * dt / 2.3f, 0f, 1f);
        // Ambient events only run once phase two has mostly blended in.
        if (p2Blend > 0.6f) {
            // Ambient events run only once p2Blend is above 0.6.
            tickAmbientEvents(time);
        }

        // Music reactivity, scaled by the client config
        skyReact = p2Blend * DogConfig.CLIENT.reactiveSkyIntensity.get().floatValue();
        float bassPunch = DogMusicAnalysis.punch(DogMusicAnalysis.Band.BASS, RIFT_FALLBACK_SECONDS);
        riftBeat = skyReact * bassPunch;
        starBeat = skyReact * DogMusicAnalysis.punch(DogMusicAnalysis.Band.TREBLE, STAR_FALLBACK_SECONDS);
        crackBeat = skyReact * DogMusicAnalysis.punch(DogMusicAnalysis.Band.MID, CRACK_FALLBACK_SECONDS);

        // A sharp rise in the bass punch restarts the constellation wave, which then sweeps
        // across the links in order of their delays. The clock is capped so it stops past the last link.
        if (bassPunch > lastBassPunch + CONSTELLATION_TRIGGER_RISE) {
            // A bass rise of more than 0.22 in one frame restarts the cascade from the first
            // delays.
            constellationWave = 0f;
        }
        lastBassPunch = bassPunch;
        // Wave delays are at most 0.55 (chain stagger) plus 1 (position along the chain), so about
        // 1.55. Adding the 0.55 pulse width gives 2.1, which lets the last link's pulse fade fully
        // before the clock stops.
        constellationWave = Math.min(constellationWave + dt / CONSTELLATION_WAVE_SECONDS, 2.0f + 0.1f);

        int nebulaRgb = DogAtmosphere.getNebulaColor();
        float flash = DogAtmosphere.getSwapFlash();
        // The laser brightens the scars and dims the heavens.
        float laserBlend = DogAtmosphere.getLaserBlend();
        float laserBoost = 1f + laserBlend * 0.25f;
        float heavenDim = 1f - laserBlend * 0.55f;

        RenderSystem.enableBlend();
        // The sky writes no depth, so later world geometry draws over it. Culling is off because
        // quad winding depends on the side vectors.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();

        // Pass 1: the scar bodies over the cloud-noise texture, then the dark void hole, with normal alpha blending.
        Tesselator tesselator = Tesselator.getInstance();
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, CloudNoiseTexture.get());
        // The dark hole is drawn after the bodies in this same normal-blend pass, so it darkens
        // them as well.
        RenderSystem.defaultBlendFunc(); // SRC_ALPHA / ONE_MINUS_SRC_ALPHA - the dark read
        BufferBuilder builder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // Scar bands run on scarTime, which speeds up while enraged. Every other layer uses plain
        // world time.
        drawScarBodies(builder, pose, scarTime, intensity * laserBoost);
        drawCrackHoleDark(builder, pose, time, intensity);
        // Flushed here so the bodies and hole draw with normal blending before the blend func
        // changes below.
        DogRenderTypes.drawIfAny(builder);

        // Pass 2: the glow inside the scars, additively blended over the dark bodies
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        builder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        drawScarInnards(builder, pose, scarTime, nebulaRgb, intensity * laserBoost, flash);
        DogRenderTypes.drawIfAny(builder);

        // Pass 3: the heavens. Every dot and line uses the soft glow texture, so they all go
        // through one builder and are flushed once.
        RenderSystem.setShaderTexture(0, SoftGlowTexture.get());
        builder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);

        drawGalaxy(builder, pose, time, nebulaRgb, intensity * heavenDim, flash);
        drawStars(builder, pose, time, intensity * heavenDim, flash);
        drawConstellations(builder, pose, nebulaRgb, intensity * heavenDim, flash);
        drawVoidRifts(builder, pose, time, nebulaRgb, intensity);
        drawSerpents(builder, pose, time, nebulaRgb, intensity);
        drawMeteors(builder, pose, time, intensity * heavenDim);
        drawSkyCrack(builder, pose, time, nebulaRgb, intensity);
        drawAmbientEvent(builder, pose, time, intensity);
        DogRenderTypes.drawIfAny(builder);

        // Restores the state changed above, so later stages see the defaults.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void drawStars(BufferBuilder builder, Matrix4f pose, float time, float intensity, float flash) {
        for (int i = 0; i < STAR_COUNT; i++) {
            // Killed stars are skipped outright. Every fifth star fades to nothing as p2Blend
            // reaches 1.
            float dead = STAR_KILLED[i] ? 1f : (i % 5 == 0 ? p2Blend : 0f); // every fifth star fades out in phase two
            if (dead >= 1f) {
                continue;
            }
            float twinkle = 0.55f + 0.45f * (float) Math.sin(time * (1.7f + 1.1f * p2Blend) + STAR_PHASE[i]);
            twinkle *= 1f + STAR_BEAT_FLARE * starBeat; // treble flare
            // Can exceed 255 when the treble flare and flash stack, and is capped when drawn.
            int alpha = (int) (200 * twinkle * intensity * (1f + flash * 0.5f) * (1f - dead));
            if (alpha < 5) {
                continue;
            }
            int r = 235, g = 240, b = 255;
            // Indices 3, 13, 23 and so on are never multiples of 5, so pink stars never fade with
            // phase two.
            if (i % 10 == 3 && p2Blend > 0f) { // a few stars turn pink in phase two
                g = (int) Mth.lerp(p2Blend, g, 155);
                b = (int) Mth.lerp(p2Blend, b, 223);
                r = 255;
            }
            drawBillboardDot(builder, pose, STAR_DIR[i], STAR_SIZE[i], r, g, b, Math.min(alpha, 255));
        }
    }

    private static void drawConstellations(BufferBuilder builder, Matrix4f pose, int rgb, float intensity, float flash) {
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        // When the base alpha is below 5, the whole layer is skipped, pulses included.
        int alpha = (int) (55f * intensity * (1f + flash * 1.5f));
        if (alpha < 5) {
            return;
        }
        for (int i = 0; i < CONSTELLATION_EDGES.size(); i++) {
            int[] edge = CONSTELLATION_EDGES.get(i);
            Vec3 from = STAR_DIR[edge[0]].scale(DOME_RADIUS);
            Vec3 to = STAR_DIR[edge[1]].scale(DOME_RADIUS);
            // The march: this link brightens when the wave front sweeps across it and fades behind -
            // not a uniform strobe over all of them, a travelling crest
            float lead = constellationWave - CONSTELLATION_WAVE[i];
            // Zero until the front reaches this link, then decays linearly over 0.55 wave units. A
            // lead of 0.275 gives 0.5 times skyReact, so there is no pulse outside phase two.
            float pulse = lead < 0f ? 0f : Math.max(0f, 1f - lead / CONSTELLATION_PULSE_WIDTH) * skyReact;
            int lineAlpha = (int) (alpha * (1f + CONSTELLATION_BEAT_GLOW * pulse));
            float halfWidth = 0.22f * (1f + CONSTELLATION_BEAT_WIDTH * pulse);
            // Endpoint dots are drawn per edge, so a star shared by two links is drawn twice and,
            // under additive blend, is brighter.
            int nodeAlpha = (int) (alpha * 3f * (1f + CONSTELLATION_BEAT_GLOW * pulse * 0.5f));
            drawSkyLine(builder, pose, from, to, halfWidth, r, g, b, Math.min(lineAlpha, 255));
            drawBillboardDot(builder, pose, STAR_DIR[edge[0]], 1.1f, r, g, b, Math.min(nodeAlpha, 255));
            drawBillboardDot(builder, pose, STAR_DIR[edge[1]], 1.1f, r, g, b, Math.min(nodeAlpha, 255));
        }
    }

    /** Current yaw offset of a stripe's spine: steady drift plus a slow weave, identical for the body and its innards. */
    private static float scarYawOffset(int stripe, float time) {
        return time * STRIPE_DRIFT[stripe] * 0.25f
                + STRIPE_SWEEP_AMPLITUDE[stripe] * (float) Math.sin(time * STRIPE_SWEEP_SPEED[stripe] + STRIPE_PHASE[stripe] * 1.7f);
    }

    /** Current elevation offset of a stripe's spine: a slow bob on the stripe's own clock. */
    private static float scarElevationOffset(int stripe, float time) {
        return STRIPE_BOB_AMPLITUDE[stripe]
                * (float) Math.sin(time * STRIPE_BOB_SPEED[stripe] * (Math.PI * 2.0) + STRIPE_PHASE[stripe]);
    }

    /**
     * Places a stripe's spine points on the dome and the half-width at each one: a sine profile
     * tapering toward the ends, times a per-point jag and a slow swell.
     */
    private static void buildScarSpine(int stripe, float time, Vec3[] outPoints, float[] outWidths, float widthScale) {
        float yaw = STRIPE_YAW[stripe] + scarYawOffset(stripe, time);
        float elevation = STRIPE_ELEVATION[stripe] + scarElevationOffset(stripe, time);
        // Instantaneous velocities of the offsets above; the middle of the band trails behind them.
        float yawVelocity = STRIPE_DRIFT[stripe] * 0.25f
                + STRIPE_SWEEP_AMPLITUDE[stripe] * STRIPE_SWEEP_SPEED[stripe]
                * (float) Math.cos(time * STRIPE_SWEEP_SPEED[stripe] + STRIPE_PHASE[stripe] * 1.7f);
        float elevationVelocity = STRIPE_BOB_AMPLITUDE[stripe] * STRIPE_BOB_SPEED[stripe] * Mth.TWO_PI
                * (float) Math.cos(time * STRIPE_BOB_SPEED[stripe] * (Math.PI * 2.0) + STRIPE_PHASE[stripe]);
        for (int k = 0; k < SPINE_POINTS; k++) {
            float fraction = k / (float) (SPINE_POINTS - 1);
            // The middle of the band bows back along its motion; the ends stay put.
            float bow = (float) Math.sin(Math.PI * fraction);
            // bow is 0 at both ends and 1 in the middle, so only the middle lags behind the
            // motion.
            float pointYaw = yaw + (fraction * 2f - 1f) * STRIPE_HALF_LENGTH[stripe]
                    + yawVelocity * BEND_SECONDS_YAW * bow;
            float writhe = 0.022f * (float) Math.sin(time * 0.16f + k * 1.9f + STRIPE_PHASE[stripe] * 2.3f);
            float pointElevation = elevation + SCAR_ELEVATION_KINK[stripe][k] + writhe
                    + elevationVelocity * BEND_SECONDS_ELEVATION * bow;
            outPoints[k] = direction(pointYaw, pointElevation).scale(DOME_RADIUS);
            // The profile is 0 at both ends, so every band tapers to a point. The 0.75 power
            // widens the middle plateau.
            float profile = (float) Math.pow(Math.sin(Math.PI * fraction), 0.75); // long plateau, fade at rim
            float swell = 1f + 0.28f * (float) Math.sin(time * 0.11f + k * 2.6f + STRIPE_PHASE[stripe]);
            outWidths[k] = STRIPE_WIDTH[stripe] * profile * SCAR_WIDTH_JAG[stripe][k] * swell * widthScale;
        }
    }

    /** Noise tiles the mask laps along the ribbon (body and innards share it so they weather identically). */
    private static float noiseTilesAlong(int stripe) {
        // The arc half-length over twice the width. A half-length of 0.45 rad and a width of 9
        // give 0.45 * 140 / 18 = 3.5 tiles.
        return STRIPE_HALF_LENGTH[stripe] * DOME_RADIUS / (2f * STRIPE_WIDTH[stripe]);
    }

    /** U offset from the yaw weave - the noise drifts with the spine so the cloud boils with the bend. */
    private static float maskUMotion(int stripe, float time) {
        // Turns the yaw offset (radians) into arc length on the dome, then into tile units, so the
        // noise moves with the spine.
        return -scarYawOffset(stripe, time) * DOME_RADIUS / (4f * STRIPE_WIDTH[stripe]);
    }

    /** V offset from the elevation bob. */
    private static float maskVMotion(int stripe, float time) {
        return -scarElevationOffset(stripe, time) * DOME_RADIUS / (2f * STRIPE_WIDTH[stripe]);
    }

    /**
     * Pass 1: the dark scar bands. Each band gets two noise taps over the same tapered spine,
     * at different densities and drifting in different directions.
     */
    private static void drawScarBodies(BufferBuilder builder, Matrix4f pose, float time, float intensity) {
        Vec3[] points = new Vec3[SPINE_POINTS];
        float[] widths = new float[SPINE_POINTS];
        for (int i = 0; i < STRIPE_COUNT; i++) {
            float breath = 0.88f + 0.12f * (float) Math.sin(time * 0.35f + STRIPE_PHASE[i]);
            int alpha = (int) (250 * breath * intensity);
            if (alpha < 4) {
                continue;
            }
            // Bodies are drawn 1.3 times wide and innards 0.9 times, so the glow sits inside the
            // dark band.
            buildScarSpine(i, time, points, widths, 1.3f);
            float tiles = noiseTilesAlong(i);
            float uMotion = maskUMotion(i, time);
            float vMotion = maskVMotion(i, time);
            float scroll = STRIPE_SCROLL[i] * time * 0.35f;
            float vDrift = STRIPE_MASK_V_DRIFT[i] * time;
            // RGB 7, 4, 14 is near-black, so with normal blending the band darkens the sky behind
            // it.
            drawTaperedStripTex(builder, pose, points, widths, STRIPE_U_OFFSET[i] + uMotion + scroll, tiles,
                    STRIPE_V_OFFSET[i] + vMotion + vDrift, 7, 4, 14, alpha);
            // Second tap at a slowly varying, higher density, drifting against the first
            float tiles2 = tiles * (1.7f + 0.3f * (float) Math.sin(time * 0.06f + STRIPE_PHASE[i]));
            // The second tap runs at about 1.4 to 2 times the density, scrolls and drifts against
            // the first tap, and is drawn at 72% alpha.
            drawTaperedStripTex(builder, pose, points, widths, STRIPE_U_OFFSET[i] + 0.5f + uMotion * 1.7f - scroll * 0.6f - tiles2 * 0.5f, tiles2,
                    STRIPE_V_OFFSET[i] + 0.37f + vMotion * 1.7f - vDrift * 1.6f, 7, 4, 14, (int) (alpha * 0.72f));
        }
    }

    /**
     * Pass 2: the glow inside the scars - a faint nebula-coloured noise wash over each band,
     * plus a few twinkling patches along its spine.
     */
    private static void drawScarInnards(BufferBuilder builder, Matrix4f pose, float time, int rgb, float intensity, float flash) {
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        Vec3[] points = new Vec3[SPINE_POINTS];
        float[] widths = new float[SPINE_POINTS];
        for (int i = 0; i < STRIPE_COUNT; i++) {
            float breath = 0.75f + 0.25f * (float) Math.sin(time * 0.35f + STRIPE_PHASE[i]);
            float base = intensity * (1f + flash);
            buildScarSpine(i, time, points, widths, 0.9f);
            float tiles = noiseTilesAlong(i);
            float uMotion = maskUMotion(i, time);
            float scroll = STRIPE_SCROLL[i] * time * 0.35f; // the embers keep pace with their clouds
            // Peak alpha is 48 times intensity times (1 + flash), so innards stay a faint wash
            // even when added.
            int alpha = (int) (48f * breath * base);
            drawTaperedStripTex(builder, pose, points, widths, STRIPE_U_OFFSET[i] + 0.23f + uMotion + scroll, tiles,
                    STRIPE_V_OFFSET[i] + 0.61f + maskVMotion(i, time) + STRIPE_MASK_V_DRIFT[i] * time, r, g, b, alpha);
            for (int s = 0; s < SCATTER_PER_SCAR; s++) {
                // along lies between 0.9 and 5.1 spine units. k is capped at 5, so k + 1 is always
                // a valid point. For example, 5.1 gives k = 5 and t = 0.1.
                float along = SCATTER_ALONG[i][s] * (SPINE_POINTS - 1);
                int k = Math.min((int) along, SPINE_POINTS - 2);
                Vec3 center = points[k].lerp(points[k + 1], along - k);
                Vec3 axis = points[k + 1].subtract(points[k]);
                // Skip a patch whose spine segment has collapsed, since its axis has no direction.
                if (axis.lengthSqr() < 1.0E-6) {
                    continue;
                }
                axis = axis.normalize();
                float twinkle = 0.6f + 0.4f * (float) Math.sin(time * 0.9f + SCATTER_PHASE[i][s]);
                float size = STRIPE_WIDTH[i] * SCATTER_SIZE[i][s];
                // Patches are elongated along the band
                Vec3 u = axis.scale(size * 1.8f);
                // Perpendicular to the band, in the dome's tangent plane, so the patch lies flat
                // on the sky.
                Vec3 v = center.normalize().cross(axis).normalize().scale(size * 0.7f);
                int patchAlpha = (int) (48f * twinkle * base);
                if (patchAlpha < 3) {
                    continue;
                }
                float pu = SCATTER_PHASE[i][s] * 0.3f + uMotion * 0.5f + scroll * 0.5f;
                float pv = SCATTER_ALONG[i][s] * 0.7f;
                vertexTex(builder, pose, center.subtract(u).subtract(v), pu, pv, r, g, b, patchAlpha);
                vertexTex(builder, pose, center.add(u).subtract(v), pu + 0.6f, pv, r, g, b, patchAlpha);
                vertexTex(builder, pose, center.add(u).add(v), pu + 0.6f, pv + 0.6f, r, g, b, patchAlpha);
                vertexTex(builder, pose, center.subtract(u).add(v), pu, pv + 0.6f, r, g, b, patchAlpha);
            }
        }
    }

    /**
     * Used by both scar passes: one textured quad per spine segment, each side as wide as the
     * widths at its ends. U runs along the spine over uTiles tiles, V spans the band once.
     */
    private static void drawTaperedStripTex(BufferBuilder builder, Matrix4f pose, Vec3[] points, float[] widths,
                                            float uStart, float uTiles, float vOffset, int r, int g, int b, int alpha) {
        if (alpha < 3) {
            return;
        }
        for (int k = 0; k < points.length - 1; k++) {
            Vec3 mid = points[k].add(points[k + 1]).scale(0.5);
            // The tangent crossed with the radial direction gives a side vector lying on the dome.
            // It is zero only for a zero-length segment.
            Vec3 side = points[k + 1].subtract(points[k]).cross(mid);
            if (side.lengthSqr() < 1.0E-6) {
                continue;
            }
            side = side.normalize();
            Vec3 sideA = side.scale(widths[k]);
            Vec3 sideB = side.scale(widths[k + 1]);
            // U advances evenly per segment. With 7 points and 3 tiles, each segment covers 0.5.
            float u0 = uStart + uTiles * k / (points.length - 1);
            float u1 = uStart + uTiles * (k + 1) / (points.length - 1);
            vertexTex(builder, pose, points[k].subtract(sideA), u0, vOffset, r, g, b, alpha);
            vertexTex(builder, pose, points[k].add(sideA), u0, vOffset + 1f, r, g, b, alpha);
            vertexTex(builder, pose, points[k + 1].add(sideB), u1, vOffset + 1f, r, g, b, alpha);
            vertexTex(builder, pose, points[k + 1].subtract(sideB), u1, vOffset, r, g, b, alpha);
        }
    }

    /** Spiral arms of dots around a bright core, turning slowly. */
    private static void drawGalaxy(BufferBuilder builder, Matrix4f pose, float time, int rgb, float intensity, float flash) {
        if (p2Blend > 0f) {
            // Tints the galaxy up to 30% toward pink as phase two blends in.
            rgb = DogAtmosphere.blendRgb(rgb, 0xFF35B8, 0.3f * p2Blend);
        }
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        Vec3 center = direction(GALAXY_YAW, GALAXY_ELEVATION);
        // The galaxy's centre sits at elevation 1.05 rad (y about 0.87), so its cross product with
        // world up is never zero.
        Vec3 u = center.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 v = center.cross(u).normalize();
        float spin = time * GALAXY_SPIN * (1f + 0.5f * p2Blend);

        drawBillboardDot(builder, pose, center, 3.2f, 255, 245, 255, (int) (70f * intensity * (1f + flash)));

        for (int arm = 0; arm < GALAXY_ARMS; arm++) {
            float armOffset = arm * (Mth.TWO_PI / GALAXY_ARMS);
            for (int k = 1; k <= GALAXY_DOTS_PER_ARM; k++) {
                float fraction = k / (float) GALAXY_DOTS_PER_ARM;
                // Each arm twists 3.4 rad from core to tip, on top of the shared spin.
                float angle = armOffset + spin + fraction * 3.4f;
                float radius = fraction * GALAXY_SPAN;
                Vec3 dir = center.add(u.scale(Math.cos(angle) * radius)).add(v.scale(Math.sin(angle) * radius)).normalize();
                float size = 0.55f + (1f - fraction) * 0.7f;
                int alpha = (int) ((95f - fraction * 65f) * intensity * (1f + flash * 0.6f));
                // Core burns near-white, arm tips hold nebula color
                float coreness = 1f - fraction;
                int cr = (int) Mth.lerp(coreness * 0.7f, r, 255);
                int cg = (int) Mth.lerp(coreness * 0.7f, g, 245);
                int cb = (int) Mth.lerp(coreness * 0.7f, b, 255);
                drawBillboardDot(builder, pose, dir, size, cr, cg, cb, Mth.clamp(alpha, 0, 255));
            }
        }
    }

    /** Glowing slits that open and close - position and shape re-roll each cycle. */
    private static void drawVoidRifts(BufferBuilder builder, Matrix4f pose, float time, int rgb, float intensity) {
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        float health = DogAtmosphere.getBossHealthFraction();
        // Three rifts at full health, plus one each below 75%, 50% and 25%. At 40% health, five
        // rifts are open.
        int activeSlots = RIFT_BASE_SLOTS
                + (health < 0.75f ? 1 : 0) + (health < 0.5f ? 1 : 0) + (health < 0.25f ? 1 : 0);
        if (p2Blend > 0.6f) {
            activeSlots = RIFT_SLOTS; // all slots open in phase two
        }
        for (int slot = 0; slot < activeSlots; slot++) {
            // Slots 0 to 2 repeat every 13, 19.5 and 26 s; slots 3 to 5 every 8.5, 13.5 and 18.5
            // s. A rift shows only during the first 4 s of its period.
            float period = slot < 3 ? 13f + slot * 6.5f : 8.5f + (slot - 3) * 5f;
            // The 5.3 s per-slot offset keeps slots from opening together.
            float local = (time + slot * 5.3f) % period;
            if (local > RIFT_LIFETIME_SECONDS) {
                continue;
            }
            float progress = local / RIFT_LIFETIME_SECONDS;
            // Quick fade-in, long settle, quick fade-out: each tear holds its shape most of the time
            float envelope = Mth.clamp(progress / 0.15f, 0f, 1f) * Mth.clamp((1f - progress) / 0.2f, 0f, 1f);
            // Fades in over the first 15% of the lifetime and out over the last 20%. At progress
            // 0.9, the envelope is 0.1 / 0.2 = 0.5.
            if (envelope <= 0f) {
                continue;
            }
            // The cycle index seeds the generator, so a rift's position, tilt and length stay
            // fixed for its lifetime and re-roll each cycle. The generator is rebuilt every frame,
            // so the draws before the branches must keep their order.
            long cycle = (long) ((time + slot * 5.3f) / period);
            // Slot times a large prime plus cycle keeps seeds distinct between slots for any
            // realistic cycle count.
            RandomSource random = RandomSource.create(slot * 104729L + cycle);
            Vec3 center = randomDirection(random, 0.1);
            Vec3 u = center.cross(new Vec3(0, 1, 0)).normalize();
            Vec3 v = center.cross(u).normalize();
            float tilt = random.nextFloat() * Mth.PI;
            Vec3 slitAxis = u.scale(Math.cos(tilt)).add(v.scale(Math.sin(tilt)));
            // A phase-two-only swell of ±10% with a 3 s period.
            float breathe = 1f + 0.1f * p2Blend * (float) Math.sin(time * (Math.PI * 2.0 / 3.0) + slot * 1.31f);
            breathe += RIFT_BEAT_WIDTH * riftBeat; // the bass widens the slits
            float halfLength = (6f + random.nextFloat() * 8f) * envelope * breathe;
            Vec3 from = center.scale(DOME_RADIUS).add(slitAxis.scale(-halfLength));
            Vec3 to = center.scale(DOME_RADIUS).add(slitAxis.scale(halfLength));
            int glowAlpha = (int) Math.min(255f, 120f * envelope * intensity * (1f + RIFT_BEAT_GLOW * riftBeat));
            drawSkyLine(builder, pose, from, to, 1.6f, r, g, b, (int) (glowAlpha * 0.5f)); // wide nebula glow
            drawSkyLine(builder, pose, from, to, 0.45f, 255, 255, 255, glowAlpha); // hot core
            // Forked lightning veins branching off into the dark
            int branches = 4 + random.nextInt(3);
            for (int branch = 0; branch < branches; branch++) {
                float flicker = 0.5f + 0.5f * (float) Math.sin(time * 31f + branch * 2.1f + slot);
                int branchAlpha = (int) (glowAlpha * 0.7f * flicker);
                // Faint branches are skipped before their random draws.
                if (branchAlpha < 5) {
                    continue;
                }
                Vec3 point = center.scale(DOME_RADIUS)
                        .add(slitAxis.scale((random.nextFloat() * 2f - 1f) * halfLength * 0.8f));
                // Branches head perpendicular to the slit along the dome, to a randomly chosen
                // side.
                Vec3 heading = slitAxis.cross(center).normalize().scale(random.nextBoolean() ? 1 : -1);
                for (int seg = 0; seg < 3; seg++) {
                    Vec3 kink = u.scale(random.nextFloat() - 0.5f).add(v.scale(random.nextFloat() - 0.5f));
                    Vec3 next = point.add(heading.scale(2f + random.nextFloat() * 2.5f).add(kink.scale(2.0)).scale(envelope));
                    drawSkyLine(builder, pose, point, next, 0.22f, r, g, b, branchAlpha);
                    point = next;
                }
            }
        }
    }

    /** A wiggling chain of dots crawling between two random points on the dome. */
    private static void drawSerpents(BufferBuilder builder, Matrix4f pose, float time, int rgb, float intensity) {
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        for (int slot = 0; slot < SERPENT_SLOTS; slot++) {
            // The two serpents repeat every 23 and 30 s and are visible for 14 s of each.
            float period = 23f + slot * 7f;
            float local = (time + slot * 11f) % period;
            if (local > SERPENT_TRAVEL_SECONDS) {
                continue;
            }
            float progress = local / SERPENT_TRAVEL_SECONDS;
            long cycle = (long) ((time + slot * 11f) / period);
            RandomSource random = RandomSource.create(slot * 15485863L + cycle);
            Vec3 start = randomDirection(random, 0.05);
            Vec3 end = randomDirection(random, 0.05);
            // Start and end points that are nearly parallel or opposite give no plane to sway in,
            // so the serpent is skipped for that cycle.
            Vec3 perpendicular = start.cross(end);
            if (perpendicular.lengthSqr() < 1.0E-4) {
                continue;
            }
            perpendicular = perpendicular.normalize();
            float wiggleRate = 5f + random.nextFloat() * 3f;
            float fade = (float) Math.sin(Math.PI * progress); // gentle fade at both ends of the journey
            for (int node = 0; node < SERPENT_NODES; node++) {
                // Each node trails the one before by 0.012 of the journey, so the 22 nodes span
                // about 0.25. Nodes off either end are hidden.
                float nodeProgress = progress - node * 0.012f;
                if (nodeProgress <= 0f || nodeProgress >= 1f) {
                    continue;
                }
                // Sinusoidal curve bowing off the great-circle path while it crawls
                float sway = 0.06f * (float) Math.sin(nodeProgress * wiggleRate * Math.PI * 2.0 + time * 2.2f);
                Vec3 dir = start.scale(1f - nodeProgress).add(end.scale(nodeProgress))
                        .add(perpendicular.scale(sway)).normalize();
                // Node 2 has a taper of 1. The taper shrinks linearly both toward the head and
                // toward the tail.
                float taper = 1f - Math.abs(node - 2f) / (float) SERPENT_NODES; // largest near the head
                float size = 1.7f * taper + 0.4f;
                int alpha = (int) ((node == 0 ? 85 : 55) * taper * fade * intensity);
                if (alpha < 4) {
                    continue;
                }
                drawBillboardDot(builder, pose, dir, size, r, g, b, alpha);
            }
        }
    }

    /** Short streaks: a contrail line plus a bright head, fading in and out. */
    private static void drawMeteors(BufferBuilder builder, Matrix4f pose, float time, float intensity) {
        for (int slot = 0; slot < METEOR_SLOTS; slot++) {
            // Meteor periods are 9, 12.1, 15.2, 18.3 and 21.4 s. Each streak lasts 1.1 s.
            float period = 9f + slot * 3.1f;
            float local = (time + slot * 4.7f) % period;
            if (local > METEOR_TRAVEL_SECONDS) {
                continue;
            }
            float progress = local / METEOR_TRAVEL_SECONDS;
            long cycle = (long) ((time + slot * 4.7f) / period);
            RandomSource random = RandomSource.create(slot * 7919L + cycle);
            Vec3 start = randomDirection(random, 0.25);
            Vec3 sweep = randomDirection(random, -0.2);
            // The head covers only 35% of the way toward the sweep direction. The tail trails by
            // 0.1 of progress and waits at the start for the first 0.1.
            Vec3 headDir = start.add(sweep.subtract(start).scale(progress * 0.35)).normalize();
            Vec3 tailDir = start.add(sweep.subtract(start).scale(Math.max(0.0, progress - 0.1) * 0.35)).normalize();
            int alpha = (int) (200f * intensity * (float) Math.sin(Math.PI * progress));
            if (alpha < 5) {
                continue;
            }
            drawSkyLine(builder, pose, tailDir.scale(DOME_RADIUS), headDir.scale(DOME_RADIUS), 0.5f, 220, 245, 255, alpha);
            drawBillboardDot(builder, pose, headDir, 0.9f, 255, 255, 255, alpha);
        }
    }

    /**
     * Ambient events: void slits tearing open, a small screen tremor, or a star
     * going out for good. Timed off world time, only called once phase two has
     * mostly blended in, and more frequent when enraged.
     */
    private static void tickAmbientEvents(float time) {
        // The first call after a reset only schedules an event 8 s out.
        if (nextAmbientAt < 0.0) {
            nextAmbientAt = time + 8.0;
            return;
        }
        if (time < nextAmbientAt) {
            return;
        }
        // Seeded from the game tick at trigger time, so one event draws its type, seed, delay and
        // star from one stream.
        RandomSource random = RandomSource.create((long) (time * 20f));
        // Half slits, three in ten tremors, two in ten star kills
        int roll = random.nextInt(10);
        ambientType = roll < 5 ? 0 : (roll < 8) ? 1 : 2;
        ambientStart = time;
        ambientSeed = random.nextLong();
        float frequency = DogAtmosphere.isEnraged() ? 1.5f : 1.0f;
        // The next event comes 6 to 20 s later, or about 4 to 13.3 s while enraged.
        nextAmbientAt = time + (6.0f + random.nextFloat() * 14.0f) / frequency;
        if (ambientType == 1) {
            ScreenShaker.tremor(0.22f, 8);
        } else if (ambientType == 2) {
            // Once the cap is reached, the roll is turned into a slit, and no star is touched.
            if (starsKilled >= STAR_KILL_CAP) {
                ambientType = 0; // cap reached - show a slit instead
                return;
            }
            // Pick an unkilled star (short retry; an occasional no-op is fine)
            for (int probe = 0; probe < 20; probe++) {
                int candidate = random.nextInt(STAR_COUNT);
                // Multiples of 5 are skipped because drawStars already fades them with p2Blend. Up
                // to 20 probes run; if all fail, no star is killed this time.
                if (!STAR_KILLED[candidate] && candidate % 5 != 0) { // every fifth star already fades in phase two
                    ambientStar = candidate;
                    STAR_KILLED[candidate] = true;
                    starsKilled++;
                    break;
                }
            }
        }
    }

    private static void drawAmbientEvent(BufferBuilder builder, Matrix4f pose, float time, float intensity) {
        if (ambientType < 0) {
            return;
        }
        float age = time - ambientStart;
        // The same seed is used every frame, so the slit's position and shape stay put for its
        // whole 0.8 s.
        RandomSource random = RandomSource.create(ambientSeed);
        switch (ambientType) {
            case 0 -> { // void slit: a bright bent tear line that flashes, then fades
                if (age > 0.8f) {
                    return;
                }
                // Holds full strength for 0.15 s, then fades linearly to zero at 0.8 s.
                float envelope = age < 0.15f ? 1f : 1f - (age - 0.15f) / 0.65f;
                Vec3 center = randomDirection(random, 0.15);
                Vec3 u = center.cross(new Vec3(0, 1, 0)).normalize();
                Vec3 v = center.cross(u).normalize();
                float tilt = random.nextFloat() * Mth.PI;
                Vec3 dir = u.scale(Math.cos(tilt)).add(v.scale(Math.sin(tilt)));
                float len = 4f + random.nextFloat() * 6f;
                Vec3 p0 = center.scale(DOME_RADIUS).subtract(dir.scale(len));
                Vec3 mid = center.scale(DOME_RADIUS).add(u.scale((random.nextFloat() - 0.5f) * 2.5f)).add(v.scale((random.nextFloat() - 0.5f) * 2.5f));
                Vec3 p1 = center.scale(DOME_RADIUS).add(dir.scale(len));
                int alpha = (int) (230 * envelope * intensity);
                drawBillboardDot(builder, pose, center, 3.5f, 255, 53, 184, (int) (alpha * 0.4f));
                drawSkyLine(builder, pose, p0, mid, 0.25f, 255, 245, 255, alpha);
                drawSkyLine(builder, pose, mid, p1, 0.25f, 255, 245, 255, alpha);
            }
            case 2 -> { // star winking out: bright, then a faint falling ember
                if (age > 0.7f || ambientStar < 0) {
                    return;
                }
                Vec3 dir = STAR_DIR[ambientStar];
                if (age < 0.15f) {
                    drawBillboardDot(builder, pose, dir, STAR_SIZE[ambientStar] * 3f, 255, 245, 255, (int) (255 * intensity));
                } else {
                    // The ember fades over 0.55 s while dropping 0.07 in y before it is
                    // renormalized onto the dome.
                    float fall = (age - 0.15f) / 0.55f;
                    Vec3 ember = new Vec3(dir.x, dir.y - fall * 0.07, dir.z).normalize();
                    drawBillboardDot(builder, pose, ember, 0.5f, 255, 155, 223, (int) (200 * (1f - fall) * intensity));
                }
            }
            default -> { // the tremor is shake-only - nothing to draw up here
            }
        }
    }

    /**
     * The dimension-crack. Each arm is revealed point by point as the crack
     * stage grows, arms starting one after another; once the hole opens, arm
     * points inside it are cut back to its rim and the hole's glow is drawn.
     */
    private static void drawSkyCrack(BufferBuilder builder, Matrix4f pose, float time, int nebulaRgb, float intensity) {
        float stage = DogAtmosphere.getCrackStage();
        // Below 0.02, the crack and its hole glow are not drawn, even if the hole value is set.
        if (stage <= 0.02f) {
            return;
        }
        int r = nebulaRgb >> 16 & 255, g = nebulaRgb >> 8 & 255, b = nebulaRgb & 255;
        float flicker = (0.82f + 0.18f * (float) Math.sin(time * 3.1f)) * (1f + CRACK_BEAT_GLOW * crackBeat);
        float holeNow = DogAtmosphere.getCrackHole();
        // Arms stop slightly inside the hole's rim
        float holeCut = holeNow > 0.01f ? holeRadius(holeNow, time) * 0.86f : 0f;
        Vec3 holeCentre = CRACK_ORIGIN.scale(DOME_RADIUS);
        Vec3[] clip = new Vec3[2];
        for (int arm = 0; arm < CRACK_ARMS; arm++) {
            // Arms start one after another as the stage grows. Arm n begins once stage passes n
            // times this step, so arm 2 starts at about 1.43 and the last arm (6) at about 4.29.
            float armStart = arm * 0.71428573f;
            float armReveal = Mth.clamp(stage - armStart, 0f, 1f);
            if (armReveal <= 0.01f) {
                continue;
            }
            // Widens from 0.55 to 1.4 times as the arm is revealed, plus the mid-band beat.
            float widthMul = (0.55f + 0.85f * armReveal) * (1f + CRACK_BEAT_WIDTH * crackBeat);
            int count = 0;
            for (int i = 0; i < CRACK_ARM_POINTS; i++) {
                float f = i / (float) (CRACK_ARM_POINTS - 1);
                // The reveal grows point by point. A point appears once armReveal reaches its
                // fraction along the arm.
                if (f > armReveal) {
                    break;
                }
                Vec3 at = CRACK_ARM_PTS[arm][i].scale(DOME_RADIUS);
                // Points inside the hole are replaced by where the segment toward the next point
                // leaves the rim. The last point has no next segment, so it is dropped.
                if (holeCut > 0f && at.distanceTo(holeCentre) < holeCut) {
                    // Point inside the hole: move it to where the next segment leaves the hole, or drop it
                    Vec3 next = i < CRACK_ARM_POINTS - 1 ? CRACK_ARM_PTS[arm][i + 1].scale(DOME_RADIUS) : null;
                    if (next == null || !clipOutsideHole(clip, at, next, holeCentre, holeCut)) {
                        continue;
                    }
                    at = clip[0];
                }
                // Points within 0.18 of the reveal front fade in, so the growing tip has no hard
                // edge.
                float edge = Mth.clamp((armReveal - f) / 0.18f, 0f, 1f);
                // Width falls to 25% at the tip.
                float taper = 1f - 0.75f * f;
                ARM_POINTS[count] = at;
                ARM_WIDTH[count] = widthMul * taper;
                ARM_ALPHA[count] = intensity * flicker * edge;
                count++;
            }
            // Clipping or an early reveal can leave fewer than two points, which is not enough to
            // form a strip.
            if (count < 2) {
                continue;
            }
            // Three passes over the same points, from wide and faint to narrow and bright.
            drawArmRibbon(builder, pose, count, 9f, 38f, 120, 70, 255);  // faint violet rift-haze
            drawArmRibbon(builder, pose, count, 4.6f, 72f, r, g, b);     // nebula body
            drawArmRibbon(builder, pose, count, 1.2f, 225f, 255, 245, 255); // white-hot core
        }
        if (holeNow > 0.01f) {
            drawCrackHoleGlow(builder, pose, time, holeNow, intensity, r, g, b);
        }
    }

    /** One arm at one width: the shared width/alpha tuning around {@link #drawSkyStrip}. */
    private static void drawArmRibbon(BufferBuilder builder, Matrix4f pose, int count,
                                      float widthScale, float alphaScale, int r, int g, int b) {
        for (int i = 0; i < count; i++) {
            ARM_SCRATCH_WIDTH[i] = ARM_WIDTH[i] * widthScale;
            ARM_SCRATCH_ALPHA[i] = (int) (ARM_ALPHA[i] * alphaScale);
        }
        drawSkyStrip(builder, pose, ARM_POINTS, ARM_SCRATCH_WIDTH, ARM_SCRATCH_ALPHA, count, r, g, b);
    }

    /** Radius of the void hole on the dome, pulsing slightly. */
    private static float holeRadius(float hole, float time) {
        // Radius is 30 times the hole value, ±6%, so a full hole spans 28.2 to 31.8 units.
        float pulse = 0.94f + 0.06f * (float) Math.sin(time * 2f);
        return 30f * hole * pulse;
    }

    /**
     * The dark fill of the void hole: a fan of near-black quads over the
     * irregular hole polygon, drawn in the normal-blend pass so it darkens
     * whatever was drawn behind it. The lit rim is drawCrackHoleGlow.
     */
    private static void drawCrackHoleDark(BufferBuilder builder, Matrix4f pose, float time, float intensity) {
        float hole = DogAtmosphere.getCrackHole();
        if (hole <= 0.01f) {
            return;
        }
        float radius = holeRadius(hole, time);
        // Alpha reaches full strength once the hole value is about 0.71 or more.
        int alpha = (int) (232 * Mth.clamp(hole * 1.4f, 0f, 1f) * intensity);
        if (alpha < 3) {
            return;
        }
        Vec3 centre = CRACK_ORIGIN.scale(DOME_RADIUS);
        // The same up choice and tangents as drawCrackHoleGlow, so the fill and rim line up corner
        // for corner.
        Vec3 up = Math.abs(CRACK_ORIGIN.y) > 0.98 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = CRACK_ORIGIN.cross(up).normalize();
        Vec3 v = CRACK_ORIGIN.cross(u).normalize();
        for (int i = 0; i < HOLE_CORNERS; i++) {
            Vec3 a = holeCorner(centre, u, v, radius, i, time);
            Vec3 b = holeCorner(centre, u, v, radius, (i + 1) % HOLE_CORNERS, time);
            // The centre is emitted twice, so each QUADS quad collapses to a triangle and the
            // corners form a fan around the centre.
            vertexTex(builder, pose, centre, 0.5f, 0.5f, 2, 0, 6, alpha);
            vertexTex(builder, pose, centre, 0.5f, 0.5f, 2, 0, 6, alpha);
            vertexTex(builder, pose, a, 0.5f, 0.5f, 3, 0, 10, alpha);
            vertexTex(builder, pose, b, 0.5f, 0.5f, 3, 0, 10, alpha);
        }
    }

    /**
     * Trims segment from->to down to the part lying outside the hole, cut
     * where it crosses the rim, and writes it to out. Fully-inside segments
     * report false (drop them); fully-outside ones are kept intact.
     */
    private static boolean clipOutsideHole(Vec3[] out, Vec3 from, Vec3 to, Vec3 centre, float radius) {
        double r2 = radius * radius;
        boolean fromIn = from.distanceToSqr(centre) < r2;
        boolean toIn = to.distanceToSqr(centre) < r2;
        if (fromIn && toIn) {
            return false;
        }
        if (!fromIn && !toIn) {
            out[0] = from;
            out[1] = to;
            return true;
        }
        Vec3 d = to.subtract(from);
        Vec3 m = from.subtract(centre);
        double a = d.lengthSqr();
        double b = 2.0 * m.dot(d);
        double c = m.lengthSqr() - r2;
        double disc = b * b - 4.0 * a * c;
        // A zero-length segment or a miss gives no crossing. In that case the segment is kept only
        // if its start lies outside.
        if (disc < 0 || a < 1.0E-9) {
            return !fromIn;
        }
        double sq = Math.sqrt(disc);
        // The smaller root is the entry into the circle. When it falls outside the segment (as it
        // does when from is inside), the larger root, the exit, is the crossing.
        double t = (-b - sq) / (2.0 * a);
        if (t < 0 || t > 1) {
            t = (-b + sq) / (2.0 * a);
        }
        // Clamped so rounding near the segment ends cannot place the crossing past from or to.
        t = Mth.clamp(t, 0.0, 1.0);
        Vec3 crossing = from.add(d.scale(t));
        if (fromIn) { // inside-first: the kept outside part runs crossing -> to
            out[0] = crossing;
            out[1] = to;
        } else {
            out[0] = from;
            out[1] = crossing;
        }
        return true;
    }

    /** A corner of the irregular hole polygon, wobbling slightly. */
    private static Vec3 holeCorner(Vec3 centre, Vec3 u, Vec3 v, float radius, int i, float time) {
        float angle = (float) (Math.PI * 2.0 * i / HOLE_CORNERS);
        float wobble = 1f + 0.06f * (float) Math.sin(time * 1.7f + i * 2.3f);
        float rad = radius * HOLE_CORNER_RADIUS[i] * wobble;
        return centre.add(u.scale(Math.cos(angle) * rad)).add(v.scale(Math.sin(angle) * rad));
    }

    /**
     * The hole's lit rim for the additive pass: a flickering violet and white
     * edge around the hole polygon, rings of dots inside it and a soft centre
     * glow. The dark fill itself is {@link #drawCrackHoleDark}.
     */
    private static void drawCrackHoleGlow(BufferBuilder builder, Matrix4f pose, float time, float hole,
                                          float intensity, int r, int g, int b) {
        float radius = holeRadius(hole, time);
        Vec3 centre = CRACK_ORIGIN.scale(DOME_RADIUS);
        Vec3 up = Math.abs(CRACK_ORIGIN.y) > 0.98 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = CRACK_ORIGIN.cross(up).normalize();
        Vec3 v = CRACK_ORIGIN.cross(u).normalize();
        float rimFlicker = 0.85f + 0.15f * (float) Math.sin(time * 5.3f);
        // The rim wraps the same irregular polygon as the dark fill
        for (int i = 0; i < HOLE_CORNERS; i++) {
            Vec3 a = holeCorner(centre, u, v, radius, i, time);
            Vec3 b2 = holeCorner(centre, u, v, radius, (i + 1) % HOLE_CORNERS, time);
            drawSkyLine(builder, pose, a, b2, 7f * hole, 150, 70, 255,
                    (int) (70f * intensity * hole * rimFlicker));
            drawSkyLine(builder, pose, a, b2, 2f * hole, 255, 245, 255,
                    (int) (200f * intensity * hole * rimFlicker));
        }
        // Inside: counter-rotating rings of dots, shading from nebula colour at the rim to cyan at the heart
        for (int layer = 0; layer < HOLE_DEPTH_LAYERS; layer++) {
            // Layers 0 to 3 map to depth 0 to 1. HOLE_DEPTH_LAYERS must stay at 4, matching the
            // divisor 3.
            float depth = layer / 3f; // 0 rim ... 1 heart
            // Rings shrink from 0.74 to 0.14 of the radius. Ring dot counts fall from 9 to 6.
            float ringRadius = radius * (0.74f - 0.6f * depth);
            float spin = time * (0.55f - 0.38f * depth) * (layer % 2 == 0 ? 1f : -1f);
            int count = 9 - layer;
            for (int i = 0; i < count; i++) {
                float angle = (float) (Math.PI * 2.0 * i / count) + spin;
                Vec3 at = centre.add(u.scale(Math.cos(angle) * ringRadius)).add(v.scale(Math.sin(angle) * ringRadius));
                int dr = (int) Mth.lerp(depth, r, 90);
                int dg = (int) Mth.lerp(depth, g, 220);
                int db = (int) Mth.lerp(depth, b, 255);
                float twinkle = 0.55f + 0.45f * (float) Math.sin(time * 3f + i * 1.9f + layer);
                // Normalized because drawBillboardDot takes a direction and scales it back onto
                // the dome. Dot size scales with the hole.
                drawBillboardDot(builder, pose, at.normalize(), radius * (0.16f - 0.07f * depth),
                        dr, dg, db, (int) (150f * intensity * hole * twinkle * (1f - depth * 0.35f)));
            }
        }
        // Pale blue centre glow
        drawBillboardDot(builder, pose, CRACK_ORIGIN, radius * 0.34f, 120, 210, 255, (int) (60f * intensity * hole));
    }

    private static void drawBillboardDot(BufferBuilder builder, Matrix4f pose, Vec3 dir, float size,
                                         int r, int g, int b, int a) {
        if (a < 3) {
            return;
        }
        Vec3 c = dir.scale(DOME_RADIUS);
        // The reference axis changes near the poles so the cross product stays non-zero.
        Vec3 reference = Math.abs(dir.y) > 0.98 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = dir.cross(reference).normalize().scale(size);
        Vec3 v = dir.cross(u).normalize().scale(size);
        vertexTex(builder, pose, c.subtract(u).subtract(v), 0f, 0f, r, g, b, a);
        vertexTex(builder, pose, c.add(u).subtract(v), 1f, 0f, r, g, b, a);
        vertexTex(builder, pose, c.add(u).add(v), 1f, 1f, r, g, b, a);
        vertexTex(builder, pose, c.subtract(u).add(v), 0f, 1f, r, g, b, a);
    }

    /**
     * A strip of quads through the given points with per-point half-width and
     * alpha. Side vectors are mitred (averaged across bends) so the strip stays
     * seamless. U is fixed at 0.5; V runs 0 to 1 across the strip.
     */
    private static void drawSkyStrip(BufferBuilder builder, Matrix4f pose, Vec3[] points, float[] halfWidth,
                                     int[] alpha, int count, int r, int g, int b) {
        if (count < 2) {
            return;
        }
        // First pass: compute the side offset at every point. Second pass: emit one quad per
        // segment from neighbouring offsets, so adjacent quads share edges.
        for (int i = 0; i < count; i++) {
            Vec3 point = points[i];
            Vec3 before = i > 0 ? point.subtract(points[i - 1]) : null;
            Vec3 after = i < count - 1 ? points[i + 1].subtract(point) : null;
            Vec3 nb = before == null ? null : sideNormal(before, point);
            Vec3 na = after == null ? null : sideNormal(after, point);
            Vec3 normal;
            double stretch = 1.0;
            if (nb == null) {
                normal = na;
            } else if (na == null) {
                normal = nb;
            } else {
                // The two unit side normals sum to the bisector. A near-zero sum means the strip
                // folds back on itself.
                Vec3 mitre = nb.add(na);
                if (mitre.lengthSqr() < 1.0E-8) {
                    normal = na; // 180-degree hairpin; use the next segment's side
                } else {
                    normal = mitre.normalize();
                    // Stretch by 1/cos of the half-angle to keep the full width at bends,
                    // capped at MITRE_LIMIT so sharp folds don't spike.
                    double cos = normal.dot(na);
                    // Bend width is kept by stretching 1/cos of the half-angle. A 60-degree bend
                    // has cos 0.866, so the stretch is about 1.155. Below cos 0.4 the stretch is
                    // held at 2.5.
                    stretch = cos < 1.0 / MITRE_LIMIT ? MITRE_LIMIT : 1.0 / cos;
                }
            }
            // A point with no usable side on either neighbour gets a zero offset, so the strip
            // pinches to a line there instead of failing.
            STRIP_SIDE[i] = normal == null ? Vec3.ZERO : normal.scale(halfWidth[i] * stretch);
        }
        for (int i = 0; i < count - 1; i++) {
            int a0 = alpha[i], a1 = alpha[i + 1];
            // Skips only when both ends are faint, so a fading end still joins a visible one.
            if (a0 < 3 && a1 < 3) {
                continue;
            }
            Vec3 p0 = points[i];
            Vec3 p1 = points[i + 1];
            Vec3 s0 = STRIP_SIDE[i];
            Vec3 s1 = STRIP_SIDE[i + 1];
            vertexTex(builder, pose, p0.subtract(s0), 0.5f, 0f, r, g, b, a0);
            vertexTex(builder, pose, p0.add(s0), 0.5f, 1f, r, g, b, a0);
            vertexTex(builder, pose, p1.add(s1), 0.5f, 1f, r, g, b, a1);
            vertexTex(builder, pose, p1.subtract(s1), 0.5f, 0f, r, g, b, a1);
        }
    }

    /** Unit vector perpendicular to both the chord and the point; null when they are parallel. */
    private static Vec3 sideNormal(Vec3 chord, Vec3 at) {
        Vec3 side = chord.cross(at);
        return side.lengthSqr() < 1.0E-8 ? null : side.normalize();
    }

    /** Adds one position / UV / colour vertex, clamping alpha to 0..255. */
    private static void vertexTex(BufferBuilder builder, Matrix4f pose, Vec3 pos,
                                  float u, float v, int r, int g, int b, int a) {
        // addVertex with the pose applies the model-view transform. Positions stay
        // camera-relative.
        builder.addVertex(pose, (float) pos.x, (float) pos.y, (float) pos.z)
                .setUv(u, v)
                .setColor(r, g, b, Mth.clamp(a, 0, 255));
    }

    /**
     * Thin textured quad between two sky points, halfWidth to each side.
     * U is fixed at 0.5; V runs 0 to 1 across the line.
     */
    private static void drawSkyLine(BufferBuilder builder, Matrix4f pose, Vec3 from, Vec3 to, float halfWidth,
                                       int r, int g, int b, int a) {
        if (a < 3) {
            return;
        }
        Vec3 mid = from.add(to).scale(0.5);
        // The chord crossed with the midpoint direction lies on the dome, perpendicular to the
        // line.
        Vec3 side = to.subtract(from).cross(mid);
        if (side.lengthSqr() < 1.0E-6) {
            return;
        }
        side = side.normalize().scale(halfWidth);
        vertexTex(builder, pose, from.subtract(side), 0.5f, 0f, r, g, b, a);
        vertexTex(builder, pose, from.add(side), 0.5f, 1f, r, g, b, a);
        vertexTex(builder, pose, to.add(side), 0.5f, 1f, r, g, b, a);
        vertexTex(builder, pose, to.subtract(side), 0.5f, 0f, r, g, b, a);
    }

    private static Vec3 direction(float yaw, float elevation) {
        float cosE = (float) Math.cos(elevation);
        // Yaw 0 points along +X and yaw pi/2 along +Z. Elevation 0 is the horizon and pi/2 is
        // straight up.
        return new Vec3(Math.cos(yaw) * cosE, Math.sin(elevation), Math.sin(yaw) * cosE);
    }

    /** Random unit vector whose y component is at least minY, by rejection sampling in the unit ball. */
    private static Vec3 randomDirection(RandomSource random, double minY) {
        double x, y, z, lengthSqr;
        // Points outside the unit ball are rejected so the directions come out uniform. Near-zero
        // lengths are rejected before dividing. The loop only ends when a direction meets minY, so
        // minY must stay below 1.
        do {
            x = random.nextDouble() * 2 - 1;
            y = random.nextDouble() * 2 - 1;
            z = random.nextDouble() * 2 - 1;
            lengthSqr = x * x + y * y + z * z;
        } while (lengthSqr <= 0.0001 || lengthSqr > 1 || y / Math.sqrt(lengthSqr) < minY);
        double inv = 1 / Math.sqrt(lengthSqr);
        return new Vec3(x * inv, y * inv, z * inv);
    }
}
