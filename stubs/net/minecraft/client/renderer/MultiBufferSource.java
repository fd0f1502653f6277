// Stand-in for Minecraft 1.21.1 (not the real class): buffers per RenderType, recorded when a batch ends.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DrawRecord;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Each render type keeps its own builder here until endBatch is called. In Minecraft,
            // asking for a different non-fixed type first ends the batch held in the shared
            // buffer.
            return building.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format()));
        }

        public void endBatch() {
            for (RenderType type : new ArrayList<>(building.keySet())) {
                endBatch(type);
            }
        }

        public void endBatch(RenderType type) {
            BufferBuilder builder = building.remove(type);
            if (builder == null) {
                return;
            }
            MeshData mesh = builder.build();
            if (mesh != null) {
                type.setupRenderState();
                DrawRecord.count("vertices:" + type.name(), mesh.vertexCount());
                BufferUploader.drawWithShader(mesh);
                type.clearRenderState();
            }
        }
    }
}
