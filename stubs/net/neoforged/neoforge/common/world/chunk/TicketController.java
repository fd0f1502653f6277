// Stand-in for NeoForge 21.1 (not the real class): only the members this mod calls.
package net.neoforged.neoforge.common.world.chunk;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Forces chunks for an owner. The stand-in world has no chunk loading, so this records the tickets:
 * per level, per owner, the forced chunks with their ticking flag.
 */
public class TicketController {
    private final ResourceLocation id;
    private boolean registered;
    /** level -> ticking flag -> owner -> chunks */
    private final Map<ResourceKey<Level>, Map<Boolean, Map<UUID, LongSet>>> tickets = new LinkedHashMap<>();

    public TicketController(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation id() { return id; }

    void markRegistered() { registered = true; }

    /** Prints a {@code [tickets]} line when an entity's first ticket is added and when its last one is released. */
    public boolean forceChunk(ServerLevel level, Entity owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        boolean held = holds(level, owner.getUUID());
        boolean changed = forceChunk(level, owner.getUUID(), chunkX, chunkZ, add, ticking);
        if (held != holds(level, owner.getUUID())) {
            System.out.println("[tickets] " + id + (held ? " released the last chunk of " : " forces chunks for ")
                    + BuiltInRegistries.ENTITY_TYPE.getKey(owner.getType()) + " #" + owner.getId());
        }
        return changed;
    }

    private synchronized boolean holds(ServerLevel level, UUID owner) {
        for (Map<UUID, LongSet> byOwner : tickets.getOrDefault(level.dimension(), Map.of()).values()) {
            if (byOwner.containsKey(owner)) return true;
        }
        return false;
    }

    /** True if the tickets changed. Throws if the controller was never registered (as the game does). */
    public synchronized boolean forceChunk(ServerLevel level, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        if (!registered) throw new IllegalArgumentException("Controller " + id + " has not been registered!");
        Map<UUID, LongSet> byOwner = tickets.computeIfAbsent(level.dimension(), k -> new HashMap<>())
                .computeIfAbsent(ticking, k -> new LinkedHashMap<>());
        long chunk = ChunkPos.asLong(chunkX, chunkZ);
        if (add) {
            if (!byOwner.computeIfAbsent(owner, k -> new LongLinkedOpenHashSet()).add(chunk)) return false;
            if (ticking) level.updateForcedTicking(chunk, true);
            return true;
        }
        LongSet chunks = byOwner.get(owner);
        if (chunks == null || !chunks.remove(chunk)) return false;
        if (chunks.isEmpty()) byOwner.remove(owner);
        if (ticking) level.updateForcedTicking(chunk, false);
        return true;
    }

    /** Stand-in: every chunk this controller forces in the level (packed ChunkPos longs), ticking or not. */
    public synchronized LongSet getForcedChunks(ServerLevel level, boolean ticking) {
        LongSet out = new LongLinkedOpenHashSet();
        Map<UUID, LongSet> byOwner = tickets.getOrDefault(level.dimension(), Map.of()).getOrDefault(ticking, Map.of());
        byOwner.values().forEach(out::addAll);
        return out;
    }
}
