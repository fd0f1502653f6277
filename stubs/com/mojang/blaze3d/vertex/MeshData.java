// Stand-in for Minecraft 1.21.1 (not the real class): the finished vertices of a BufferBuilder.
package com.mojang.blaze3d.vertex;

import java.util.List;

import org.joml.Vector3f;

public class MeshData implements AutoCloseable {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<Vector3f> positions;
    private boolean closed;

    public MeshData(VertexFormat.Mode mode, VertexFormat format, List<Vector3f> positions) {
        this.mode = mode;
        this.format = format;
        this.positions = positions;
    }

    public int vertexCount() {
        return positions.size();
    }

    public List<Vector3f> positions() {
        return positions;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public VertexFormat format() {
        return format;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * This only sets a flag here; the real MeshData frees its native buffers.
     */
    @Override
    public void close() {
        closed = true;
    }
}
