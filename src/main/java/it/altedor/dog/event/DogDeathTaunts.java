/*
 * On each death, continues only when the dead entity is a server-side player and the source
 * carries one of the three Devourer damage types. It then picks a random key from the death taunt
 * category and sends it to that player alone in a boss quote packet.
 */
package it.altedor.dog.event;

import it.altedor.dog.network.ClientboundBossQuotePacket;
import it.altedor.dog.network.DogNetwork;
import it.altedor.dog.registry.ModDamageTypes;
import it.altedor.dog.taunt.TauntLibrary;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Sends a death taunt to a player killed by one of the Devourer's attacks.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME)
public final class DogDeathTaunts {

    private DogDeathTaunts() {}

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer dead)) return;

        DamageSource src = event.getSource();
        if (!killedByDevourer(src)) return;

        // The key is drawn with the dead player's own random source, so separate deaths can draw
        // different taunts.
        String key = TauntLibrary.pick(TauntLibrary.Category.DEATH, dead.getRandom());
        DogNetwork.sendToPlayer(dead, new ClientboundBossQuotePacket(ClientboundBossQuotePacket.MODE_DEATH_TAUNT, key));
    }

    /**
     * A source matches if it has any one of the three types; nothing else about the source is
     * checked.
     */
    private static boolean killedByDevourer(DamageSource src) {
        return src.is(ModDamageTypes.DEVOUR)
                || src.is(ModDamageTypes.LASER)
                || src.is(ModDamageTypes.FIREBALL);
    }
}
