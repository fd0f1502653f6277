/*
 * Draws the tail entity through GeckoLib at four times model scale, with no ground shadow. render
 * skips the whole pass while the phase 2 transition hides the body, and applyRotations yaws and
 * pitches the model each frame. During the death wind-down, getRenderType switches to a
 * translucent type while getRenderColor supplies the fading alpha from DogDeathEffects; the two go
 * together, so the alpha is actually blended. A positive hurt-flash counter swaps in the damage
 * overlay row, and no nameplate is ever drawn.
 */
package it.altedor.dog.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.altedor.dog.entity.segment.DevourerTailEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.util.Color;

/**
 * {@link GeoEntityRenderer} for {@link DevourerTailEntity}: scaled model,
 * no shadow, serpent orientation and the death fade.
 */
public class DevourerTailRenderer extends GeoEntityRenderer<DevourerTailEntity> {

    public DevourerTailRenderer(EntityRendererProvider.Context context) {
        super(context, new DevourerTailModel());
        // Same 4.0x scale as the segments.
        this.withScale(4.0f);
        // A zero radius removes the ground shadow under the tail.
        this.shadowRadius = 0.0f;
    }

    /**
     * Skips drawing entirely while the phase 2 transition hides the body.
     */
    @Override
    public void render(DevourerTailEntity entity, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight) {
        // An early return skips the parent pass entirely, so nothing of the tail is drawn or
        // animated for this frame.
        if (Phase2TransitionEffects.shouldHide(entity)) {
            return;
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * Yaws the model by the interpolated entity yaw, then pitches it by the
     * entity's view pitch so the tail follows the body's flight angle.
     */
    @Override
    protected void applyRotations(DevourerTailEntity animatable, PoseStack poseStack, float ageInTicks,
            float rotationYaw, float partialTick, float nativeScale) {
        // The dispatcher's yaw is replaced with one interpolated from last tick's yaw to this
        // tick's; rotLerp wraps the difference, so 350 to 10 degrees at partialTick 0.5 gives 360,
        // the same as 0, rather than 180.
        float yaw = Mth.rotLerp(partialTick, animatable.yRotO, animatable.getYRot());
        super.applyRotations(animatable, poseStack, ageInTicks, yaw, partialTick, nativeScale);

        // Pitch is applied after the parent's yaw, so it tilts the already-yawed model about its
        // own X axis.
        poseStack.mulPose(Axis.XP.rotationDegrees(-animatable.getViewXRot(partialTick)));
    }

    // ── Death wind-down fade ───────────────────

    @Override
    public RenderType getRenderType(DevourerTailEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // The translucent type is used only while dying, so the alpha from getRenderColor is
        // blended; otherwise the parent's type is kept.
        if (DogDeathEffects.isDying()) return RenderType.entityTranslucent(texture);
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public Color getRenderColor(DevourerTailEntity animatable, float partialTick, int packedLight) {
        if (DogDeathEffects.isDying()) {
            // A white tint leaves the texture colours unchanged, so only alpha varies, from 1 down
            // to 0.05 as bodyAlpha ramps.
            return Color.ofRGBA(1f, 1f, 1f, DogDeathEffects.bodyAlpha());
        }
        return super.getRenderColor(animatable, partialTick, packedLight);
    }

    @Override
    public int getPackedOverlay(DevourerTailEntity animatable, float u, float partialTick) {
        // Any count above zero forces the hurt row of the overlay texture, while keeping the u
        // value the caller passed in.
        if (animatable.getHurtFlashTicks() > 0) {
            return OverlayTexture.pack(
                    OverlayTexture.u(u),
                    OverlayTexture.v(true));
        }
        return super.getPackedOverlay(animatable, u, partialTick);
    }

    @Override
    public boolean shouldShowName(DevourerTailEntity entity) {
        // Always false, so no name is shown above the tail.
        return false;
    }
}
