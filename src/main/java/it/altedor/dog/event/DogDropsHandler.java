/*
 * Acts on a living entity's drops event only for a Devourer head on a server level that has a
 * server attached, and changes each item in the event's drop list in place.
 */
package it.altedor.dog.event;

import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.world.DevourerWorldData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Marks every item dropped by the Devourer as glowing and never despawning, and
 * records the kill in {@link DevourerWorldData}.
 *
 * @see DevourerWorldData
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME)
public final class DogDropsHandler {

    private DogDropsHandler() {}

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof DevourerHeadEntity head)) return;
        if (!(head.level() instanceof ServerLevel level)) return;
        // The world data is reached through the server, so with no server neither the items nor
        // the kill record are touched.
        if (level.getServer() == null) return;

        for (ItemEntity item : event.getDrops()) {
            item.setGlowingTag(true);
            item.setUnlimitedLifetime();
        }

        // The kill is recorded once per drops event, after the loop, even when the drop list is
        // empty.
        DevourerWorldData.get(level.getServer()).recordDevourerSlain();
    }
}
