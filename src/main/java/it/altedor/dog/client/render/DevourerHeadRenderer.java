package it.altedor.dog.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.altedor.dog.entity.boss.DevourerHeadEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.util.Color;

/**
 * {@link GeoEntityRenderer} for {@link DevourerHeadEntity}: model scaled by
 * {@link DevourerHeadEntity#RENDER_SCALE}, no shadow, serpent orientation and the death fade.
 */
public class DevourerHeadRenderer extends GeoEntityRenderer<DevourerHeadEntity> {

    public DevourerHeadRenderer(EntityRendererProvider.Context context) {
        super(context, new DevourerHeadModel());
        // The hitbox is sized for the same scale, so model and hitbox stay in step.
        this.withScale(DevourerHeadEntity.RENDER_SCALE);
        this.shadowRadius = 0.0f;
    }

    /**
     * Skips drawing entirely while the intro sky or the phase 2 transition hides the head.
     */
    @Override
    public void render(DevourerHeadEntity entity, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Returning before super means nothing of the head is drawn, including its name tag.
        if (Phase2TransitionEffects.shouldHide(entity)) {
            return;
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * Yaws the model by the interpolated entity yaw, then pitches it by the entity's view pitch
     * so the head dives and climbs with the body.
     */
    @Override
    protected void applyRotations(DevourerHeadEntity animatable, PoseStack poseStack, float ageInTicks,
            float rotationYaw, float partialTick, float nativeScale) {
        // Same rotation as the segments, so the head lines up with the first segment.
        float yaw = Mth.rotLerp(partialTick, animatable.yRotO, animatable.getYRot());
        super.applyRotations(animatable, poseStack, ageInTicks, yaw, partialTick, nativeScale);

        poseStack.mulPose(Axis.XP.rotationDegrees(-animatable.getViewXRot(partialTick)));
    }

    // ── Death wind-down fade ───────────────────

    @Override
    public RenderType getRenderType(DevourerHeadEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // Translucent only while dying, so the bodyAlpha fade can blend.
        if (DogDeathEffects.isDying()) return RenderType.entityTranslucent(texture);
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public Color getRenderColor(DevourerHeadEntity animatable, float partialTick, int packedLight) {
        if (DogDeathEffects.isDying()) {
            // Only alpha is set; the texture colours are untinted.
            return Color.ofRGBA(1f, 1f, 1f, DogDeathEffects.bodyAlpha());
        }
        return super.getRenderColor(animatable, partialTick, packedLight);
    }
}
