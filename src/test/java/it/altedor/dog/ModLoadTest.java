/*
 * Checks mod loading by counting dog-namespace entries per registry, resolving one id in two
 * registries, reading both config files from the run folder and reading the max health attribute's
 * upper bound.
 */
package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import it.altedor.dog.registry.ModEntities;
import it.altedor.dog.registry.ModItems;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

/** J1: the loader constructs the mod; its registries, configs and the lifted max_health ceiling are in place. */
class ModLoadTest extends HostTest {
    private static long dogEntries(Registry<?> registry) {
        // Only ids in the dog namespace are counted, so vanilla entries never affect the totals.
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("dog")).count();
    }

    @Test
    void modLoadsWithItsRegistriesConfigsAndHealthCeiling() throws Exception {
        assertEquals(7, dogEntries(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(3, dogEntries(BuiltInRegistries.ITEM));
        assertEquals(1, dogEntries(BuiltInRegistries.CREATIVE_MODE_TAB));
        assertEquals(2, dogEntries(BuiltInRegistries.MOB_EFFECT));
        assertEquals(12, dogEntries(BuiltInRegistries.SOUND_EVENT));
        assertTrue(BuiltInRegistries.LOOT_CONDITION_TYPE.containsKey(ResourceLocation.fromNamespaceAndPath("dog", "first_kill")));
        assertEquals(1, dogEntries(BuiltInRegistries.DATA_COMPONENT_TYPE));
        // The same id, cosmic_larva, names both the soul fragment entity and the draconic soul
        // fragment item.
        ResourceLocation larva = ResourceLocation.fromNamespaceAndPath("dog", "cosmic_larva");
        assertSame(ModEntities.SOUL_FRAGMENT.get(), BuiltInRegistries.ENTITY_TYPE.get(larva));
        assertSame(ModItems.DRACONIC_SOUL_FRAGMENT.get(), BuiltInRegistries.ITEM.get(larva));

        // Boot writes the config files into the run folder, so their keys can be read back.
        String common = Files.readString(run.resolve("config/dog-common.toml"));
        assertTrue(common.contains("maxBeamsPerVolley"), common);
        assertTrue(Files.readString(run.resolve("config/dog-client.toml")).contains("bossMusicVolume"));
        // MAX_HEALTH's upper bound must read one million after loading.
        assertEquals(1_000_000.0, ((RangedAttribute) Attributes.MAX_HEALTH.value()).maxValue);
    }
}
