// Stand-in for NeoForge 21.1 (not the real class): posted when the server begins to stop, before the world is saved.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppingEvent extends Event {
}
