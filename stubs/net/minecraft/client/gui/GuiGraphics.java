// Stand-in for Minecraft 1.21.1 (not the real class): records what is drawn (DrawRecord counts "gui.*" and keeps the text), no OpenGL.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.DrawRecord;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public void flush() {
        bufferSource.endBatch();
    }

    public void drawManaged(Runnable drawer) {
        flush();
        drawer.run();
        flush();
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        fill(x0, y0, x1, y1, 0, color);
    }

    public void fill(int x0, int y0, int x1, int y1, int z, int color) {
        if (x0 == x1 || y0 == y1) {
            return; // nothing to cover
        }
        // The colour and z are ignored and nothing is drawn; only a count is kept.
        DrawRecord.count("gui.fill");
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {
        fillGradient(x0, y0, x1, y1, 0, colorFrom, colorTo);
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int z, int colorFrom, int colorTo) {
        if (x0 == x1 || y0 == y1) {
            return;
        }
        DrawRecord.count("gui.fillGradient");
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // The texture is also counted under its id; no texture is read or bound.
        DrawRecord.count("gui.blit");
        DrawRecord.count("gui.blit:" + texture);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        return (int) drawString(font, text, (float) x, (float) y, color, dropShadow);
    }

    public int drawString(Font font, @Nullable String text, float x, float y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        DrawRecord.count("gui.text");
        // Only the text and the point where the pose puts its top-left corner are recorded; no
        // glyphs are drawn and the colour is ignored.
        Vector3f at = pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
        DrawRecord.text(text, at.x(), at.y());
        return (int) x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }
}
