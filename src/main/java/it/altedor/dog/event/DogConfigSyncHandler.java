package it.altedor.dog.event;

import it.altedor.dog.DogConfig;
import it.altedor.dog.network.ClientboundConfigSyncPacket;
import it.altedor.dog.network.DogHitTracker;
import it.altedor.dog.network.DogNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Sends the common config to each player on login.
 * Lives on the game bus because {@link PlayerEvent} is not a mod-lifecycle event.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME)
public final class DogConfigSyncHandler {

    private DogConfigSyncHandler() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players get the packet.
        if (event.getEntity() instanceof ServerPlayer sp) {
            // The full common config goes out on every login, so each join carries the values
            // current at that moment.
            DogNetwork.sendToPlayer(sp, new ClientboundConfigSyncPacket(DogConfig.dumpCommon()));
        }
    }

    /** Drop this player's hit-tracker stats so the map can't leak across reconnects. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Pairs with the login handler: every server player that logs out is forgotten.
            DogHitTracker.forget(sp.getUUID());
        }
    }
}
