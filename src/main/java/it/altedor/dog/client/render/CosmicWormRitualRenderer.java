package it.altedor.dog.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import it.altedor.dog.SkyRip;
import it.altedor.dog.entity.CosmicWormRitualEntity;
import it.altedor.dog.registry.ModItems;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the ritual at its anchor: the Cosmic Worm rising and spinning until it vanishes, then a
 * tether of light from the vanish point up along the sky rip, brightening with each crack stage
 * and swelling as the hole opens. The crack and hole in the sky itself are the sky renderer's.
 */
public class CosmicWormRitualRenderer extends EntityRenderer<CosmicWormRitualEntity> {

    /** Matches the entity's ITEM_FLOAT_HEIGHT, where the worm vanishes. */
    private static final float ITEM_FLOAT_HEIGHT = 4.5f;
    /** Height of the rip above the anchor, where the head spawns. */
    private static final double RIP_HEIGHT = 90.0;
    private static final int MAX_CRACK_STAGE = 5;

    private final ItemRenderer itemRenderer;

    public CosmicWormRitualRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
        this.shadowRadius = 0.0f;
    }

    @Override
    public boolean shouldRender(CosmicWormRitualEntity entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        // The tether reaches far past the entity's tiny box, so the box is no culling volume.
        return true;
    }

    @Override
    public void render(CosmicWormRitualEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        float age = entity.tickCount + partialTick;
        float rise = entity.getFloatProgress();

        // The worm is shown only while it rises; at 1 it has vanished.
        if (rise < 1f) {
            // Ease-out: quick lift, slow arrival at the top.
            float eased = 1f - (1f - rise) * (1f - rise);
            poseStack.pushPose();
            poseStack.translate(0.0D, 0.5D + eased * ITEM_FLOAT_HEIGHT, 0.0D);
            // The spin speeds up from 3 to 15 degrees per tick as it rises.
            poseStack.mulPose(Axis.YP.rotationDegrees(age * (3f + 12f * rise)));
            poseStack.scale(1.2F, 1.2F, 1.2F);
            // Full light (0xF000F0): the worm glows whatever the light around it.
            this.itemRenderer.renderStatic(new ItemStack(ModItems.COSMIC_WORM.get()), ItemDisplayContext.GROUND,
                    15728880, OverlayTexture.NO_OVERLAY, poseStack, bufferSource, entity.level(), entity.getId());
            poseStack.popPose();
        }

        int stage = entity.getCrackStage();
        float hole = entity.getHoleProgress();
        if (stage > 0 || hole > 0f) {
            drawTether(poseStack.last().pose(), bufferSource.getBuffer(DogRenderTypes.ADDITIVE_BEAM),
                    stage / (float) MAX_CRACK_STAGE, hole, age);
        }
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /** Two crossed additive strips from the vanish point to the rip. */
    private static void drawTether(Matrix4f pose, VertexConsumer vc, float crack, float hole, float age) {
        Vec3 dir = SkyRip.direction();
        Vec3 a = new Vec3(0.0D, ITEM_FLOAT_HEIGHT + 0.5D, 0.0D);
        // Scaled so the far end sits RIP_HEIGHT above the anchor, like the head's spawn point.
        Vec3 b = a.add(dir.scale(RIP_HEIGHT / dir.y));
        Vec3 side = dir.cross(new Vec3(0.0D, 1.0D, 0.0D)).normalize();
        Vec3 side2 = dir.cross(side).normalize();

        // A slow flicker, stronger while only the cracks feed it.
        float flicker = 0.85f + 0.15f * Mth.sin(age * 0.6f);
        // Stage 5 alone gives 150 of alpha; the open hole adds the rest up to 255.
        int alpha = (int) Mth.clamp((150f * crack + 105f * hole) * flicker, 0f, 255f);
        if (alpha < 3) return;
        // From a thread at the first crack to a 2 block wide column with the hole open.
        float halfWidth = 0.08f + 0.4f * crack + 0.55f * hole;

        strip(vc, pose, a, b, side.scale(halfWidth), 150, 90, 255, alpha);
        strip(vc, pose, a, b, side2.scale(halfWidth), 150, 90, 255, alpha);
        // A white-hot core, a third as wide.
        strip(vc, pose, a, b, side.scale(halfWidth / 3f), 240, 225, 255, alpha);
        strip(vc, pose, a, b, side2.scale(halfWidth / 3f), 240, 225, 255, alpha);
    }

    /** Vertices go a−, a+, b+, b−: a strip 2·|halfSide| wide from a to b. */
    private static void strip(VertexConsumer vc, Matrix4f pose, Vec3 a, Vec3 b, Vec3 halfSide,
                              int r, int g, int blue, int alpha) {
        vertex(vc, pose, a.subtract(halfSide), r, g, blue, alpha);
        vertex(vc, pose, a.add(halfSide), r, g, blue, alpha);
        vertex(vc, pose, b.add(halfSide), r, g, blue, alpha);
        vertex(vc, pose, b.subtract(halfSide), r, g, blue, alpha);
    }

    private static void vertex(VertexConsumer vc, Matrix4f pose, Vec3 pos, int r, int g, int blue, int alpha) {
        vc.addVertex(pose, (float) pos.x, (float) pos.y, (float) pos.z).setColor(r, g, blue, alpha);
    }

    @Override
    public ResourceLocation getTextureLocation(CosmicWormRitualEntity entity) {
        // Untextured; the item uses the block atlas through its own render type.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
