/*
 * Carries one phase-2 animation stage and a world position from server to client. The stage is a
 * single byte drawn from the constants below, and x, y and z are full doubles. DogNetwork
 * registers TYPE with STREAM_CODEC and routes incoming packets to DogClientPayloadHandler::phase2.
 */
package it.altedor.dog.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Segnale server → client di uno stage delle animazioni di fase 2, con la
 * posizione a cui riferirlo. Il server decide "quando", il client "come".
 */
public record ClientboundPhase2Packet(byte stage, double x, double y, double z)
        implements CustomPacketPayload {

    /**
     * The stage values run consecutively from 0 to 19. The record accepts any byte, so a value
     * outside this set is still encoded and sent unchanged.
     */
    public static final byte STAGE_VORTEX_OPEN = 0;
    public static final byte STAGE_HEAD_IN = 1;
    public static final byte STAGE_BODY_IN = 2;
    public static final byte STAGE_MUSIC_SWAP = 3;
    public static final byte STAGE_CRACK_1 = 4;
    public static final byte STAGE_CRACK_2 = 5;
    public static final byte STAGE_CRACK_3 = 6;
    public static final byte STAGE_UNLEASH = 7;
    public static final byte STAGE_MAELSTROM_RIFT = 8;
    public static final byte STAGE_MAELSTROM_RIFT_BIG = 9;
    public static final byte STAGE_DEATH_BEGIN = 10;
    public static final byte STAGE_DEATH_SEGMENT_BREAK = 11;
    public static final byte STAGE_DEATH_FLASH = 12;
    public static final byte STAGE_DEATH_FUNERAL = 13;
    public static final byte STAGE_EULOGY_START = 14;
    public static final byte STAGE_RITUAL_VANISH = 15;
    public static final byte STAGE_RITUAL_RIP = 16;
    public static final byte STAGE_INTRO_HOLE = 17;
    public static final byte STAGE_INTRO_END = 18;
    public static final byte STAGE_DEPARTED = 19;

    public static final Type<ClientboundPhase2Packet> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dog", "phase2"));

    /**
     * Fields are written as byte, x, y, z, matching the record's constructor parameter order, so
     * each payload is 1 + 3×8 = 25 bytes. Reordering these pairs would break decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundPhase2Packet> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BYTE, ClientboundPhase2Packet::stage,
                    ByteBufCodecs.DOUBLE, ClientboundPhase2Packet::x,
                    ByteBufCodecs.DOUBLE, ClientboundPhase2Packet::y,
                    ByteBufCodecs.DOUBLE, ClientboundPhase2Packet::z,
                    ClientboundPhase2Packet::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
