/*
 * Declares the item data component that stores DevouredEnchantments under the "dog" namespace. The
 * deferred register creates it only after register(bus) has attached it to the mod event bus.
 */
package it.altedor.dog.registry;

import it.altedor.dog.item.DevouredEnchantments;

import net.minecraft.core.component.DataComponentType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDataComponents {
    private static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents("dog");

    /**
     * persistent() lets the value be saved with the item stack through CODEC, and
     * networkSynchronized() sends it to clients through STREAM_CODEC.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<DevouredEnchantments>>
            DEVOURED_ENCHANTMENTS = COMPONENTS.registerComponentType(
            "devoured_enchantments",
            builder -> builder.persistent(DevouredEnchantments.CODEC)
                    .networkSynchronized(DevouredEnchantments.STREAM_CODEC));

    private ModDataComponents() {}

    public static void register(IEventBus bus) {
        COMPONENTS.register(bus);
    }
}
