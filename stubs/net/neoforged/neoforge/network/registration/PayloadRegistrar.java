// Stand-in for NeoForge 21.1 (not the real class): only the members this mod calls.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Records each payload type with its codec, handler and direction, for PacketDistributor. */
public class PayloadRegistrar {
    public enum Flow { CLIENTBOUND, SERVERBOUND }

    /** Stand-in: one registered payload. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, String version, Flow flow,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<ResourceLocation, Registration<?>> REGISTERED = new ConcurrentHashMap<>();

    /**
     * The version is copied into each registration but never compared; NeoForge uses it when the
     * two sides negotiate a connection.
     */
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, version, Flow.CLIENTBOUND, codec, handler));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, version, Flow.SERVERBOUND, codec, handler));
    }

    private PayloadRegistrar add(Registration<?> registration) {
        if (REGISTERED.putIfAbsent(registration.type().id(), registration) != null) {
            throw new IllegalStateException("Payload " + registration.type().id() + " is already registered");
        }
        return this;
    }

    /** Stand-in: the registration for a payload id. */
    public static Optional<Registration<?>> registration(ResourceLocation id) {
        return Optional.ofNullable(REGISTERED.get(id));
    }
}
