// Stand-in for Minecraft 1.21.1 (not the real class): a position and angles, following an entity's eyes.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    @Nullable
    private Entity entity;

    /** Stand-in for the real setup(...): puts the camera at the entity's eyes, with its view angles. */
    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        this.position = entity.getPosition(partialTick).add(0.0, entity.getEyeHeight(), 0.0);
        this.xRot = entity.getViewXRot(partialTick);
        this.yRot = entity.getViewYRot(partialTick);
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }
}
