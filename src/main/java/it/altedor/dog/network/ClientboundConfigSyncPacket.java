package it.altedor.dog.network;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: snapshot completo della common-config, come mappa dal path
 * dotted del campo al suo valore.
 */
public record ClientboundConfigSyncPacket(Map<String, Object> values) implements CustomPacketPayload {

    /**
     * The channel id dog:config_sync must match on both sides.
     */
    public static final Type<ClientboundConfigSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dog", "config_sync"));

    /**
     * Wire order: the entry count, then each path followed by its value in ConfigWire's tagged
     * form. Values are read back in ConfigWire's dynamic types (enums as their name).
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundConfigSyncPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        buf.writeVarInt(packet.values().size());
                        for (Map.Entry<String, Object> e : packet.values().entrySet()) {
                            buf.writeUtf(e.getKey());
                            ConfigWire.write(buf, e.getValue());
                        }
                    },
                    buf -> {
                        int n = buf.readVarInt();
                        // LinkedHashMap keeps the sender's order.
                        Map<String, Object> values = new LinkedHashMap<>();
                        for (int i = 0; i < n; i++) {
                            String path = buf.readUtf(256);
                            values.put(path, ConfigWire.read(buf));
                        }
                        return new ClientboundConfigSyncPacket(values);
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
