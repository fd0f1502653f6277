package it.altedor.dog.client.render;

import it.altedor.dog.entity.segment.DevourerSegmentEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * All three resources come from the entity, so each segment instance picks its own model, texture
 * and animation.
 */
public class DevourerSegmentModel extends GeoModel<DevourerSegmentEntity> {

    @Override
    public ResourceLocation getModelResource(DevourerSegmentEntity animatable) { return animatable.getGeoModelResource(); }
    @Override
    public ResourceLocation getTextureResource(DevourerSegmentEntity animatable) { return animatable.getGeoTextureResource(); }
    @Override
    public ResourceLocation getAnimationResource(DevourerSegmentEntity animatable) { return animatable.getGeoAnimationResource(); }
}
