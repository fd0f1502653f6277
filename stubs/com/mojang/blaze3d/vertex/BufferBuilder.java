// Stand-in for Minecraft 1.21.1 (not the real class): records the vertices it is given (no GPU upload).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<Vector3f> positions = new ArrayList<>();
    private boolean building = true;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    private void ensureBuilding() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        ensureBuilding();
        positions.add(new Vector3f(x, y, z));
        return this;
    }

    /**
     * The color, UV, light and normal values are dropped here. The real builder writes them into
     * its buffer and throws when a vertex lacks an element of its format.
     */
    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        ensureBuilding();
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        ensureBuilding();
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        ensureBuilding();
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        ensureBuilding();
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        ensureBuilding();
        return this;
    }

    /** Ends the builder; null when no vertex was added (as in 1.21.1). */
    @Nullable
    public MeshData build() {
        ensureBuilding();
        building = false;
        if (positions.isEmpty()) {
            return null;
        }
        return new MeshData(mode, format, List.copyOf(positions));
    }

    /** Stand-in: vertices added so far. */
    public int vertexCount() {
        return positions.size();
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public VertexFormat format() {
        return format;
    }
}
