package it.altedor.dog.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.altedor.dog.entity.projectile.DogLaserVolleyEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws each beam of a volley. Before the burst, beams are thin pulsing telegraph lines. During
 * the burst and the fade after it, each beam is a stack of additive layers with a dark void core,
 * and the cores are drawn last through a second render type.
 */
public class LaserVolleyRenderer extends EntityRenderer<DogLaserVolleyEntity> {

    // Widths for the regular beams; big beams derive theirs from their radius.
    private static final float TELEGRAPH_HALF_WIDTH = 0.06f; // crisp arming line
    private static final float FRINGE_HALF_WIDTH = 1.05f;    // each outer fringe
    private static final float GLOW_HALF_WIDTH = 0.85f;      // halo — wider than the void, so the body always shows a rim
    private static final float VOID_HALF_WIDTH = 0.38f;      // dark core, wider than the filament
    private static final float FILAMENT_HALF_WIDTH = 0.10f;  // bright central filament
    private static final float FRINGE_OFFSET = 0.55f;        // fringe spacing
    private static final float FRINGE_WOBBLE = 0.18f;
    private static final float FLASH_BOOST = 1.6f;            // in-burst brightness

    public LaserVolleyRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public boolean shouldRender(DogLaserVolleyEntity entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        // Beams can be arbitrarily long and oriented anywhere, so the entity's
        // bounding box is a useless culling volume. Always render.
        return true;
    }

    @Override
    public void render(DogLaserVolleyEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        int warmup = entity.getTelegraphTicks();
        int burstEnd = entity.getFireEndTicks();
        float age = entity.tickCount + partialTick;
        boolean inBurst = entity.isFiringAt(age);
        boolean fading = age > burstEnd;
        // After burstEnd the beam fades out over 8 ticks. For example, 4 ticks past the end gives
        // a fade of 0.5. Once fade reaches 0 nothing is drawn.
        float fade = fading ? Mth.clamp(1.0f - (age - burstEnd) / 8.0f, 0.0f, 1.0f) : 1.0f;
        if (fade <= 0.0f) return;

        Vec3 entityPos = entity.getPosition(partialTick);
        Vec3 camPos = entityRenderDispatcher.camera.getPosition();
        Matrix4f pose = poseStack.last().pose();

        VertexConsumer additive = buffer.getBuffer(DogRenderTypes.ADDITIVE_BEAM);
        // The list is static and shared between calls. It is cleared here so that no cores left
        // from an earlier call end up in this call's flush.
        PENDING_CORES.clear();

        // Telegraph brightness grows as the warmup elapses.
        float arm = Mth.clamp(age / warmup, 0.0f, 1.0f);
        // The pulse beats faster as firing nears.
        float pulseRate = 0.5f + arm * 0.7f;
        // The base alpha rises from 80 to 140 as arm goes from 0 to 1. The pulse term swings
        // between 0.2 and 1.0, so a fully armed telegraph ranges from 28 to 140.
        int alpha = (int) ((80 + 60 * arm) * (0.6f + 0.4f * (float) Math.sin(age * pulseRate)));
        // The flash peaks at 2.6x at the start of the burst and decays with exp(-0.55 t). Four
        // ticks in it is down to about 1.18x.
        float burstFactor = inBurst
            ? 1.0f + FLASH_BOOST * (float) Math.exp(-(age - entity.getBurstStart(age)) * 0.55f)
            : 1.0f;
        // While fading, widths shrink towards 35% as fade drops, so the beam thins out as well as
        // dimming.
        float fadeGrow = fading ? 0.35f + 0.65f * fade : 1.0f;
        float flashScale = burstFactor * fadeGrow;
        int index = 0;

        // index is 1-based and follows the order of getBeamsFor. Both the triple reveal bands and
        // the flicker phase depend on that order.
        for (DogLaserVolleyEntity.Beam beam : entity.getBeamsFor(age)) {
            index++;
            Vec3 a = beam.origin();
            Vec3 dir = entity.beamDirection(beam);
            Vec3 b = a.add(dir.scale(beam.length()));

            // Orthonormal frame for the ribbon cross sections. Axis-aligned
            // beams need a fallback cross before the normalise can divide by
            // zero into NaN geometry. Orient towards the camera.
            Vec3 mid = entityPos.add(a.add(b).scale(0.5));
            Vec3 toCam = camPos.subtract(mid);
            Vec3 side = dir.cross(toCam);
            if (side.lengthSqr() < 1.0E-6) {
                // Looking straight down the beam: any perpendicular orients the ribbon.
                side = dir.cross(new Vec3(0, 1, 0));
                // A vertical beam crossed with the up axis gives zero, so fall back to the X axis.
                if (side.lengthSqr() < 1.0E-6) side = dir.cross(new Vec3(1, 0, 0));
            }
            side = side.normalize();
            // side2 is perpendicular to both dir and side. The two quads form a cross, so the beam
            // keeps visible width from any angle.
            Vec3 side2 = dir.cross(side).normalize();

            boolean oversized = beam.big();
            if (!inBurst && !fading) {
            if (age > warmup) continue;            // telegraph over; the firing frames carry it
            // Deceptive volleys show a dimmed telegraph for the first 55% of the warmup.
            float mix = entity.isDeceptive() && age <= warmup * 0.55f ? 0.35f : 1.0f;
            // In a triple, each pattern's beams are revealed in turn, staggered by
            // the group the beam belongs to and faded in over 4 ticks so they don't pop.
            if (entity.isTriple()) {
                // Beams are grouped in pattern order. For example, with pattern sizes 4 and 3,
                // slots 0–3 are band 0, slots 4–6 are band 1, and the rest are band 2.
                int slot = index - 1;
                int band = slot < entity.firstPatternSize() ? 0
                    : slot < entity.firstPatternSize() + entity.secondPatternSize() ? 1 : 2;
                // Bands start at 0%, 22% and 44% of the warmup. With a warmup of 40 ticks that is
                // 0, 8.8 and 17.6 ticks.
                float revealAt = warmup * 0.22f * band;
                float reveal = Mth.clamp((age - revealAt) / 4.0f, 0.0f, 1.0f);
                if (reveal <= 0.0f) continue;
                mix *= reveal;
            }
            if (oversized) {
                // A big beam telegraphs as a violet haze at 35% of its radius and 80% alpha, with
                // a narrow lilac line on top.
                drawBeam(additive, pose, a, b, side, side2, beam.radius() * 0.35f, 150, 40, 255, (int) (alpha * mix * 0.8f));
                drawBeam(additive, pose, a, b, side, side2, 0.12f, 220, 140, 255, (int) (alpha * mix));
            } else {
                drawBeam(additive, pose, a, b, side, side2, TELEGRAPH_HALF_WIDTH, 80, 255, 255, (int) (alpha * mix));
            }
            continue;
            }

            // Per-beam flicker with a distinct per-index phase, so each beam
            // beats on its own.
            float phase = index * 2.3999f;
            // beamFlicker stays between 0.8 and 1.0.
            float beamFlicker = 0.9f + 0.1f * (float) Math.sin(age * 1.7f + phase);
            float f = flashScale * beamFlicker;
            // Big-beam widths scale with the radius. For example, a radius of 2 gives fringe 2.3,
            // glow 2, void 0.9 and filament 0.28.
            float fringeW = oversized ? beam.radius() * 1.15f : FRINGE_HALF_WIDTH;
            float gw = oversized ? beam.radius() : GLOW_HALF_WIDTH;
            float vw = oversized ? beam.radius() * 0.45f : VOID_HALF_WIDTH;
            float fw = oversized ? beam.radius() * 0.14f : FILAMENT_HALF_WIDTH;

            // Two chromatic fringes offset to either side, wobbling at a beam-distinct
            // pace so the edges breathe rather than holding a frozen offset.
            float wobble = FRINGE_WOBBLE * (float) Math.sin(age * 0.9f + phase);
            Vec3 fShift = side.scale((oversized ? 1.21f : FRINGE_OFFSET) + wobble);
            // Fringe alpha depends only on fade, not on the flash or the flicker.
            int fringeA = (int) (60 * fade);
            if (oversized) {
                drawBeamOffset(additive, pose, a, b, side, side2, fShift, fringeW * f, 255, 40, 40, fringeA);
                // The negated shift puts the second fringe on the opposite side of the axis.
                drawBeamOffset(additive, pose, a, b, side, side2, fShift.scale(-1), fringeW * f, 40, 220, 255, fringeA);
                drawBeam(additive, pose, a, b, side, side2, fringeW * 1.25f * f, 150, 60, 255, (int) (70 * fade)); // violet wash
                drawBeam(additive, pose, a, b, side, side2, gw * f, 255, 60, 235, (int) (185 * fade));         // hot magenta halo
            } else {
                drawBeamOffset(additive, pose, a, b, side, side2, fShift, fringeW * f, 60, 210, 255, fringeA);
                drawBeamOffset(additive, pose, a, b, side, side2, fShift.scale(-1), fringeW * f, 30, 140, 220, fringeA);
                drawBeam(additive, pose, a, b, side, side2, gw * f, 70, 215, 255, (int) (150 * fade));         // cyan halo
            }

            // The void core is queued and flushed after every beam's additive
            // layers are submitted, through its own render type.
            if (inBurst || fading) {
                // The core's alpha also follows the flicker, so the dark centre beats together
                // with the bright layers.
                PENDING_CORES.add(new VoidCore(a, b, side, side2, vw * f, (int) (235 * fade * beamFlicker)));
            }
            if (oversized) {
                drawBeam(additive, pose, a, b, side, side2, fw * f, 255, 240, 255, (int) (255 * fade));    // white-hot centre
            } else {
                drawBeam(additive, pose, a, b, side, side2, fw * f, 220, 250, 255, (int) (255 * fade));
            }
        }
        // The void-core buffer is requested only when there is at least one core. The cores are
        // drawn in near-black after every additive layer has been submitted.
        if (!PENDING_CORES.isEmpty()) {
            VertexConsumer cores = buffer.getBuffer(DogRenderTypes.VOID_BEAM);
            for (VoidCore c : PENDING_CORES) {
                drawBeam(cores, pose, c.start(), c.end(), c.side(), c.crossSide(),
                    c.halfWidth(), 8, 0, 14, c.alpha());
            }
            PENDING_CORES.clear();
        }
    }

    // Cores queued during one render call and flushed at its end.
    private record VoidCore(Vec3 start, Vec3 end, Vec3 side, Vec3 crossSide, float halfWidth, int alpha) {}
    /**
     * This list is reused across render calls. It is cleared at the start and at the end of
     * render.
     */
    private static final List<VoidCore> PENDING_CORES = new ArrayList<>();

    /**
     * One beam as two perpendicular quads along its axis.
     */
    private static void drawBeam(VertexConsumer vc, Matrix4f pose, Vec3 a, Vec3 b,
                                 Vec3 side, Vec3 side2, float halfWidth,
                                 int r, int g, int blue, int alpha) {
        quad(vc, pose, a, b, side.scale(halfWidth), r, g, blue, alpha);
        quad(vc, pose, a, b, side2.scale(halfWidth), r, g, blue, alpha);
    }

    private static void drawBeamOffset(VertexConsumer vc, Matrix4f pose, Vec3 a, Vec3 b,
                                       Vec3 side, Vec3 side2, Vec3 offset, float halfWidth,
                                       int r, int g, int blue, int alpha) {
        // The offset moves both ends of the beam and leaves its width and orientation unchanged.
        drawBeam(vc, pose, a.add(offset), b.add(offset), side, side2, halfWidth, r, g, blue, alpha);
    }

    /**
     * Vertices go a−, a+, b+, b−, which makes a strip 2·|halfSide| wide running from a to b.
     */
    private static void quad(VertexConsumer vc, Matrix4f pose, Vec3 a, Vec3 b, Vec3 halfSide,
                             int r, int g, int blue, int alpha) {
        vertex(vc, pose, a.subtract(halfSide), r, g, blue, alpha);
        vertex(vc, pose, a.add(halfSide), r, g, blue, alpha);
        vertex(vc, pose, b.add(halfSide), r, g, blue, alpha);
        vertex(vc, pose, b.subtract(halfSide), r, g, blue, alpha);
    }

    private static void vertex(VertexConsumer vc, Matrix4f pose, Vec3 pos, int r, int g, int blue, int alpha) {
        vc.addVertex(pose, (float) pos.x, (float) pos.y, (float) pos.z)
            .setColor(r, g, blue, alpha);
    }

    @Override
    public ResourceLocation getTextureLocation(DogLaserVolleyEntity entity) {
        // Solid untextured — the beam vertices carry their own colour.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
