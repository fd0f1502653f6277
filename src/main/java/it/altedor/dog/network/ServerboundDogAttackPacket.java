package it.altedor.dog.network;

import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.segment.DevourerSegmentEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Payload client → server: il player attacca la testa o un segmento del boss.
 * Il server rivalida il bersaglio (tipo, esistenza, distanza) e poi esegue
 * l'attacco come player.
 */
public record ServerboundDogAttackPacket(int targetId) implements CustomPacketPayload {

    /** Distanza massima fra player e bersaglio, in blocchi. */
    private static final double MAX_RANGE = 24.0;

    /**
     * The channel id dog:dog_attack must match on both sides.
     */
    public static final Type<ServerboundDogAttackPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dog", "dog_attack"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundDogAttackPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ServerboundDogAttackPacket::targetId,
                    ServerboundDogAttackPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerboundDogAttackPacket pkt, IPayloadContext ctx) {
        // The entity lookup and attack run on the main server thread.
        ctx.enqueueWork(() -> {
            Player raw = ctx.player();
            // Anything that is not a ServerPlayer is ignored, as are spectators and dead players
            // on the next line.
            if (!(raw instanceof ServerPlayer player)) return;
            if (player.isSpectator() || !player.isAlive()) return;

            // An unknown id returns null, which fails the type check below.
            Entity target = player.serverLevel().getEntity(pkt.targetId());
            // Solo parti del boss: testa o segmenti.
            if (!(target instanceof DevourerHeadEntity)
                    && !(target instanceof DevourerSegmentEntity)) {
                return;
            }
            if (target.isRemoved()) return;
            // Squared distances avoid a square root: the limit 24 blocks becomes 576.
            if (player.distanceToSqr(target) > MAX_RANGE * MAX_RANGE) return;

            // The player's own attack is used, so normal damage, cooldown and attribution rules
            // apply, and DogHitTracker sees a player-caused hit.
            player.attack(target);
        });
    }
}
