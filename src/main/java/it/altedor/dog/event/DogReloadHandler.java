/*
 * Adds a new taunt library and a new laser pattern library as reload listeners each time the
 * server gathers its listeners, so both are rebuilt on every data reload.
 */
package it.altedor.dog.event;

import it.altedor.dog.laser.LaserPatternLibrary;
import it.altedor.dog.taunt.TauntLibrary;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME)
public final class DogReloadHandler {

    private DogReloadHandler() {}

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new TauntLibrary());
        event.addListener(new LaserPatternLibrary());
    }
}
