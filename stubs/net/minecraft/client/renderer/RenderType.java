// Stand-in for Minecraft 1.21.1 (not the real class): a named vertex format + mode with its state shards; no GL behind them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> ENTITY_TYPES = new ConcurrentHashMap<>();
    private static final RenderType LIGHTNING = create("lightning", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 1536, false, true, CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setWriteMaskState(COLOR_DEPTH_WRITE)
                    .createCompositeState(false));

    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    /**
     * The buffer size, crumbling and sort-on-upload flags are dropped here. Minecraft keeps them
     * on the render type.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType entity(String kind, ResourceLocation texture, boolean translucent) {
        // The name here includes the texture, and the type carries no shader, texture, lightmap or
        // overlay shard. Minecraft names it by kind alone and sets those shards.
        return ENTITY_TYPES.computeIfAbsent(kind + "[" + texture + "]", key -> create(key, DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 1536, true, translucent, CompositeState.builder()
                        .setTransparencyState(translucent ? TRANSLUCENT_TRANSPARENCY : NO_TRANSPARENCY)
                        .setCullState(NO_CULL)
                        .createCompositeState(true)));
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return entity("entity_translucent", texture, true);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture, false);
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }

    public String name() {
        return name;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    private static final class CompositeRenderType extends RenderType {
        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.shards.forEach(RenderStateShard::setupRenderState),
                    () -> state.shards.forEach(RenderStateShard::clearRenderState));
        }
    }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;
        private final boolean outline;

        private CompositeState(List<RenderStateShard> shards, boolean outline) {
            this.shards = List.copyOf(shards);
            this.outline = outline;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private Builder add(RenderStateShard shard) {
                shards.removeIf(s -> s.getClass() == shard.getClass());
                shards.add(shard);
                return this;
            }

            public Builder setShaderState(ShaderStateShard shader) {
                return add(shader);
            }

            public Builder setTransparencyState(TransparencyStateShard transparency) {
                return add(transparency);
            }

            public Builder setCullState(CullStateShard cull) {
                return add(cull);
            }

            public Builder setWriteMaskState(WriteMaskStateShard writeMask) {
                return add(writeMask);
            }

            /**
             * Only the shards set on the builder run at setup here. Minecraft's builder fills
             * every unset state with a default shard and applies them in a fixed order.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(shards, outline);
            }
        }
    }
}
