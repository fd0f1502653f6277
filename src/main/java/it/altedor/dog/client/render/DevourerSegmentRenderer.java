package it.altedor.dog.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import it.altedor.dog.DogConfig;
import it.altedor.dog.entity.segment.DevourerSegmentEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.util.Color;

/**
 * {@link GeoEntityRenderer} for {@link DevourerSegmentEntity}: scaled model,
 * no shadow, buried-segment culling, spike level of detail and the death fade.
 */
public class DevourerSegmentRenderer extends GeoEntityRenderer<DevourerSegmentEntity> {
    /**
     * Not read by the probes; BURIED_OFFSETS writes its 2-block reach out directly.
     */
    private static final int BURIED_PROBE = 2;

    public DevourerSegmentRenderer(EntityRendererProvider.Context context) {
        super(context, new DevourerSegmentModel());
        // Tail uses the same 4.0x scale, so segment and tail stay the same size.
        this.withScale(4.0f);
        this.shadowRadius = 0.0f;
    }

    /**
     * Skips drawing entirely while the phase 2 transition hides the body.
     */
    @Override
    public void render(DevourerSegmentEntity entity, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight) {
        // Returning before super means nothing of the segment is drawn, including GeckoLib render
        // layers.
        if (Phase2TransitionEffects.shouldHide(entity)) {
            return;
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    // Buried-culling probes: the segment's own block plus two blocks out
    // along each axis.
    private static final Vec3i[] BURIED_OFFSETS = {
            new Vec3i(0, 0, 0),
            new Vec3i(2, 0, 0), new Vec3i(-2, 0, 0),
            new Vec3i(0, 2, 0), new Vec3i(0, -2, 0),
            new Vec3i(0, 0, 2), new Vec3i(0, 0, -2),
    };

    /**
     * Skip rendering segments that are fully enclosed in solid blocks. A
     * buried segment is never visible to the player and still costs a full
     * GeckoLib pipeline pass each frame. Uses the camera position supplied by
     * the render dispatcher and a cheap voxel-opacity probe, applied after the
     * inherited frustum check.
     */
    @Override
    public boolean shouldRender(DevourerSegmentEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Frustum check runs first, so the block probes only cost anything for on-screen segments.
        if (!super.shouldRender(entity, frustum, camX, camY, camZ)) return false;
        return !isBuried(entity, camX, camY, camZ);
    }

    private static boolean isBuried(DevourerSegmentEntity entity, double camX, double camY, double camZ) {
        // With the option off, no segment is ever treated as buried.
        if (!DogConfig.CLIENT.cullBuriedSegments.get()) return false;
        Level level = entity.level();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Floor, not a cast, so negative coordinates land in the containing block: x = -0.5 probes
        // block -1, not 0.
        int ex = Mth.floor(entity.getX()), ey = Mth.floor(entity.getY()), ez = Mth.floor(entity.getZ());
        // A segment the player is standing on/near must always render.
        if (Math.abs(camX - entity.getX()) < 4 && Math.abs(camY - entity.getY()) < 4
                && Math.abs(camZ - entity.getZ()) < 4) return false;
        // Buried only if all seven probes are solid-render blocks. The first air, glass or other
        // non-opaque block returns false.
        for (Vec3i off : BURIED_OFFSETS) {
            pos.set(ex + off.getX(), ey + off.getY(), ez + off.getZ());
            if (!level.getBlockState(pos).isSolidRender(level, pos)) return false;
        }
        return true;
    }

    // Spike bones to hide beyond the LOD distance.
    private static final String[] SPIKE_BONES = {
            "right_spikes_1", "left_spikes_1"
    };

    // Base LOD distance in blocks, scaled by the client config.
    private static final double SPIKE_LOD_DISTANCE = 72.0;

    @Override
    public void preRender(PoseStack poseStack, DevourerSegmentEntity animatable, BakedGeoModel model,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay, int colour) {
        // Hidden is set in both directions every frame. Without that, a segment that once went
        // past the LOD distance would keep its spikes hidden after coming back.
        boolean spikes = spikesVisible(animatable, partialTick);
        for (String name : SPIKE_BONES) {
            // A model without these bones is skipped silently.
            model.getBone(name).ifPresent(b -> b.setHidden(!spikes));
        }
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, colour);
    }

    private boolean spikesVisible(DevourerSegmentEntity animatable, float partialTick) {
        // Example: a scale of 0.5 gives 36 blocks.
        final double LOD = SPIKE_LOD_DISTANCE * DogConfig.CLIENT.bodyDetailDistanceScale.get();
        // A scale of zero or less hides the spikes at every distance.
        if (LOD <= 0) return false;
        Vec3 cam = this.entityRenderDispatcher.camera.getPosition();
        double dx = animatable.getX() - cam.x;
        double dy = animatable.getY() - cam.y;
        double dz = animatable.getZ() - cam.z;
        // Compared squared to skip the square root: 36 blocks becomes 1296.
        return dx * dx + dy * dy + dz * dz < LOD * LOD;
    }

    /**
     * Yaws the model by the interpolated entity yaw, then pitches it by the
     * entity's view pitch so the segment follows the body's flight angle.
     */
    @Override
    protected void applyRotations(DevourerSegmentEntity animatable, PoseStack poseStack, float ageInTicks,
            float rotationYaw, float partialTick, float nativeScale) {
        // rotLerp takes the short way across the ±180 wrap: 170 to -170 moves through 20 degrees,
        // not 340. This replaces the rotationYaw passed in.
        float yaw = Mth.rotLerp(partialTick, animatable.yRotO, animatable.getYRot());

        super.applyRotations(animatable, poseStack, ageInTicks, yaw, partialTick, nativeScale);

        // Pitch goes after the yaw, so it tilts about the already-turned X axis. It is negated to
        // turn the view pitch into the model's nose-up or nose-down tilt.
        poseStack.mulPose(Axis.XP.rotationDegrees(-animatable.getViewXRot(partialTick)));
    }

    // ── Death wind-down fade ───────────────────

    @Override
    public RenderType getRenderType(DevourerSegmentEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // The translucent type is needed for the alpha from getRenderColor to blend. The default
        // type is not swapped back until the dying flag clears.
        if (DogDeathEffects.isDying()) return RenderType.entityTranslucent(texture);
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public Color getRenderColor(DevourerSegmentEntity animatable, float partialTick, int packedLight) {
        if (DogDeathEffects.isDying()) {
            // Only alpha changes; RGB stays white so the texture colours are not tinted.
            return Color.ofRGBA(1f, 1f, 1f, DogDeathEffects.bodyAlpha());
        }
        return super.getRenderColor(animatable, partialTick, packedLight);
    }

    @Override
    public int getPackedOverlay(DevourerSegmentEntity animatable, float u, float partialTick) {
        // While hurt-flash ticks remain, the overlay uses the hurt (red) row, whatever the base
        // overlay would be.
        if (animatable.getHurtFlashTicks() > 0) {
            return OverlayTexture.pack(
                    OverlayTexture.u(u),
                    OverlayTexture.v(true));
        }
        return super.getPackedOverlay(animatable, u, partialTick);
    }

    @Override
    public boolean shouldShowName(DevourerSegmentEntity entity) {
        // Name tags never show for segments.
        return false;
    }
}
