package it.altedor.dog.client.render;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * The mod's own render types, plus the flush shared by its immediate-mode passes.
 *
 * <p>Extends RenderType only to reach the protected state shards; it is never instantiated.
 */
public final class DogRenderTypes extends RenderType {

    /**
     * Untextured POSITION_COLOR quads blended SRC_ALPHA, ONE: they only add light, so draw order
     * does not matter. Depth is tested but not written, so beams never hide each other.
     */
    public static final RenderType ADDITIVE_BEAM = create("dog_additive_beam",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    /**
     * Untextured POSITION_COLOR quads with normal alpha blending, for the near-black cores and
     * bodies that must darken what is behind them. Sorted on upload, as translucent types are.
     */
    public static final RenderType VOID_BEAM = create("dog_void_beam",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    private DogRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                           boolean affectsCrumbling, boolean sortOnUpload,
                           Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    /**
     * Ends the builder and draws it with the current shader, unless nothing was added: an empty
     * builder yields no mesh, and drawing one would throw. The builder is ended either way, so
     * the next pass can begin a new one.
     */
    public static void drawIfAny(BufferBuilder builder) {
        MeshData mesh = builder.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
    }
}
