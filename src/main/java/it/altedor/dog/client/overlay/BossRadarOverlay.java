package it.altedor.dog.client.overlay;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.altedor.dog.DogConfig;
import it.altedor.dog.client.atmosphere.DogAtmosphere;
import it.altedor.dog.client.render.DogRenderTypes;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.boss.DevourerPhase;
import it.altedor.dog.entity.segment.DevourerSegmentEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

/**
 * Boss-fight radar centred on the screen. The arena rim is a dim ring; the body is a dim
 * path through every fourth segment (hidden past the rim) and the head a height-tinted dot
 * clamped to the rim. The radar turns with the camera, so "up" is the view direction.
 * It is hidden during the INTRO, DEVOUR, TRANSITION and DYING phases.
 */
public final class BossRadarOverlay implements LayeredDraw.Layer {

    public static final BossRadarOverlay INSTANCE = new BossRadarOverlay();

    /**
     * Radar radius in GUI pixels before the configured size multiplier is applied.
     */
    private static final float RADIUS = 72f;
    /**
     * Only every fourth segment is sampled, so the path has a quarter as many points and pieces as
     * the body has segments.
     */
    private static final int SEGMENT_STRIDE = 4;
    /**
     * The segment list is rebuilt at most once every 20 player ticks, unless it is empty.
     */
    private static final int RESCAN_INTERVAL_TICKS = 20;
    private static final float TRACE_WIDTH = 2f;

    /** Half the head-dot size. */
    private static final float HEAD_DOT_RADIUS = 3.2f;

    /** How far the charge direction line and the committed trajectory reach, in blocks. */
    private static final float CHARGE_LINE_BLOCKS = 60f;
    /** Ticks the direction line takes to grow to full length after LOCK begins. */
    private static final float LOCK_TICKS = 8f;

    /** Ticks the committed trajectory takes to fade out after the surge ends. */
    private static final float TRAJECTORY_FADE_TICKS = 30f;

    /** Number of line pieces the committed trajectory is drawn with. */
    private static final int TRAJECTORY_STEPS = 24;
    private static final float TELL_LOCK_WIDTH = 1.4f;
    private static final float TELL_SURGE_WIDTH = 2.8f;

    /** Violet for the LOCK direction line, near-white for the SURGE trajectory. */
    private static final float LOCK_R = 0.78f, LOCK_G = 0.55f, LOCK_B = 1.0f;
    private static final float SURGE_R = 1.0f, SURGE_G = 0.93f, SURGE_B = 0.98f;

    /** Height range (blocks) over which the head dot ramps above/below the player's Y. */
    private static final float HEIGHT_TINT_RANGE = 40f;

    private static final int RING_SEGMENTS = 36;

    private static final float RIM_R = 0.55f, RIM_G = 0.30f, RIM_B = 0.85f, RIM_A = 0.16f;
    private static final float BODY_R = 0.62f, BODY_G = 0.34f, BODY_B = 0.92f;
    private static final float BODY_P2_R = 0.95f, BODY_P2_G = 0.34f, BODY_P2_B = 0.58f;

    private static final float ABOVE_R = 1.0f, ABOVE_G = 0.72f, ABOVE_B = 0.30f;
    private static final float LEVEL_R = 1.0f, LEVEL_G = 1.0f, LEVEL_B = 1.0f;
    private static final float BELOW_R = 0.40f, BELOW_G = 0.75f, BELOW_B = 1.0f;

    private final List<DevourerSegmentEntity> segments = new ArrayList<>();
    /**
     * Starts below any tick count, so the first frame always scans.
     */
    private int rescanAtTick = Integer.MIN_VALUE;

    /** Reused projection scratch ({@code [x, y]} in radar pixels) — no per-frame alloc. */
    private final float[] scratch = new float[2];

    /** Previous frame's tell, to detect the LOCK and SURGE edges. */
    private DevourerHeadEntity.ChargeTell lastTell = DevourerHeadEntity.ChargeTell.NONE;

    /** Game-time tick (player.tickCount + partial) LOCK began at, for the length grow. */
    private float lockStartTicks = 0f;

    /**
     * The committed lunge: the straight-line origin and unit heading, frozen when the SURGE
     * began so it stays drawn as the head moves on. {@code trajectoryEndTicks} is the tick
     * the surge ended ({@link Float#MAX_VALUE} while still surging); the path then fades
     * over {@link #TRAJECTORY_FADE_TICKS}.
     */
    private double trajectoryX, trajectoryZ, trajectoryDirX, trajectoryDirZ;
    private float trajectoryEndTicks = Float.MAX_VALUE;

    private BossRadarOverlay() {}

    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        int screenW = g.guiWidth();
        int screenH = g.guiHeight();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // If the radar is disabled or hidden, it does nothing, and the tell edge state below is
        // left as it was.
        if (player == null || mc.level == null || mc.options.hideGui) return;
        if (!DogConfig.CLIENT.bossRadarEnabled.get()) return;

        DevourerHeadEntity boss = DogAtmosphere.trackedBoss();
        if (boss == null || !boss.isAlive()) {
            // Clearing the list makes refreshSegments rescan at once when the next boss appears,
            // ignoring the pending interval.
            segments.clear();
            return;
        }

        DevourerPhase phase = boss.getPhase();
        if (phase == DevourerPhase.INTRO || phase == DevourerPhase.DEVOUR
                || phase == DevourerPhase.TRANSITION || phase == DevourerPhase.DYING) {
            return;
        }

        float size = DogConfig.CLIENT.bossRadarSize.get().floatValue();
        float r = RADIUS * size;
        float range = DogConfig.CLIENT.bossRadarRange.get().intValue();
        // Pixels per block. For example, size 1 and range 60 give r = 72 and scale 1.2.
        float scale = r / range;
        float deadZone = DogConfig.CLIENT.bossRadarDeadZone.get().floatValue() * size;
        float opacity = DogConfig.CLIENT.bossRadarOpacity.get().floatValue();
        float centerX = screenW * 0.5f;
        float centerY = screenH * 0.5f;

        refreshSegments(mc, player, boss);

        // Camera yaw, used to rotate world offsets into the radar frame.
        float yaw = player.getViewYRot(partialTick) * Mth.DEG_TO_RAD;
        float sin = Mth.sin(yaw);
        float cos = Mth.cos(yaw);

        // Positions are interpolated with the partial tick so the radar does not step once per
        // tick.
        double originX = Mth.lerp(partialTick, player.xo, player.getX());
        double originY = Mth.lerp(partialTick, player.yo, player.getY());
        double originZ = Mth.lerp(partialTick, player.zo, player.getZ());

        boolean phaseTwo = boss.isPhaseTwo();

        Matrix4f m = g.pose().last().pose();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        // Rotated line quads can wind either way, so culling could drop some of them.
        RenderSystem.disableCull();

        Tesselator tesselator = Tesselator.getInstance();
        // Every piece goes into one QUADS buffer. Later quads draw over earlier ones, so the order
        // below sets the stacking.
        BufferBuilder buffer = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        ring(buffer, m, centerX, centerY, r, 1.0f * size, RIM_R, RIM_G, RIM_B, RIM_A * opacity);

        float bodyR = phaseTwo ? BODY_P2_R : BODY_R;
        float bodyG = phaseTwo ? BODY_P2_G : BODY_G;
        float bodyB = phaseTwo ? BODY_P2_B : BODY_B;
        float pad = 1.0f * size;
        float clamp = r - pad;
        int n = segments.size();
        float prevPx = 0f;
        float prevPy = 0f;
        float prevAlpha = 0f;
        boolean prevVisible = false;

        for (int i = 0; i < n; i += SEGMENT_STRIDE) {
            DevourerSegmentEntity seg = segments.get(i);

            float px = 0f;
            float py = 0f;
            float alpha = 0f;
            boolean visible = false;

            // A removed segment counts as not visible, so no piece is drawn into or out of it.
            if (!seg.isRemoved()) {
                double offX = Mth.lerp(partialTick, seg.xo, seg.getX()) - originX;
                double offZ = Mth.lerp(partialTick, seg.zo, seg.getZ()) - originZ;
                project(scratch, deadZone, scale, sin, cos, offX, offZ, pad);
                px = scratch[0];
                py = scratch[1];
                // Segments past the rim are hidden rather than clamped; only the head dot is
                // pulled onto the rim.
                visible = Mth.sqrt(px * px + py * py) <= clamp;

                // Alpha runs from 0.8 at index 0 down towards 0.35 at the end of the list, then is
                // scaled by opacity.
                float t = 1.0f - (float) i / Math.max(1, n);
                alpha = (0.35f + 0.45f * t) * opacity;
            }

            if (visible) {
                // A connecting piece needs both neighbouring samples visible. Its alpha is the
                // average of the two.
                if (prevVisible) {
                    line(buffer, m, centerX + prevPx, centerY + prevPy,
                            centerX + px, centerY + py, pad, bodyR, bodyG, bodyB,
                            (alpha + prevAlpha) * 0.5f);
                }
                quad(buffer, m, centerX + px - pad, centerY + py - pad,
                        centerX + px + pad, centerY + py + pad, bodyR, bodyG, bodyB, alpha);
            }
            // The previous-sample values are updated even for hidden samples, so a gap is never
            // bridged.
            prevPx = px;
            prevPy = py;
            prevAlpha = alpha;
            prevVisible = visible;
        }

        // The head dot is tinted by its height relative to the player; the projection itself is flat.
        double dx = Mth.lerp(partialTick, boss.xo, boss.getX()) - originX;
        double dy = Mth.lerp(partialTick, boss.yo, boss.getY()) - originY;
        double dz = Mth.lerp(partialTick, boss.zo, boss.getZ()) - originZ;
        // For example, a head 20 blocks above gives 0.5, halfway from white to amber. Beyond 40
        // blocks either way the tint stays at its end colour.
        float headT = Mth.clamp((float) dy / HEIGHT_TINT_RANGE, -1.0f, 1.0f);
        float headR;
        float headG;
        float headB;
        if (headT >= 0f) {
            headR = Mth.lerp(headT, LEVEL_R, ABOVE_R);
            headG = Mth.lerp(headT, LEVEL_G, ABOVE_G);
            headB = Mth.lerp(headT, LEVEL_B, ABOVE_B);
        } else {
            headR = Mth.lerp(-headT, LEVEL_R, BELOW_R);
            headG = Mth.lerp(-headT, LEVEL_G, BELOW_G);
            headB = Mth.lerp(-headT, LEVEL_B, BELOW_B);
        }

        float headDot = HEAD_DOT_RADIUS * size;
        // The dot's half size is passed as the extent so the dead zone keeps the whole dot clear
        // of the centre.
        project(scratch, deadZone, scale, sin, cos, dx, dz, headDot);
        float px = scratch[0];
        float py = scratch[1];
        float len = Mth.sqrt(px * px + py * py);
        float headClamp = r - headDot;
        // The len > 0 check avoids dividing by zero. It matters only when the clamp radius is zero
        // or negative.
        if (len > headClamp && len > 0f) {
            px = px / len * headClamp;
            py = py / len * headClamp;
        }

        // The tell is queued before the head dot so the dot draws over the start of the line.
        drawChargeTell(buffer, m, boss, player, partialTick,
                centerX + px, centerY + py,
                centerX, centerY, r, sin, cos, scale, size, opacity, originX, originZ);

        quad(buffer, m, centerX + px - headDot, centerY + py - headDot,
                centerX + px + headDot, centerY + py + headDot,
                headR, headG, headB, opacity);

        DogRenderTypes.drawIfAny(buffer);

        // Restores the cull and blend states set above for the layers drawn after this one.
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private void refreshSegments(Minecraft mc, LocalPlayer player, DevourerHeadEntity boss) {
        // Rescans only when the interval has passed or the list is empty. A deadline further off
        // than one interval means the player's tick count started over (a respawn).
        if (player.tickCount < rescanAtTick && rescanAtTick - player.tickCount <= RESCAN_INTERVAL_TICKS
                && !segments.isEmpty()) return;
        rescanAtTick = player.tickCount + RESCAN_INTERVAL_TICKS;
        segments.clear();
        if (mc.level == null) return;
        // Only entities the client holds are found, so unloaded segments are missing from the
        // path.
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity instanceof DevourerSegmentEntity seg && !seg.isRemoved()) {
                segments.add(seg);
            }
        }
        // Sorting by segment index makes consecutive samples neighbours along the body, which the
        // path drawing relies on.
        segments.sort((a, b) -> Integer.compare(a.getSegmentIndex(), b.getSegmentIndex()));
    }

    /**
     * Projects a player-relative horizontal offset {@code (dx, dz)} to radar pixels {@code (px, py)},
     * range-scaled and, when a dead zone is set, pushed out to at least {@code deadZone + halfExtent}
     * from the centre. Used for the body segments and the head.
     */
    private static void project(float[] out, float deadZone, float scale, float sin, float cos,
                                double dx, double dz, float halfExtent) {
        // Rotates the world offset by the camera yaw. drawTrajectory and the LOCK line use the
        // same transform, so changing one means changing all three.
        float tx = (float) (-dx * cos - dz * sin);
        float tz = (float) (-dx * sin + dz * cos);
        float px = tx * scale;
        float py = -tz * scale;
        float clamp = deadZone + halfExtent;
        float len = Mth.sqrt(px * px + py * py);
        // Example: dead zone 6 and half extent 3.2 push anything closer than 9.2 px out to 9.2 px
        // along its own direction.
        if (deadZone > 0f && len < clamp) {
            // An offset with no direction is placed straight above the centre, which avoids
            // dividing by zero.
            if (len < 0.0001f) {
                px = 0f;
                py = -clamp;
            } else {
                px = px / len * clamp;
                py = py / len * clamp;
            }
        }
        out[0] = px;
        out[1] = py;
    }

    private void drawChargeTell(BufferBuilder buffer, Matrix4f m,
                                DevourerHeadEntity boss, LocalPlayer player, float partialTick,
                                float headPx, float headPy, float centerX, float centerY, float r,
                                float sin, float cos, float scale, float size, float opacity,
                                double originX, double originZ) {
        DevourerHeadEntity.ChargeTell tell = boss.getChargeTell();
        // All tell timing uses player.tickCount plus the partial tick; lockStartTicks and
        // trajectoryEndTicks are stored on this clock.
        float now = player.tickCount + partialTick;
        boolean surge = tell == DevourerHeadEntity.ChargeTell.SURGE;

        // lastTell only advances on frames that reach this point. A LOCK that began while the
        // radar was hidden is stamped on the next shown frame.
        if (tell == DevourerHeadEntity.ChargeTell.LOCK && lastTell != DevourerHeadEntity.ChargeTell.LOCK) {
            lockStartTicks = now;
        }

        // When the SURGE begins, freeze the world-space lunge line (origin + heading)
        // so it stays drawn while the head moves on.
        if (surge && lastTell != DevourerHeadEntity.ChargeTell.SURGE) {
            float bodyYaw = Mth.lerp(partialTick, boss.yRotO, boss.getYRot()) * Mth.DEG_TO_RAD;
            trajectoryX = Mth.lerp(partialTick, boss.xo, boss.getX());
            trajectoryZ = Mth.lerp(partialTick, boss.zo, boss.getZ());
            // The unit heading is taken from the body yaw in the same (-sin, cos) form used for
            // the LOCK line.
            trajectoryDirX = -Mth.sin(bodyYaw);
            trajectoryDirZ =  Mth.cos(bodyYaw);
            trajectoryEndTicks = Float.MAX_VALUE;
        }
        // The SURGE just ended: note the tick so the path fades from here.
        if (!surge && lastTell == DevourerHeadEntity.ChargeTell.SURGE) trajectoryEndTicks = now;
        // This must run after both edge checks, which compare against the previous frame's tell.
        lastTell = tell;

        // The trajectory is drawn whatever the tell is, so it keeps fading after the SURGE ends.
        drawTrajectory(buffer, m, now, centerX, centerY, r, sin, cos, scale, size, opacity, originX, originZ);

        if (tell != DevourerHeadEntity.ChargeTell.LOCK) return;

        // During LOCK, draw a line from the head along its current heading.
        float bodyYaw = Mth.lerp(partialTick, boss.yRotO, boss.getYRot()) * Mth.DEG_TO_RAD;
        double heading = -Mth.sin(bodyYaw);
        double headingZ = Mth.cos(bodyYaw);

        // Same rotation as project, without the range scale.
        float tx = (float) (-heading * cos - headingZ * sin);
        float tz = (float) (-heading * sin + headingZ * cos);

        float growT = Mth.clamp((now - lockStartTicks) / LOCK_TICKS, 0f, 1f);
        // For example, scale 1.2 halfway through LOCK gives 60 × 1.2 × 0.5 = 36 px.
        float lineLen = CHARGE_LINE_BLOCKS * scale * growT;
        // Lines shorter than half a pixel are skipped, which covers the first instant of LOCK.
        if (lineLen < 0.5f) return;

        float lineEndX = headPx + tx * lineLen;
        float lineEndY = headPy - tz * lineLen;

        // Grows to full length over LOCK_TICKS, brightening as it does.
        line(buffer, m, headPx, headPy, lineEndX, lineEndY, 0.7f * size,
                LOCK_R, LOCK_G, LOCK_B, (0.30f + 0.35f * growT) * opacity);
    }

    /**
     * The committed lunge as a near-white line from where the SURGE began, out to
     * {@link #CHARGE_LINE_BLOCKS}; pieces past the rim are skipped. After the lunge ends
     * it fades out over {@link #TRAJECTORY_FADE_TICKS}.
     */
    private void drawTrajectory(BufferBuilder buffer, Matrix4f m, float now,
                                float centerX, float centerY, float r, float sin, float cos,
                                float scale, float size, float opacity, double originX, double originZ) {
        // A zero heading means no committed trajectory, which is the initial state and the state
        // after it is dropped.
        if (trajectoryDirX == 0.0 && trajectoryDirZ == 0.0) return;
        // The end tick lies well ahead of now: the path is stale, drop it.
        if (trajectoryEndTicks != Float.MAX_VALUE && now < trajectoryEndTicks - TRAJECTORY_FADE_TICKS) {
            trajectoryDirX = 0.0;
            trajectoryDirZ = 0.0;
            return;
        }
        // While surging the end tick is MAX_VALUE, so fade stays at 1. Fifteen ticks after the
        // end, fade is 0.5.
        float fade = now >= trajectoryEndTicks
                ? 1f - Mth.clamp((now - trajectoryEndTicks) / TRAJECTORY_FADE_TICKS, 0f, 1f)
                : 1f;
        if (fade <= 0f) {
            trajectoryDirX = 0.0;
            trajectoryDirZ = 0.0;
            return;
        }
        float alpha = 0.95f * fade * opacity;
        float pad = TELL_LOCK_WIDTH * size;
        float clamp = r - pad;
        float prevPx = 0f, prevPy = 0f;
        boolean prevVisible = false;
        // 25 sample points give 24 pieces of 2.5 blocks each.
        for (int j = 0; j <= TRAJECTORY_STEPS; j++) {
            double d = CHARGE_LINE_BLOCKS * (j / (double) TRAJECTORY_STEPS);
            double offX = trajectoryX + trajectoryDirX * d - originX;
            double offZ = trajectoryZ + trajectoryDirZ * d - originZ;
            float tx = (float) (-offX * cos - offZ * sin);
            float tz = (float) (-offX * sin + offZ * cos);
            float px = tx * scale;
            float py = -tz * scale;
            // A piece is drawn only when both of its ends lie inside the rim.
            boolean visible = Mth.sqrt(px * px + py * py) <= clamp;
            if (visible && prevVisible) {
                line(buffer, m, centerX + prevPx, centerY + prevPy,
                        centerX + px, centerY + py, pad, SURGE_R, SURGE_G, SURGE_B, alpha);
            }
            prevPx = px;
            prevPy = py;
            prevVisible = visible;
        }
    }

    private static void line(BufferBuilder buffer, Matrix4f m,
                             float x0, float y0, float x1, float y1, float half,
                             float cr, float cg, float cb, float ca) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float len = Mth.sqrt(dx * dx + dy * dy);
        // Skips zero-length pieces, which would otherwise divide by zero when normalising.
        if (len < 0.0001f) return;
        // The perpendicular offset of length half makes the quad 2 × half wide.
        float ox = -dy / len * half;
        float oy = dx / len * half;
        buffer.addVertex(m, x0 + ox, y0 + oy, 0f).setColor(cr, cg, cb, ca);
        buffer.addVertex(m, x1 + ox, y1 + oy, 0f).setColor(cr, cg, cb, ca);
        buffer.addVertex(m, x1 - ox, y1 - oy, 0f).setColor(cr, cg, cb, ca);
        buffer.addVertex(m, x0 - ox, y0 - oy, 0f).setColor(cr, cg, cb, ca);
    }

    private static void quad(BufferBuilder buffer, Matrix4f m,
                             float x0, float y0, float x1, float y1,
                             float cr, float cg, float cb, float ca) {
        buffer.addVertex(m, x0, y1, 0f).setColor(cr, cg, cb, ca);
        buffer.addVertex(m, x1, y1, 0f).setColor(cr, cg, cb, ca);
        buffer.addVertex(m, x1, y0, 0f).setColor(cr, cg, cb, ca);
        buffer.addVertex(m, x0, y0, 0f).setColor(cr, cg, cb, ca);
    }

    private static void ring(BufferBuilder buffer, Matrix4f m,
                             float cx, float cy, float r, float thickness,
                             float cr, float cg, float cb, float ca) {
        // 36 pieces of 10° each. The band runs from r - thickness out to r.
        float step = (float) (2.0 * Math.PI / RING_SEGMENTS);
        float inner = r - thickness;
        for (int i = 0; i < RING_SEGMENTS; i++) {
            float a0 = step * i;
            float a1 = step * (i + 1);
            float cos0 = Mth.cos(a0);
            float sin0 = Mth.sin(a0);
            float cos1 = Mth.cos(a1);
            float sin1 = Mth.sin(a1);
            buffer.addVertex(m, cx + cos0 * inner, cy + sin0 * inner, 0f).setColor(cr, cg, cb, ca);
            buffer.addVertex(m, cx + cos1 * inner, cy + sin1 * inner, 0f).setColor(cr, cg, cb, ca);
            buffer.addVertex(m, cx + cos1 * r, cy + sin1 * r, 0f).setColor(cr, cg, cb, ca);
            buffer.addVertex(m, cx + cos0 * r, cy + sin0 * r, 0f).setColor(cr, cg, cb, ca);
        }
    }
}
