package it.altedor.dog.network;

import it.altedor.dog.client.DogClientPayloadHandler;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registrar per i payload di rete del mod, registrati nel
 * {@code RegisterPayloadHandlersEvent}.
 *
 * <p>Mappa dei canali:
 * <ul>
 *   <li>Server→client {@link ClientboundBossQuotePacket} per le linee</li>
 *   <li>Server→client {@link ClientboundPhase2Packet} per gli stage di fase 2</li>
 *   <li>Server→client {@link ClientboundConfigSyncPacket} per la sync della config</li>
 *   <li>Client→server {@link ServerboundDogAttackPacket} per l'attacco a una parte del boss</li>
 *   <li>Client→server {@link ServerboundConfigEditPacket} per l'edit della config</li>
 * </ul>
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.MOD)
public final class DogNetwork {

    /**
     * Both sides register with this version and must agree on it. Change it whenever a payload's
     * wire layout changes.
     */
    private static final String PROTOCOL_VERSION = "1";

    private DogNetwork() {}

    /** Registra ogni payload con la direzione corretta. */
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload must be registered here, in this event. A type sent before registration
        // has no codec on the receiving side.
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);

        // ---------- server → client ----------

        registrar.playToClient(
                ClientboundBossQuotePacket.TYPE,
                ClientboundBossQuotePacket.STREAM_CODEC,
                DogClientPayloadHandler::bossQuote);

        // The handlers live in a client-side class, but the method references are only invoked
        // when a packet arrives on the client.
        registrar.playToClient(
                ClientboundPhase2Packet.TYPE,
                ClientboundPhase2Packet.STREAM_CODEC,
                DogClientPayloadHandler::phase2);

        registrar.playToClient(
                ClientboundConfigSyncPacket.TYPE,
                ClientboundConfigSyncPacket.STREAM_CODEC,
                DogClientPayloadHandler::configSync);

        // ---------- client → server ----------

        registrar.playToServer(
                ServerboundDogAttackPacket.TYPE,
                ServerboundDogAttackPacket.STREAM_CODEC,
                (payload, ctx) -> ServerboundDogAttackPacket.handle(payload, ctx));

        registrar.playToServer(
                ServerboundConfigEditPacket.TYPE,
                ServerboundConfigEditPacket.STREAM_CODEC,
                (payload, ctx) -> ServerboundConfigEditPacket.handle(payload, ctx));
    }

    /** Helper: spedisci server→client a un singolo player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload packet) {
        PacketDistributor.sendToPlayer(player, packet);
    }

    /** Helper: spedisci server→client a tutti i player connessi. */
    public static void sendToAll(MinecraftServer server, CustomPacketPayload packet) {
        // This sends one packet per connected player, in player-list order.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            sendToPlayer(p, packet);
        }
    }

    /** Helper: spedisci client→server. */
    public static void sendToServer(CustomPacketPayload packet) {
        // Only meaningful on the client, where a server connection exists.
        PacketDistributor.sendToServer(packet);
    }
}
