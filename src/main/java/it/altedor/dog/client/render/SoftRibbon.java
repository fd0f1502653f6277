package it.altedor.dog.client.render;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Additive trail ribbon with continuous width.
 *
 * The side offset is computed at every sample from the neighbouring segments
 * and mitred at joints, so the ribbon keeps its width around bends instead of
 * stepping at each joint.
 */
public final class SoftRibbon {

    /** Which way the ribbon's width extends, per sample. */
    @FunctionalInterface
    public interface SideAxis {
        /**
         * tangent is the segment direction and sample is the point being offset. A zero result
         * marks the side as degenerate.
         */
        Vec3 at(Vec3 tangent, Vec3 sample);
    }

    /** Side = tangent × sample; with camera-relative samples the ribbon faces the camera. */
    public static final SideAxis VIEW_FACING = Vec3::cross;

    /** Fixed facing — the side is perpendicular to the tangent and the given axis. */
    public static SideAxis inPlane(Vec3 axis) {
        // Gives a fixed width direction, independent of the camera.
        return (tangent, at) -> tangent.cross(axis);
    }

    // At 40° off the bisector the mitre is a 30% fatter edge.
    private static final double MITRE_LIMIT = 2.5f;

    private SoftRibbon() {}

    /**
     * One quad per adjacent sample pair; pairs whose alphas are both below 3
     * are skipped. UVs run u=0.5 along the ribbon, v from 0 to 1 across it.
     *
     * {@code axisScratch} must hold {@code count} entries.
     */
    public static void draw(BufferBuilder buffer, Matrix4f pose,
                            Vec3[] points, float[] halfWidth, int[] alphas, int count,
                            int r, int g, int b, SideAxis axis, Vec3[] axisScratch) {
        draw(buffer, pose, points, halfWidth, alphas, null, count, r, g, b, axis, axisScratch);
    }

    /** Per-sample colour: {@code colours[i]} is packed RGB and wins over (r,g,b);
     *  null falls back to the uniform colour. */
    public static void draw(BufferBuilder buffer, Matrix4f pose,
                            Vec3[] points, float[] halfWidth, int[] alphas, int[] colours, int count,
                            int r, int g, int b, SideAxis axis, Vec3[] axisScratch) {
        // At least two samples are needed to form a segment.
        if (count < 2) return;

        for (int i = 0; i < count; i++) {
            Vec3 at = points[i];
            // The end samples have only one neighbouring segment, so one of inA or inB is null
            // there.
            Vec3 inA = i > 0 ? unitSide(axis, at.subtract(points[i - 1]), at) : null;
            Vec3 inB = i < count - 1 ? unitSide(axis, points[i + 1].subtract(at), at) : null;

            // Mitre the side offset at joints, stretch capped at MITRE_LIMIT.
            double boost = 1f;
            Vec3 mitre;
            if (inA == null) mitre = inB;
            else if (inB == null) mitre = inA;
            else {
                Vec3 sum = inA.add(inB);
                // When the two sides cancel out, the outgoing side is used.
                if (sum.lengthSqr() < 1.0E-8) mitre = inB; // fully reversed
                else {
                    mitre = sum.normalize();
                    double fold = mitre.dot(inB);
                    // fold is the cosine of half the angle between the sides, and boost is its
                    // inverse capped at 2.5. For sides 90° apart, fold is 0.707 and boost is 1.41.
                    boost = fold < 1.0E-3 ? MITRE_LIMIT : Math.min(1f / fold, MITRE_LIMIT);
                }
            }
            // When both sides are degenerate the offset is zero and that sample collapses to a
            // point. axisScratch must hold at least count entries.
            axisScratch[i] = mitre == null ? Vec3.ZERO : mitre.scale(halfWidth[i] * boost);
        }

        for (int i = 0; i < count - 1; i++) {
            int a0 = alphas[i];
            int a1 = alphas[i + 1];
            // A segment is dropped only when both of its ends are nearly transparent.
            if (a0 < 3 && a1 < 3) continue;

            Vec3 p0 = points[i];
            Vec3 p1 = points[i + 1];
            Vec3 sa = axisScratch[i];
            Vec3 sb = axisScratch[i + 1];
            int ra = r, ga = g, ba = b, rb = r, gb = g, bb = b;
            if (colours != null) {
                // Colours are read as 0xRRGGBB, and bits above 24 are ignored.
                ra = (colours[i] >> 16) & 0xFF;     ga = (colours[i] >> 8) & 0xFF;     ba = colours[i] & 0xFF;
                rb = (colours[i + 1] >> 16) & 0xFF; gb = (colours[i + 1] >> 8) & 0xFF; bb = colours[i + 1] & 0xFF;
            }

            // u stays at 0.5, so only v varies across the texture.
            vertexTex(buffer, pose, p0.subtract(sa), 0.5f, 0f, ra, ga, ba, a0);
            vertexTex(buffer, pose, p0.add(sa),      0.5f, 1f, ra, ga, ba, a0);
            vertexTex(buffer, pose, p1.add(sb),      0.5f, 1f, rb, gb, bb, a1);
            vertexTex(buffer, pose, p1.subtract(sb), 0.5f, 0f, rb, gb, bb, a1);
        }
    }

    /** Null when the tangent or the resulting side is degenerate. */
    private static Vec3 unitSide(SideAxis axis, Vec3 tangent, Vec3 at) {
        if (tangent.lengthSqr() < 1.0E-10) return null;
        Vec3 side = axis.at(tangent, at);
        return side.lengthSqr() < 1.0E-10 ? null : side.normalize();
    }

    /** Adds one textured, coloured vertex; alpha is clamped to 0..255. */
    public static void vertexTex(BufferBuilder buffer, Matrix4f pose, Vec3 p,
                                 float u, float v, int r, int g, int b, int a) {
        buffer.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
            .setUv(u, v)
            .setColor(r, g, b, Mth.clamp(a, 0, 255));
    }
}
