// Stand-in for Minecraft 1.21.1 (not the real class): named render states whose setup/clear would switch GL state (no GL here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Supplier;

public abstract class RenderStateShard {
    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    protected static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard(GameRenderer::getPositionColorShader);
    protected static final TransparencyStateShard NO_TRANSPARENCY =
            new TransparencyStateShard("no_transparency", RenderSystem::disableBlend, () -> {});
    /**
     * Only blending is switched on and off here. Minecraft's lightning and translucent shards also
     * set a blend function and restore the default one on clear.
     */
    protected static final TransparencyStateShard LIGHTNING_TRANSPARENCY =
            new TransparencyStateShard("lightning_transparency", RenderSystem::enableBlend, RenderSystem::disableBlend);
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY =
            new TransparencyStateShard("translucent_transparency", RenderSystem::enableBlend, RenderSystem::disableBlend);
    protected static final CullStateShard CULL = new CullStateShard(true);
    protected static final CullStateShard NO_CULL = new CullStateShard(false);
    protected static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }

    @Override
    public String toString() {
        return name;
    }

    protected static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> RenderSystem.setShader(shader), () -> {});
        }
    }

    protected static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    protected static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) {
            super("cull", cull ? () -> {} : RenderSystem::disableCull, cull ? () -> {} : RenderSystem::enableCull);
        }
    }

    protected static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            // The writeColor argument is ignored here, and only the depth mask changes. Minecraft
            // also masks colour writes when writeColor is false.
            super("write_mask_state", writeDepth ? () -> {} : () -> RenderSystem.depthMask(false),
                    writeDepth ? () -> {} : () -> RenderSystem.depthMask(true));
        }
    }
}
