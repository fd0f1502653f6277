// Stand-in for NeoForge 21.1 (not the real class): only the members this mod calls.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Each payload is encoded with its registered StreamCodec into a fresh buffer, decoded again, and the
 * decoded copy is handed to the receiving side's handler. Clientbound payloads reach the handler only
 * for the player the in-process client plays; others are encoded and dropped (nobody is connected).
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliverToClient(player, payload);
        for (CustomPacketPayload p : payloads) deliverToClient(player, p);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliverToServer(payload);
        for (CustomPacketPayload p : payloads) deliverToServer(p);
    }

    private static void deliverToClient(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = find(payload, PayloadRegistrar.Flow.CLIENTBOUND);
        CustomPacketPayload received = roundTrip(registration, payload, player.level().registryAccess());
        print(received, "-> " + player.getGameProfile().getName());
        // On a dedicated-server dist, a clientbound payload is only encoded, decoded and printed,
        // and no handler runs; NeoForge sends it over the player's connection to their client
        // instead.
        if (!FMLEnvironment.dist.isClient()) return;
        Player local = Minecraft.getInstance().player;
        if (local == null || !local.getUUID().equals(player.getUUID())) return;
        Level.runAs(player.serverLevel(), local.level(), () -> handle(registration, received, new Context(local, PayloadRegistrar.Flow.CLIENTBOUND)));
    }

    private static void deliverToServer(CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = find(payload, PayloadRegistrar.Flow.SERVERBOUND);
        Player local = Minecraft.getInstance().player;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (local == null || server == null) throw new IllegalStateException("Cannot send serverbound payloads while not connected");
        UUID id = local.getUUID();
        ServerPlayer sender = server.getPlayerList().getPlayer(id);
        if (sender == null) throw new IllegalStateException("The client's player " + id + " is not on the server");
        CustomPacketPayload received = roundTrip(registration, payload, sender.level().registryAccess());
        print(received, "<- " + sender.getGameProfile().getName());
        Level.runAs(null, null, () -> handle(registration, received, new Context(sender, PayloadRegistrar.Flow.SERVERBOUND)));
    }

    /** One {@code [packet]} line per payload sent, as decoded on the receiving side (long ones cut at 200 characters). */
    private static void print(CustomPacketPayload payload, String direction) {
        String text = payload.toString();
        if (text.length() > 200) text = text.substring(0, 200) + "...";
        System.out.println("[packet] " + payload.type().id() + " " + direction + " " + text);
    }

    private static PayloadRegistrar.Registration<?> find(CustomPacketPayload payload, PayloadRegistrar.Flow flow) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.registration(payload.type().id())
                .orElseThrow(() -> new IllegalStateException("Unregistered payload " + payload.type().id()));
        if (registration.flow() != flow) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is registered " + registration.flow() + ", sent " + flow);
        }
        return registration;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(PayloadRegistrar.Registration<T> registration,
                                                               CustomPacketPayload payload, RegistryAccess access) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        try {
            registration.codec().encode(buf, (T) payload);
            T decoded = registration.codec().decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            }
            return decoded;
        } finally {
            buf.release();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(PayloadRegistrar.Registration<T> registration,
                                                               CustomPacketPayload payload, IPayloadContext context) {
        registration.handler().handle((T) payload, context);
    }

    private record Context(Player player, PayloadRegistrar.Flow flow) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // The future is already complete when it is returned, so any work chained onto it also
            // runs at once; NeoForge completes it only after the main thread has run the task.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
