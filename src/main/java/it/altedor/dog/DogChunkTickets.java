package it.altedor.dog;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

/**
 * The controller the Devourer's head forces chunks with, so its long body keeps loaded and
 * ticking. Listens on the mod bus, which is where the controller registration event is posted.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.MOD)
public final class DogChunkTickets {
    /**
     * A controller that is not registered cannot force chunks, so it must be handed to the event
     * below before any head ticks.
     */
    public static final TicketController CONTROLLER =
            new TicketController(ResourceLocation.fromNamespaceAndPath("dog", "devourer"));

    private DogChunkTickets() {}

    @SubscribeEvent
    public static void registerControllers(RegisterTicketControllersEvent event) {
        event.register(CONTROLLER);
    }
}
