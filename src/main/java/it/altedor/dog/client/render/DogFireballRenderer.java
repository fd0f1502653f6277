/*
 * Draws the fireball entity from plain coloured cubes: a rotating core and a counter-rotating
 * shell, both scaled by a shared pulse, and seven embers orbiting with stable pseudo-random
 * speeds, sizes and colours. All motion is derived from tickCount plus partialTick, so it moves
 * smoothly between ticks. Body cubes are written straight into the VOID_BEAM buffer. Their glow
 * copies have larger half sizes and lower alpha, are queued in PENDING_GLOW, and are drawn in one
 * batch into a second buffer once every body cube is written.
 */
package it.altedor.dog.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import it.altedor.dog.entity.projectile.DogFireballEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Renders the fireball as a pulsing core cube inside a shell cube, circled by orbiting embers,
 * with an additive glow pass drawn on top.
 */
public class DogFireballRenderer extends EntityRenderer<DogFireballEntity> {

    /**
     * Returned only by getTextureLocation; the cubes themselves carry vertex colours and no UVs.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("dog",
            "textures/entity/projectile/fireball.png");

    private static final int VOID = 0x0A0410;
    private static final int DEEP = 0x281040;
    private static final int VIOLET = 0x7832C8;
    private static final int MAGENTA = 0xEB28C8;
    private static final int CYAN = 0x5ADCFF;
    private static final int CORE = 0xE1F8FF;
    /**
     * Ember count; ember i starts i * 360 / 7 degrees, about 51.4 degrees per step, around the
     * orbit from ember 0.
     */
    private static final int EMBERS = 7;

    public DogFireballRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(DogFireballEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        float time = entity.tickCount + partialTick;
        // Scale factor swinging between 0.92 and 1.08, shared by core and shell so the two breathe
        // together.
        float pulse = 1.0F + 0.08F * Mth.sin(time * 0.5F);
        // Blend weight from 0 to 1 that picks the core and shell colours each frame.
        float shimmer = 0.5F + 0.5F * Mth.sin(time * 0.35F);
        VertexConsumer body = bufferSource.getBuffer(DogRenderTypes.VOID_BEAM);
        // Starts the frame's glow queue empty; the list is static and shared by every fireball
        // rendered.
        PENDING_GLOW.clear();

        // Core: shimmers between cyan and a near-white core colour.
        poseStack.pushPose();
        poseStack.scale(pulse, pulse, pulse);
        poseStack.mulPose(Axis.YP.rotationDegrees(time * 5.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(time * 3.0F));
        // With shimmer 0.5, cyan (90, 220, 255) and CORE (225, 248, 255) blend to (157, 234, 255).
        int coreRgb = blend(CYAN, CORE, shimmer);
        drawCube(body, poseStack.last().pose(), 1.2F, coreRgb, 0xFF);
        // The matrix is copied because popPose below discards this stack entry before the glow
        // pass reads it; the glow cube is larger (1.7 against 1.2) and faint, so it encloses the
        // solid core.
        PENDING_GLOW.add(new GlowCube(new Matrix4f(poseStack.last().pose()), 1.7F, coreRgb, 0x5A));
        poseStack.popPose();

        // Outer shell: violet ↔ magenta breathing.
        poseStack.pushPose();
        poseStack.scale(pulse, pulse, pulse);
        poseStack.mulPose(Axis.YP.rotationDegrees(-time * 3.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(time * 2.0F));
        int shellRgb = blend(VIOLET, MAGENTA, shimmer);
        drawCube(body, poseStack.last().pose(), 2.0F, shellRgb, 0x96);
        PENDING_GLOW.add(new GlowCube(new Matrix4f(poseStack.last().pose()), 2.3F, shellRgb, 0x2D));
        poseStack.popPose();

        // Orbiting embers: some dark void cubes, the rest coloured and glowing.
        for (int i = 0; i < EMBERS; ++i) {
            // r1 and r2 lie in 0 to 1 and depend only on the index and salt, so each ember keeps
            // the same speed, size and colour every frame.
            float r1 = hash(i, 1);
            float r2 = hash(i, 2);
            // Angle in degrees: r1 sets a speed of 2 to 4.5 degrees per tick, plus the even
            // spacing offset.
            float orbit = time * (2.0F + r1 * 2.5F) + i * (360.0F / EMBERS);
            float tilt = i * 1.3F + time * 0.03F;
            // Orbit radius drifts between 1.9 and 3.1, and each ember is out of phase by its
            // index.
            float radius = 2.5F + 0.6F * Mth.sin(time * 0.2F + i);
            float ox = radius * Mth.cos(orbit * Mth.DEG_TO_RAD);
            // The vertical offset is half the radius times sin(tilt), so embers bob above and
            // below the horizontal orbit plane.
            float oy = radius * 0.5F * Mth.sin(tilt);
            float oz = radius * Mth.sin(orbit * Mth.DEG_TO_RAD);
            poseStack.pushPose();
            poseStack.translate(ox, oy, oz);
            poseStack.mulPose(Axis.YP.rotationDegrees(time * 6.0F + i * 40.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(time * 4.0F));
            float half = 0.3F + 0.25F * r2;
            // Embers with r1 below 0.3 become dark void cubes, 10% larger, with no glow queued.
            if (r1 < 0.3F) {
                drawCube(body, poseStack.last().pose(), half * 1.1F, VOID, 0xEB);
            } else {
                // Cyan is chosen whenever r2 exceeds 0.7; otherwise r1 above 0.6 gives magenta and
                // the rest get DEEP.
                int rgb = r2 > 0.7F ? CYAN : r1 > 0.6F ? MAGENTA : DEEP;
                drawCube(body, poseStack.last().pose(), half, rgb, 0xE6);
                PENDING_GLOW.add(new GlowCube(new Matrix4f(poseStack.last().pose()), half * 1.4F, rgb, 0x46));
            }
            poseStack.popPose();
        }

        // Additive glow pass over everything.
        if (!PENDING_GLOW.isEmpty()) {
            // Glow cubes are drawn into the lightning render type only after every body cube, and
            // only if any were queued.
            VertexConsumer glow = bufferSource.getBuffer(RenderType.lightning());
            for (GlowCube cube : PENDING_GLOW) {
                drawCube(glow, cube.pose(), cube.half(), cube.rgb(), cube.alpha());
            }
            // Emptied again so the queued matrices are not held past this frame.
            PENDING_GLOW.clear();
        }

        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    // Glow cubes collected during the body pass and drawn afterwards.

    private record GlowCube(Matrix4f pose, float half, int rgb, int alpha) {
    }

    private static final List<GlowCube> PENDING_GLOW = new ArrayList<>();

    /**
     * Draws an axis-aligned cube of the given half size, shading each face differently.
     */
    private static void drawCube(VertexConsumer c, Matrix4f pose, float half, int rgb, int alpha) {
        // Vertices lie at plus or minus half on each axis, so the cube edge is 2 * half.
        float n = -half;
        float p = half;
        // Face order is +Y at full shade, -Y at 0.45, +Z and -Z at 0.80, then -X and +X at 0.68,
        // so the faces read apart with no lighting input.
        face(c, pose, n, p, n, p, p, n, p, p, p, n, p, p, shade(rgb, 1.0F), alpha);
        face(c, pose, n, n, p, p, n, p, p, n, n, n, n, n, shade(rgb, 0.45F), alpha);
        face(c, pose, n, n, p, n, p, p, p, p, p, p, n, p, shade(rgb, 0.80F), alpha);
        face(c, pose, p, n, n, p, p, n, n, p, n, n, n, n, shade(rgb, 0.80F), alpha);
        face(c, pose, n, n, n, n, p, n, n, p, p, n, n, p, shade(rgb, 0.68F), alpha);
        face(c, pose, p, n, p, p, p, p, p, p, n, p, n, n, shade(rgb, 0.68F), alpha);
    }

    private static void face(VertexConsumer c, Matrix4f pose, float ax, float ay, float az,
            float bx, float by, float bz, float dx, float dy, float dz, float ex, float ey, float ez,
            int rgb, int alpha) {
        // Unpacks 0xRRGGBB into channels; the same colour and alpha go to all four corners,
        // emitted in the order given.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        c.addVertex(pose, ax, ay, az).setColor(r, g, b, alpha);
        c.addVertex(pose, bx, by, bz).setColor(r, g, b, alpha);
        c.addVertex(pose, dx, dy, dz).setColor(r, g, b, alpha);
        c.addVertex(pose, ex, ey, ez).setColor(r, g, b, alpha);
    }

    private static int shade(int rgb, float f) {
        // Scales each channel and truncates it; for example VIOLET (120, 50, 200) at 0.45 becomes
        // (54, 22, 90).
        int r = (int) (((rgb >> 16) & 0xFF) * f);
        int g = (int) (((rgb >> 8) & 0xFF) * f);
        int b = (int) ((rgb & 0xFF) * f);
        return (r << 16) | (g << 8) | b;
    }

    private static int blend(int from, int to, float f) {
        // Clamps the weight, then interpolates each channel separately and truncates it to an int.
        f = Mth.clamp(f, 0.0F, 1.0F);
        int r = (int) Mth.lerp(f, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
        int g = (int) Mth.lerp(f, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
        int b = (int) Mth.lerp(f, from & 0xFF, to & 0xFF);
        return (r << 16) | (g << 8) | b;
    }

    private static float hash(int a, int salt) {
        // Integer multiply overflow wraps, mixing index and salt across all 32 bits; the same
        // inputs always give the same result.
        int h = a * 374761393 + salt * 668265263;
        h = (h ^ (h >> 13)) * 1274126177;
        h ^= h >> 16;
        // Masks off the sign bit and divides by Integer.MAX_VALUE, giving a value from 0 to 1
        // inclusive.
        return (h & 0x7FFFFFFF) / (float) Integer.MAX_VALUE;
    }

    @Override
    public ResourceLocation getTextureLocation(DogFireballEntity entity) {
        return TEXTURE;
    }
}
