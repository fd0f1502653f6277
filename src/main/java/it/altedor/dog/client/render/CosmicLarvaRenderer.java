package it.altedor.dog.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.altedor.dog.entity.CosmicLarvaEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side render dell'entità {@link CosmicLarvaEntity}: solleva l'item-reward
 * con una piccola levitazione e una rotazione continue. Niente texture propria -
 * il modello "visibile" è l'item che dondola; l'aura particellare è emessa
 * dall'entità server-side.
 */
public class CosmicLarvaRenderer extends EntityRenderer<CosmicLarvaEntity>
{
    /**
     * No texture of its own is used: every frame draws the reward stack through this item
     * renderer.
     */
    private final ItemRenderer itemRenderer;

    public CosmicLarvaRenderer(final EntityRendererProvider.Context context)
    {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(final CosmicLarvaEntity entity, final float yaw, final float partialTick,
                       final PoseStack poseStack, final MultiBufferSource buffer, final int packedLight)
    {
        final ItemStack reward = entity.getReward();
        // An empty reward draws nothing at all, since the item is the only visible part.
        if (reward.m_41619_()) return;

        // Adding partialTick lets the bob and the spin advance smoothly between ticks instead of
        // jumping once per tick.
        final float ageLerp = entity.f_19797_ + partialTick;
        // Bob of ±0.1 blocks; at 0.08 rad per tick one cycle lasts about 78.5 ticks, roughly 3.9 s
        // at 20 ticks per second.
        final double bob = Math.sin(ageLerp * 0.08D) * 0.1D;

        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, 0.6D + bob, 0.0D);
        // 2.5° per tick gives one full turn every 144 ticks (7.2 s).
        poseStack.m_252781_(Axis.f_252436_.m_252977_(ageLerp * 2.5F)); // rotazione continua
        // Scale comes after the translation, so the 0.6 lift and the bob are measured in unscaled
        // blocks.
        poseStack.m_85841_(0.9F, 0.9F, 0.9F);

        this.itemRenderer.m_269128_(
                reward, ItemDisplayContext.GROUND, 0xF000F0, OverlayTexture.f_118083_,
                poseStack, buffer, entity.m_9236_(), 0);

        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(final CosmicLarvaEntity entity)
    {
        // L'entità non usa una texture propria: ritorniamo un atlas standard.
        return TextureAtlas.f_118259_;
    }
}
