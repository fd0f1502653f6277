/*
 * Client-only subscriber on the mod bus that wires up everything the client needs to draw the mod.
 * During client setup it attaches a config screen factory to the active mod container and queues
 * one renderer registration per mod entity type. On the GUI layer registration event it stacks
 * seven HUD overlays above the vanilla GUI. The two handlers share no state, and neither depends
 * on the other having run first.
 */
package it.altedor.dog.client;

import it.altedor.dog.Dog;
import it.altedor.dog.client.config.DogClothConfigScreen;
import it.altedor.dog.client.config.DogConfigScreen;
import it.altedor.dog.client.overlay.BossQuoteOverlay;
import it.altedor.dog.client.overlay.BossRadarOverlay;
import it.altedor.dog.client.overlay.CosmicBossBar;
import it.altedor.dog.client.overlay.CosmicFlameHudOverlay;
import it.altedor.dog.client.overlay.DiscSpectrumOverlay;
import it.altedor.dog.client.overlay.SpaceFractureOverlay;
import it.altedor.dog.client.overlay.VoidVignetteOverlay;
import it.altedor.dog.client.render.CosmicWormRitualRenderer;
import it.altedor.dog.client.render.DevourerHeadRenderer;
import it.altedor.dog.client.render.DevourerSegmentRenderer;
import it.altedor.dog.client.render.DevourerTailRenderer;
import it.altedor.dog.client.render.DogFireballRenderer;
import it.altedor.dog.client.render.DraconicSoulFragmentRenderer;
import it.altedor.dog.client.render.LaserVolleyRenderer;
import it.altedor.dog.registry.ModEntities;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Registers the mod's entity renderers and GUI layers on the client and exposes an
 * in-game settings screen (see {@link DogConfigScreen}).
 */
@EventBusSubscriber(modid = Dog.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    /**
     * The Cloth Config check runs once, here, and the lambda captures the result, so every later
     * opening of the settings screen uses the same choice.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Expose our config screen through NeoForge's config UI; the Cloth Config
        // variant is used when that mod is loaded.
        boolean cloth = ModList.get().isLoaded("cloth_config");
        // The factory gets the parent screen and returns the screen to open. Returning to the
        // parent is left to the screen classes.
        ModLoadingContext.get().getActiveContainer().registerExtensionPoint(
                IConfigScreenFactory.class,
                (container, parent) -> cloth
                        ? DogClothConfigScreen.create(parent)
                        : new DogConfigScreen(parent));

        // Client setup is dispatched in parallel across mods. The renderer map is shared, so these
        // calls are deferred to the main thread through enqueueWork.
        event.enqueueWork(() -> {
            // Map each boss entity type to its renderer (head + body + tail).
            EntityRenderers.register(ModEntities.HEAD.get(),    DevourerHeadRenderer::new);
            // Head, segment and tail are separate entity types, so each needs its own
            // registration. Reading ModEntities holders with get() is valid here because entity
            // registration has completed before client setup.
            EntityRenderers.register(ModEntities.SEGMENT.get(), DevourerSegmentRenderer::new);
            EntityRenderers.register(ModEntities.TAIL.get(),    DevourerTailRenderer::new);

            // The constructor references are stored as factories and only invoked later, when the
            // game builds its renderers with a renderer context.
            EntityRenderers.register(ModEntities.VOLLEY.get(),  LaserVolleyRenderer::new);
            EntityRenderers.register(ModEntities.FIREBALL.get(), DogFireballRenderer::new);
            EntityRenderers.register(ModEntities.RITUAL.get(), CosmicWormRitualRenderer::new);
            EntityRenderers.register(ModEntities.SOUL_FRAGMENT.get(), DraconicSoulFragmentRenderer::new);
        });
    }

    /**
     * Each registerAboveAll call puts its layer on top of all layers registered so far. Later
     * lines therefore draw over earlier ones: the vignette sits lowest and the boss quote is drawn
     * over everything.
     */
    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // Screen-space HUD layers, all drawn above the vanilla GUI.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(Dog.MODID, "void_vignette"), VoidVignetteOverlay.INSTANCE);
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(Dog.MODID, "cosmic_boss_bar"), CosmicBossBar.INSTANCE);
        // Each layer name must be unique within the mod namespace. Reusing an existing name here
        // would clash with that layer.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(Dog.MODID, "cosmic_flame"), CosmicFlameHudOverlay.INSTANCE);
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(Dog.MODID, "boss_radar"), BossRadarOverlay.INSTANCE);
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(Dog.MODID, "space_fracture"), SpaceFractureOverlay.INSTANCE);
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(Dog.MODID, "disc_spectrum"), DiscSpectrumOverlay.INSTANCE);
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(Dog.MODID, "boss_quote"), BossQuoteOverlay.INSTANCE);
    }
}
