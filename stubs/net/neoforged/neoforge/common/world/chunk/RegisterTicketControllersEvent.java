// Stand-in for NeoForge 21.1 (not the real class): only the members this mod calls.
package net.neoforged.neoforge.common.world.chunk;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterTicketControllersEvent extends Event implements IModBusEvent {
    private final List<TicketController> controllers = new ArrayList<>();

    public void register(TicketController controller) {
        for (TicketController existing : controllers) {
            if (existing.id().equals(controller.id())) throw new IllegalStateException("Duplicate ticket controller " + controller.id());
        }
        controller.markRegistered();
        controllers.add(controller);
    }
}
