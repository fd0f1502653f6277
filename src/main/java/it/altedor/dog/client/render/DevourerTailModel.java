/*
 * Asks the tail entity itself for its GeckoLib model, texture and animation locations, so each
 * tail instance decides which assets are loaded for it.
 */
package it.altedor.dog.client.render;

import it.altedor.dog.entity.segment.DevourerTailEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class DevourerTailModel extends GeoModel<DevourerTailEntity> {

    @Override
    public ResourceLocation getModelResource(DevourerTailEntity animatable) { return animatable.getGeoModelResource(); }
    @Override
    public ResourceLocation getTextureResource(DevourerTailEntity animatable) { return animatable.getGeoTextureResource(); }
    @Override
    public ResourceLocation getAnimationResource(DevourerTailEntity animatable) { return animatable.getGeoAnimationResource(); }
}
