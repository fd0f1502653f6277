/*
 * Declares two mob effects, cosmic flame and devoured vitality, in a deferred register. They exist
 * only once register(modBus) has hooked that register into the mod event bus.
 */
package it.altedor.dog.registry;

import it.altedor.dog.effect.CosmicFlameEffect;
import it.altedor.dog.effect.DevouredVitalityEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEffects {
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "dog");

    /**
     * The constructor reference is a supplier that the deferred register calls when the registry
     * fills, so calling get() on these holders before then fails.
     */
    public static final DeferredHolder<MobEffect, MobEffect> COSMIC_FLAME =
            EFFECTS.register("cosmic_flame", CosmicFlameEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> DEVOURED_VITALITY =
            EFFECTS.register("devoured_vitality", DevouredVitalityEffect::new);

    private ModEffects() {}

    public static void register(IEventBus modBus) {
        EFFECTS.register(modBus);
    }
}
