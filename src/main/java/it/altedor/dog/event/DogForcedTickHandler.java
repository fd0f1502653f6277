package it.altedor.dog.event;

import it.altedor.dog.entity.boss.DevourerHeadEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Keeps Devourer heads ticking: after each level tick, every tracked head that
 * has not been ticked during this game tick and is not a passenger is ticked by
 * hand.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME)
public final class DogForcedTickHandler {

    private DogForcedTickHandler() {}

    /** Server-side heads per dimension, tracked by identity. */
    private static final Map<ResourceKey<Level>, Set<DevourerHeadEntity>> HEADS = new HashMap<>();

    /** Whether the dimension holds a head that is neither removed nor dead. */
    public static boolean hasLiveHead(ResourceKey<Level> dimension) {
        // Removed heads stay in the set until the next level tick or their leave event, so removed
        // and dead heads are filtered here.
        Set<DevourerHeadEntity> heads = HEADS.get(dimension);
        if (heads == null) return false;
        for (DevourerHeadEntity head : heads) {
            if (!head.isRemoved() && head.isAlive()) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide) return;
        if (!(event.getEntity() instanceof DevourerHeadEntity head)) return;
        // An identity set keeps two heads apart even if entity equality would merge them. Only
        // server-side heads are tracked.
        HEADS.computeIfAbsent(event.getLevel().dimension(), k -> Collections.newSetFromMap(new IdentityHashMap<>()))
             .add(head);
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide) return;
        if (!(event.getEntity() instanceof DevourerHeadEntity head)) return;
        Set<DevourerHeadEntity> heads = HEADS.get(event.getLevel().dimension());
        if (heads == null) return;
        heads.remove(head);
        // Empty sets are dropped so the map holds no dimensions without heads.
        if (heads.isEmpty()) HEADS.remove(event.getLevel().dimension());
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Only server levels are ticked by hand.
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        Set<DevourerHeadEntity> heads = HEADS.get(level.dimension());
        if (heads == null || heads.isEmpty()) return;

        // Compared with each head's last server tick, so a head the level already ticked is not
        // ticked twice.
        long gameTime = level.getGameTime();
        // A copy is walked, because a head removed during its tick leaves the set through
        // onLeave, which would throw ConcurrentModificationException in a loop over the set.
        Iterator<DevourerHeadEntity> iterator = new ArrayList<>(heads).iterator();
        while (iterator.hasNext()) {
            DevourerHeadEntity head = iterator.next();
            if (head.isRemoved()) {
                heads.remove(head);
                continue;
            }
            if (head.lastServerTickGameTime() == gameTime) {
                // Already ticked during this game tick.
                continue;
            }
            // Passengers are ticked by their vehicle.
            if (!head.isPassenger()) {
                level.tickNonPassenger(head);
            }
        }
    }
}
