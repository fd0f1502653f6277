// Stand-in for Minecraft 1.21.1 (not the real class): "draws" a mesh by recording it (no OpenGL).
package com.mojang.blaze3d.vertex;

import net.minecraft.client.DrawRecord;

public class BufferUploader {
    private BufferUploader() {}

    public static void drawWithShader(MeshData mesh) {
        draw(mesh);
    }

    public static void draw(MeshData mesh) {
        if (mesh.isClosed()) {
            throw new IllegalStateException("MeshData already drawn");
        }
        DrawRecord.count("draws");
        DrawRecord.count("vertices", mesh.vertexCount());
        DrawRecord.mesh(mesh.positions());
        mesh.close();
    }
}
