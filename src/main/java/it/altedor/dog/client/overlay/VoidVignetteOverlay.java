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

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Darkens the screen edges while the Devourer is alive. Purely cosmetic; off with
 * {@code voidVignetteEnabled}, scaled by {@code voidVignetteIntensity}.
 */
public final class VoidVignetteOverlay implements LayeredDraw.Layer {

    public static final VoidVignetteOverlay INSTANCE = new VoidVignetteOverlay();

    /** Fraction of the smaller screen dimension each edge band reaches inwards. */
    private static final float EDGE_FRACTION = 0.22f;
    /** Edge alpha at intensity 1; intensity 2 doubles it up to opaque. */
    private static final float EDGE_ALPHA = 0.55f;
    /** Near-black with a violet cast, the colour of the void around him. */
    private static final float VOID_R = 0.02f, VOID_G = 0.0f, VOID_B = 0.05f;

    private VoidVignetteOverlay() {}

    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        int screenW = g.guiWidth();
        int screenH = g.guiHeight();

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        if (!DogConfig.CLIENT.voidVignetteEnabled.get()) return;
        DevourerHeadEntity boss = DogAtmosphere.trackedBoss();
        if (boss == null || !boss.isAlive()) return;

        // The atmosphere's intensity eases in and out over about 3 s, so the vignette does not
        // pop on when he is first tracked.
        float alpha = Mth.clamp(EDGE_ALPHA * DogAtmosphere.getIntensity()
                * DogConfig.CLIENT.voidVignetteIntensity.get().floatValue(), 0f, 1f);
        // Alphas below about 4 out of 255 are skipped as nearly invisible.
        if (alpha < 0.015f) return;

        float band = Math.min(screenW, screenH) * EDGE_FRACTION;
        float x1 = screenW, y1 = screenH;

        Matrix4f m = g.pose().last().pose();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.disableCull();

        // Four trapezoids meet at the corners along the diagonals: each is dark on the screen
        // edge and clear on the inner rectangle, so the corners get both bands' falloff.
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        band(buffer, m, 0f, 0f, x1, 0f, x1 - band, band, band, band, alpha);           // top
        band(buffer, m, x1, y1, 0f, y1, band, y1 - band, x1 - band, y1 - band, alpha); // bottom
        band(buffer, m, 0f, y1, 0f, 0f, band, band, band, y1 - band, alpha);           // left
        band(buffer, m, x1, 0f, x1, y1, x1 - band, y1 - band, x1 - band, band, alpha); // right
        DogRenderTypes.drawIfAny(buffer);

        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /** One edge band: the outer pair at full alpha, the inner pair transparent. */
    private static void band(BufferBuilder buffer, Matrix4f m,
                             float ax, float ay, float bx, float by,
                             float cx, float cy, float dx, float dy, float alpha) {
        buffer.addVertex(m, ax, ay, 0f).setColor(VOID_R, VOID_G, VOID_B, alpha);
        buffer.addVertex(m, bx, by, 0f).setColor(VOID_R, VOID_G, VOID_B, alpha);
        buffer.addVertex(m, cx, cy, 0f).setColor(VOID_R, VOID_G, VOID_B, 0f);
        buffer.addVertex(m, dx, dy, 0f).setColor(VOID_R, VOID_G, VOID_B, 0f);
    }
}
