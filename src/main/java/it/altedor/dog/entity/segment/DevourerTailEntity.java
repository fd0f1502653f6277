/*
 * Tail segment that behaves exactly like DevourerSegmentEntity. It overrides only the geo model
 * and the texture lookup, and its texture path is the same one the parent returns.
 */
package it.altedor.dog.entity.segment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class DevourerTailEntity extends DevourerSegmentEntity {

    public DevourerTailEntity(EntityType<? extends DevourerTailEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public ResourceLocation getGeoModelResource() {
        return ResourceLocation.fromNamespaceAndPath("dog", "geo/devourer_tail.geo.json");
    }

    @Override
    public ResourceLocation getGeoTextureResource() {
        return ResourceLocation.fromNamespaceAndPath("dog", "textures/entity/devourer_of_gods.png");
    }
}
