// Stand-in for Minecraft 1.21.1 (not the real class): keeps its NativeImage; upload only counts.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import javax.annotation.Nullable;

import net.minecraft.client.DrawRecord;

public class DynamicTexture extends AbstractTexture {
    @Nullable
    private NativeImage pixels;

    /**
     * Uploads at once on any thread. Minecraft defers the upload when the texture is built off the
     * render thread.
     */
    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        upload();
    }

    public void upload() {
        if (pixels != null) {
            getId();
            DrawRecord.count("texture.upload");
        }
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
        super.close();
    }
}
