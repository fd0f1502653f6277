package it.altedor.dog.client;

import it.altedor.dog.Dog;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.segment.DevourerSegmentEntity;
import it.altedor.dog.network.DogNetwork;
import it.altedor.dog.network.ServerboundDogAttackPacket;

import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * Forwards a melee hit on the Devourer's head or a body segment to the server.
 * Non-boss targets are left to vanilla's normal attack flow.
 */
@EventBusSubscriber(modid = Dog.MODID, bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class DogAttackRelay {

    private DogAttackRelay() {}

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // Only the logical client has anything to forward.
        if (!event.getEntity().level().isClientSide) return;
        Entity target = event.getTarget();
        if (target instanceof DevourerHeadEntity || target instanceof DevourerSegmentEntity) {
            // Only the entity id is sent, and the server looks the target up itself. The event is
            // not canceled, so the normal attack also goes ahead.
            DogNetwork.sendToServer(new ServerboundDogAttackPacket(target.getId()));
        }
    }
}
