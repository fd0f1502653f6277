/*
 * Checks client setup: every dog entity type gets its renderer, the HUD layers appear in a fixed
 * order, and a config screen factory exists and opens.
 */
package it.altedor.dog.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import it.altedor.dog.HostTest;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** J14: client setup gives every dog entity type its renderer, adds the HUD layers in order and the config screen. */
class ClientSetupTest extends HostTest {
    @Test
    void clientSetupRegistersRenderersLayersAndConfigScreen() {
        // Creates one entity of each dog type in the client level, sorted by id, and takes the
        // simple class name of the renderer the dispatcher returns for it.
        List<String> renderers = BuiltInRegistries.ENTITY_TYPE.keySet().stream()
                .filter(id -> id.getNamespace().equals("dog")).sorted()
                .map(id -> host.client.getEntityRenderDispatcher()
                        .getRenderer(BuiltInRegistries.ENTITY_TYPE.get(id).create(host.client.level)).getClass().getSimpleName())
                .toList();
        assertEquals(List.of("CosmicWormRitualRenderer", "DevourerHeadRenderer", "DevourerSegmentRenderer",
                "DevourerTailRenderer", "DraconicSoulFragmentRenderer", "DogFireballRenderer", "LaserVolleyRenderer"), renderers);

        // The list is compared in order, so the order of the layers in the map matters.
        assertEquals(List.of("void_vignette", "cosmic_boss_bar", "cosmic_flame", "boss_radar", "space_fracture",
                        "disc_spectrum", "boss_quote"),
                host.client.gui.layers().keySet().stream().map(ResourceLocation::getPath).toList());

        // The factory is looked up as an extension on the mod container.
        assertTrue(host.container.getCustomExtension(IConfigScreenFactory.class).isPresent());
        type("screen config");
        // Opening the screen must set client.screen and print a frame line for it.
        assertTrue(host.client.screen != null && printed().contains("[frame] screen:"));
    }
}
