package it.altedor.dog.client.config;

import it.altedor.dog.network.SyncedCommonConfig;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * Client-side lifecycle glue for the synced Common-config view: the server's values are cleared
 * on logout so they never outlive the connection.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class ServerConfigCache {

    private ServerConfigCache() {}

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Runs on every client logout, so the next connection or world starts without the previous
        // server's synced Common values.
        SyncedCommonConfig.clear();
    }
}
