package it.altedor.dog;

import com.mojang.logging.LogUtils;

import it.altedor.dog.registry.ModDataComponents;
import it.altedor.dog.registry.ModEffects;
import it.altedor.dog.registry.ModEntities;
import it.altedor.dog.registry.ModItems;
import it.altedor.dog.registry.ModLegacyNames;
import it.altedor.dog.registry.ModLoot;
import it.altedor.dog.registry.ModSounds;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

/**
 * Entry point for the DoG mod.
 */
@Mod(Dog.MODID)
public class Dog {
    public static final String MODID = "dog";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Upper bound applied to the {@code max_health} attribute, lifted above vanilla's cap so
     * entities can hold health values beyond it.
     */
    private static final double MAX_HEALTH_CEILING = 1_000_000.0;

    /**
     * Deferred registers must be attached to the mod bus here in the constructor, before the
     * registry events fire; later attachment would miss them.
     */
    public Dog(IEventBus modEventBus, ModContainer container) {
        ModEntities.register(modEventBus);
        ModSounds.register(modEventBus);
        ModEffects.register(modEventBus);
        ModItems.register(modEventBus);
        ModLoot.register(modEventBus);
        ModDataComponents.register(modEventBus);
        ModLegacyNames.addAliases();

        modEventBus.addListener(this::commonSetup);

        // The COMMON values are also sent to clients as a snapshot, so what clients see follows
        // this spec and not their own file.
        container.registerConfig(ModConfig.Type.CLIENT, DogConfig.CLIENT_SPEC);
        container.registerConfig(ModConfig.Type.COMMON, DogConfig.COMMON_SPEC);

        LOGGER.info("DoG mod initialized!");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Must run on the main thread: it mutates a globally shared, registry-owned attribute.
        event.enqueueWork(Dog::liftMaxHealthCeiling);
    }

    /**
     * This changes the cap for every entity using max_health, not only this mod's. Before this
     * runs, values above the old cap are clamped.
     */
    private static void liftMaxHealthCeiling() {
        ((RangedAttribute) Attributes.MAX_HEALTH.value()).maxValue = MAX_HEALTH_CEILING;
    }
}
