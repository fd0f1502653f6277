package it.altedor.dog.client.render;

import it.altedor.dog.entity.boss.DevourerHeadEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * The head has a single look, so its resources are fixed here rather than read from the entity.
 * The texture is the one sheet shared with the segments and tail.
 */
public class DevourerHeadModel extends GeoModel<DevourerHeadEntity> {

    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("dog", "geo/devourer_head.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("dog", "textures/entity/devourer_of_gods.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("dog", "animations/devourer_head.animation.json");

    @Override
    public ResourceLocation getModelResource(DevourerHeadEntity animatable) { return MODEL; }
    @Override
    public ResourceLocation getTextureResource(DevourerHeadEntity animatable) { return TEXTURE; }
    @Override
    public ResourceLocation getAnimationResource(DevourerHeadEntity animatable) { return ANIMATION; }
}
