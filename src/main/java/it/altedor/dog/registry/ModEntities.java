/*
 * Declares the entity types for the devourer head, segment and tail, the laser volley, the
 * fireball, the ritual and the soul fragment, all in one deferred register. register(modBus)
 * attaches that register to the mod bus. Because the class is also an annotated mod-bus
 * subscriber, registerAttributes runs when attributes are collected, and it reads the registered
 * types through get(). That only works after the deferred register has filled the holders.
 */
package it.altedor.dog.registry;

import it.altedor.dog.entity.CosmicWormRitualEntity;
import it.altedor.dog.entity.DraconicSoulFragmentEntity;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.projectile.DogFireballEntity;
import it.altedor.dog.entity.projectile.DogLaserVolleyEntity;
import it.altedor.dog.entity.segment.DevourerSegmentEntity;
import it.altedor.dog.entity.segment.DevourerTailEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.MOD)
public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "dog");

    /**
     * The head is a MONSTER with a 5.5 by 5.5 hitbox and a tracking range of 30 chunks.
     * updateInterval(1) sends its position to clients every tick. It has no noSave(), so unlike
     * the segment and tail it is written with chunk data.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DevourerHeadEntity>> HEAD =
            ENTITY_TYPES.register("devourer_head", () ->
                    EntityType.Builder.of(DevourerHeadEntity::new, MobCategory.MONSTER)
                            .sized(5.5f, 5.5f)
                            .fireImmune()
                            .clientTrackingRange(30)
                            .updateInterval(1)
                            .build("devourer_head"));

    /**
     * noSave() keeps segments out of saved chunk data, so after a reload a segment does not come
     * back from disk. The tail has the same settings apart from its class.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DevourerSegmentEntity>> SEGMENT =
            ENTITY_TYPES.register("devourer_segment", () ->
                    EntityType.Builder.of(DevourerSegmentEntity::new, MobCategory.MISC)
                            .sized(4.5f, 4.5f)
                            .fireImmune()
                            .noSave()
                            .clientTrackingRange(30)
                            .updateInterval(1)
                            .build("devourer_segment"));

    public static final DeferredHolder<EntityType<?>, EntityType<DevourerTailEntity>> TAIL =
            ENTITY_TYPES.register("devourer_tail", () ->
                    EntityType.Builder.of(DevourerTailEntity::new, MobCategory.MISC)
                            .sized(4.5f, 4.5f)
                            .fireImmune()
                            .noSave()
                            .clientTrackingRange(30)
                            .updateInterval(1)
                            .build("devourer_tail"));

    /**
     * The volley and the fireball are also not saved. Their tracking ranges are shorter, 10 and 8
     * chunks. The fireball uses updateInterval(2), so it syncs every other tick, and it has a
     * large 4.8 hitbox.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DogLaserVolleyEntity>> VOLLEY =
            ENTITY_TYPES.register("laser_volley", () ->
                    EntityType.Builder.of(DogLaserVolleyEntity::new, MobCategory.MISC)
                            .sized(0.5f, 0.5f)
                            .noSave()
                            .fireImmune()
                            .clientTrackingRange(10)
                            .updateInterval(1)
                            .build("laser_volley"));

    public static final DeferredHolder<EntityType<?>, EntityType<DogFireballEntity>> FIREBALL =
            ENTITY_TYPES.register("fireball", () ->
                    EntityType.Builder.of(DogFireballEntity::new, MobCategory.MISC)
                            .sized(4.8f, 4.8f)
                            .noSave()
                            .fireImmune()
                            .clientTrackingRange(8)
                            .updateInterval(2)
                            .build("fireball"));

    /**
     * The ritual entity is not saved, so unloading the world ends it. It syncs every tick within
     * 30 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CosmicWormRitualEntity>> RITUAL =
            ENTITY_TYPES.register("cosmic_worm_ritual", () ->
                    EntityType.Builder.of(CosmicWormRitualEntity::new, MobCategory.MISC)
                            .sized(0.6f, 0.6f)
                            .noSave()
                            .fireImmune()
                            .clientTrackingRange(30)
                            .updateInterval(1)
                            .build("cosmic_worm_ritual"));

    /**
     * The soul fragment has no noSave(), so it persists with the chunk. It syncs every 3 ticks
     * within 16 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DraconicSoulFragmentEntity>>
            SOUL_FRAGMENT = ENTITY_TYPES.register("draconic_soul_fragment", () ->
            EntityType.Builder.of(DraconicSoulFragmentEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .fireImmune()
                    .clientTrackingRange(16)
                    .updateInterval(3)
                    .build("draconic_soul_fragment"));

    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
    }

    /**
     * Each of these three types gets its attribute set here. The tail reuses
     * DevouredSegmentEntity's attribute builder rather than one of its own, so the tail and the
     * segment receive identical attribute values.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(HEAD.get(), DevourerHeadEntity.createAttributes().build());
        event.put(SEGMENT.get(), DevourerSegmentEntity.createAttributes().build());
        event.put(TAIL.get(), DevourerSegmentEntity.createAttributes().build());
    }
}
