/*
 * Draws a draconic soul fragment as its reward item, lifted off the ground, bobbing and turning,
 * and draws nothing once the reward stack is empty.
 */
package it.altedor.dog.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.altedor.dog.entity.DraconicSoulFragmentEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Renders the item carried by a draconic soul fragment as a slowly bobbing, spinning pickup. */
public class DraconicSoulFragmentRenderer extends EntityRenderer<DraconicSoulFragmentEntity> {

    private final ItemRenderer itemRenderer;

    public DraconicSoulFragmentRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(DraconicSoulFragmentEntity entity, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        ItemStack stack = entity.getReward();
        if (stack.isEmpty()) {
            return;
        }
        float age = entity.tickCount + partialTick;
        // Bob of plus or minus 0.1 blocks, with a period of about 78.5 ticks (2π / 0.08).
        double bob = Math.sin(age * 0.08D) * 0.1D;

        poseStack.pushPose();
        // Holds the item between 0.5 and 0.7 blocks above the entity origin.
        poseStack.translate(0.0D, 0.6D + bob, 0.0D);
        // Turns 2.5 degrees per tick, one full turn every 144 ticks.
        poseStack.mulPose(Axis.YP.rotationDegrees(age * 2.5F));
        poseStack.scale(0.9F, 0.9F, 0.9F);
        // Uses a fixed light value in place of packedLight, with the ground display context and
        // seed 0.
        this.itemRenderer.renderStatic(stack, ItemDisplayContext.GROUND, 15728880, OverlayTexture.NO_OVERLAY,
                poseStack, bufferSource, entity.level(), 0);
        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(DraconicSoulFragmentEntity entity) {
        // Reports the block atlas as this renderer's texture location.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
