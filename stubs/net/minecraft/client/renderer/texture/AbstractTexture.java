// Stand-in for Minecraft 1.21.1 (not the real class): a texture id and its filter flags, no GL.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;

public abstract class AbstractTexture implements AutoCloseable {
    protected int id = -1;
    protected boolean blur;
    protected boolean mipmap;

    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    public int getId() {
        if (id == -1) {
            id = GlStateManager._genTexture();
        }
        return id;
    }

    public void releaseId() {
        id = -1;
    }

    @Override
    public void close() {
        releaseId();
    }
}
