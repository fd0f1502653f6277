package it.altedor.dog.entity;

import it.altedor.dog.DogConfig;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.projectile.DogFireballEntity;
import it.altedor.dog.entity.projectile.DogLaserVolleyEntity;
import it.altedor.dog.entity.segment.DevourerSegmentEntity;

import net.minecraft.world.entity.Entity;

/**
 * Tells whether an entity is one of the boss fight's parts, projectiles or effects that should ignore the
 * view distance, as long as the extended boss tracking range is enabled in the config.
 */
public final class DogEntityTracking {

    private DogEntityTracking() {}

    public static boolean ignoresViewDistance(Entity entity) {
        boolean ours = entity instanceof DevourerHeadEntity
                || entity instanceof DevourerSegmentEntity
                || entity instanceof DogLaserVolleyEntity
                || entity instanceof DogFireballEntity
                || entity instanceof CosmicWormRitualEntity;
        // Other entity types always return false. Boss entities return true only while the config
        // option is on.
        return ours && DogConfig.COMMON.extendBossTrackingRange.get();
    }
}
