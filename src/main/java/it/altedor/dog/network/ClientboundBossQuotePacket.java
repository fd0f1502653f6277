package it.altedor.dog.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Trigger per le linee del boss: una modalita' e la chiave di traduzione
 * della linea da mostrare sul client.
 */
public record ClientboundBossQuotePacket(byte mode, String translationKey)
        implements CustomPacketPayload {

    /** Tipo di linea da mostrare sul client. */
    public static final byte MODE_SUMMON = 0;
    /**
     * These values go on the wire as a byte. Client and server must use the same numbering.
     */
    public static final byte MODE_TAUNT = 1;
    public static final byte MODE_IMPACT_TAUNT = 2;
    public static final byte MODE_DEATH_TAUNT = 3;
    public static final byte MODE_TITLE_CARD = 4;

    /**
     * The id dog:boss_quote identifies the channel. It must be the same on client and server.
     */
    public static final Type<ClientboundBossQuotePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dog", "boss_quote"));

    /**
     * The decoder reads at most 256 characters for the key. A longer key fails to decode on the
     * receiving side.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundBossQuotePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BYTE, ClientboundBossQuotePacket::mode,
                    ByteBufCodecs.stringUtf8(256), ClientboundBossQuotePacket::translationKey,
                    ClientboundBossQuotePacket::new);

    /**
     * Defaults to MODE_SUMMON, with an empty translation key.
     */
    public ClientboundBossQuotePacket() {
        this(MODE_SUMMON, "");
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
