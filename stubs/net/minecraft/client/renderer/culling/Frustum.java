// Stand-in for Minecraft 1.21.1 (not the real class): a plain view volume, a box of the view distance around the camera.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    private final double viewDistance;
    private double camX;
    private double camY;
    private double camZ;

    public Frustum(double viewDistance) {
        this.viewDistance = viewDistance;
    }

    public void prepare(double camX, double camY, double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    public boolean isVisible(AABB box) {
        return box.maxX >= camX - viewDistance && box.minX <= camX + viewDistance
                && box.maxY >= camY - viewDistance && box.minY <= camY + viewDistance
                && box.maxZ >= camZ - viewDistance && box.minZ <= camZ + viewDistance;
    }
}
