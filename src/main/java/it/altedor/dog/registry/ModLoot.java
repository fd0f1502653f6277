/*
 * Registers one loot condition type under the "dog" namespace. The type becomes available only
 * after register() hooks the deferred register into the mod event bus.
 */
package it.altedor.dog.registry;

import it.altedor.dog.loot.FirstDevourerKillCondition;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModLoot {
    public static final DeferredRegister<LootItemConditionType> CONDITIONS =
            DeferredRegister.create(Registries.LOOT_CONDITION_TYPE, "dog");

    /**
     * The type wraps FirstDevourerKillCondition.CODEC, so a loot table entry naming dog:first_kill
     * is decoded into that condition.
     */
    public static final DeferredHolder<LootItemConditionType, LootItemConditionType> FIRST_KILL =
            CONDITIONS.register("first_kill",
                    () -> new LootItemConditionType(FirstDevourerKillCondition.CODEC));

    private ModLoot() {}

    public static void register(IEventBus modEventBus) {
        CONDITIONS.register(modEventBus);
    }
}
