/*
 * Keeps a per-dimension set of server-side ritual entities, filled and emptied by level join and
 * leave events, and combines it with the live-head check kept by the forced-tick handler. Lookups
 * go by the level's dimension key, so any level object of the same dimension gives the same
 * answer.
 */
package it.altedor.dog.event;

import it.altedor.dog.entity.CosmicWormRitualEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * Whether a dimension already has a summon in progress: either a live Devourer
 * head ({@link DogForcedTickHandler#hasLiveHead}) or a running
 * {@link CosmicWormRitualEntity}.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME)
public final class DogSummonGuard {

    /** Server-side rituals per dimension, tracked by identity. */
    private static final Map<ResourceKey<Level>, Set<CosmicWormRitualEntity>> RITUALS = new HashMap<>();

    private DogSummonGuard() {}

    /**
     * True when either check holds; the head check runs first, so the ritual set is scanned only
     * when no live head exists.
     */
    public static boolean summonInProgress(Level level) {
        return DogForcedTickHandler.hasLiveHead(level.dimension())
                || ritualRunning(level);
    }

    private static boolean ritualRunning(Level level) {
        Set<CosmicWormRitualEntity> rituals = RITUALS.get(level.dimension());
        if (rituals == null) return false;
        for (CosmicWormRitualEntity ritual : rituals) {
            // A removed ritual still in the set is skipped, so a stale entry does not count as
            // running.
            if (!ritual.isRemoved()) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide) return;
        if (!(event.getEntity() instanceof CosmicWormRitualEntity ritual)) return;
        RITUALS.computeIfAbsent(event.getLevel().dimension(), ignored -> Collections.newSetFromMap(new IdentityHashMap<>()))
                .add(ritual);
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide) return;
        if (!(event.getEntity() instanceof CosmicWormRitualEntity ritual)) return;
        Set<CosmicWormRitualEntity> rituals = RITUALS.get(event.getLevel().dimension());
        if (rituals == null) return;
        rituals.remove(ritual);
        // Empty sets are dropped, so the map holds only dimensions with tracked rituals;
        // ritualRunning treats a missing set as none running.
        if (rituals.isEmpty()) RITUALS.remove(event.getLevel().dimension());
    }
}
