package it.altedor.dog.event;

import it.altedor.dog.DogConfig;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.boss.DevourerPhase;
import it.altedor.dog.network.ClientboundPhase2Packet;
import it.altedor.dog.network.DogNetwork;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Despawn mechanics that live outside the entity: the death countdown
 * ({@link DogConfig.DespawnMode#DEATH_COUNTDOWN}), announced to the players near
 * the fight, and resending the vortex position to players who respawn while the
 * Devourer is departing.
 *
 * @see DevourerHeadEntity#spendDeath()
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME)
public final class DogDespawnHandler {

    private DogDespawnHandler() {}

    /** A player death near an ongoing fight spends one of the countdown's deaths. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only the death-countdown despawn mode counts deaths.
        if (DogConfig.COMMON.despawnMode() != DogConfig.DespawnMode.DEATH_COUNTDOWN) return;

        // The first matching head in entity iteration order is used. A death counts against at
        // most one fight.
        DevourerHeadEntity head = findFight(player);
        if (head == null) return;

        int left = head.spendDeath();
        // A negative result is neither announced nor sent anywhere.
        if (left < 0) return;

        announce(player, head, left);
    }

    /**
     * Tells a respawning player where the vortex of a departing Devourer is.
     */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        // Scans every entity in the player's level. The first live, departing head wins, and at
        // most one packet is sent.
        for (Entity entity : level.getEntities().getAll()) {
            if (!(entity instanceof DevourerHeadEntity head) || !head.isAlive() || !head.isDeparting()) {
                continue;
            }
            Vec3 vortex = head.getVortexPos();
            DogNetwork.sendToPlayer(player,
                    new ClientboundPhase2Packet(ClientboundPhase2Packet.STAGE_VORTEX_OPEN, vortex.x, vortex.y, vortex.z));
            return;
        }
    }

    /** A live, non-departing Devourer within the despawn radius of the player, if any. */
    @Nullable
    private static DevourerHeadEntity findFight(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return null;

        // Distances are compared squared. Example: a radius of 64 is tested against 4096.
        double radius = DogConfig.COMMON.despawnRadius.get();
        for (Entity entity : level.getEntities().getAll()) {
            if (!(entity instanceof DevourerHeadEntity head) || !head.isAlive()) continue;
            if (head.isDeparting()) continue;
            // Deaths during the DEVOUR phase do not spend the countdown.
            if (head.getPhase() == DevourerPhase.DEVOUR) continue;
            // Strict less-than: a player exactly at the radius is not in the fight.
            if (head.distanceToSqr(player) < radius * radius) return head;
        }
        return null;
    }

    /**
     * Every player within the despawn radius of the head is told how many deaths
     * are left.
     */
    private static void announce(ServerPlayer died, DevourerHeadEntity head, int left) {
        // At zero, the "spent" message is sent without the player's name. Otherwise it names the
        // player and the deaths left.
        Component message = left == 0
                ? Component.translatable("dog.despawn.countdown.spent").withStyle(ChatFormatting.DARK_PURPLE)
                : Component.translatable("dog.despawn.countdown.remaining",
                                died.getDisplayName(), left)
                        .withStyle(ChatFormatting.LIGHT_PURPLE);

        double radius = DogConfig.COMMON.despawnRadius.get();
        // The head was found in the dead player's server level, so the cast holds.
        for (ServerPlayer other : ((ServerLevel) head.level()).players()) {
            if (other.distanceToSqr(head) < radius * radius) {
                other.sendSystemMessage(message);
            }
        }
        // The player who died always gets the message, even when out of range.
        if (died.distanceToSqr(head) >= radius * radius) {
            // This test is the exact complement of the loop's check, so the dead player never gets
            // the message twice.
            died.sendSystemMessage(message);
        }
    }
}
