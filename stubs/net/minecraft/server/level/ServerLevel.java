// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    @Nullable
    private final EndDragonFight dragonFight;
    private final Map<String, Integer> particlesThisTick = new LinkedHashMap<>();
    private int clearWeatherTime;
    /** Chunks forced ticking by ticket controllers: packed ChunkPos -> ticket count. */
    private final Map<Long, Integer> forcedTicking = new HashMap<>();
    private int weatherTime;

    /** Stand-in constructor: the server makes one per dimension. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        String folder = dimension == Level.OVERWORLD ? "" : dimension == Level.END ? "DIM1/" : dimension == Level.NETHER ? "DIM-1/"
                : "dimensions/" + dimension.location().getNamespace() + "/" + dimension.location().getPath() + "/";
        this.dataStorage = new DimensionDataStorage(server.getWorldPath().resolve(folder + "data"), server.registryAccess());
        this.dragonFight = dimension == Level.END ? new EndDragonFight() : null;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Nullable
    public EndDragonFight getDragonFight() {
        return dragonFight;
    }

    // ---- ticking ----

    public void tick() {
        tick(() -> true);
    }

    public void tick(BooleanSupplier hasTime) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTime, this));
        tickWeather();
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
            dayTime++;
        }
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved() && !entity.isPassenger() && isEntityTicking(entity)) {
                tickNonPassenger(entity);
            }
        }
        dropRemoved();
        flushParticles();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTime, this));
        dropRemoved();
    }

    /**
     * Stand-in for the entity-ticking chunks: an entity ticks when its chunk is within the simulation distance of a
     * player of this level, or forced ticking by a ticket controller. Players always tick.
     */
    public boolean isEntityTicking(Entity entity) {
        if (entity instanceof Player) return true;
        int cx = entity.blockPosition().getX() >> 4, cz = entity.blockPosition().getZ() >> 4;
        if (forcedTicking.containsKey(ChunkPos.asLong(cx, cz))) return true;
        int range = server.getPlayerList().getSimulationDistance();
        for (Player p : players()) {
            int px = p.blockPosition().getX() >> 4, pz = p.blockPosition().getZ() >> 4;
            if (Math.max(Math.abs(px - cx), Math.abs(pz - cz)) <= range) return true;
        }
        return false;
    }

    /** Stand-in: a ticket controller added or released a ticking ticket on a chunk (packed ChunkPos). */
    public void updateForcedTicking(long chunk, boolean add) {
        if (forcedTicking.merge(chunk, add ? 1 : -1, Integer::sum) <= 0) forcedTicking.remove(chunk);
    }

    public void tickNonPassenger(Entity entity) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        if (entity instanceof Player player) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            entity.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        } else {
            entity.tick();
        }
    }

    /** Drops removed entities from the list, posting EntityLeaveLevelEvent for each. */
    private void dropRemoved() {
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (entity.isRemoved()) {
                entities.remove(entity.getId());
                players().forEach(entity::stopSeenByPlayer);
                // A removed player (dead) stops seeing every entity, as the chunk map untracks him.
                if (entity instanceof ServerPlayer player) for (Entity e : entities.values()) e.stopSeenByPlayer(player);
                NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
                entity.onRemovedFromLevel();
                if (!(entity instanceof Player)) {
                    Entity.RemovalReason reason = entity.getRemovalReason();
                    System.out.println("[remove] " + typeId(entity) + " #" + entity.getId()
                            + (reason != null ? " (" + reason.name().toLowerCase(Locale.ROOT) + ")" : ""));
                }
            }
        }
    }

    private void tickWeather() {
        if (!getGameRules().getBoolean(GameRules.RULE_WEATHER_CYCLE)) return;
        // Unlike vanilla's cycle, this only counts timers down. It never starts rain or thunder by
        // itself, and only rain that was given a weather time ends, which clears thunder with it.
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
        } else if (weatherTime > 0 && --weatherTime == 0 && raining) {
            setWeatherParameters(0, 0, false, false);
        }
    }

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        boolean added = super.addFreshEntity(entity);
        // Stand-in tracking: every player in the level sees every entity in it.
        if (added) players().forEach(entity::startSeenByPlayer);
        if (added && dragonFight != null && entity instanceof EnderDragon dragon) {
            dragonFight.updateDragon(dragon);
        }
        return added;
    }

    /** A player entering this level (login, respawn or dimension change). */
    public void addNewPlayer(ServerPlayer player) {
        player.setLevel(this);
        if (!NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(player, this)).isCanceled()) {
            entities.put(player.getId(), player);
            player.onAddedToLevel();
            for (Entity e : new ArrayList<>(entities.values())) if (e != player) e.startSeenByPlayer(player);
        }
    }

    /** A player leaving this level at once (logout or dimension change). */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        if (entities.remove(player.getId()) != null) {
            for (Entity e : entities.values()) e.stopSeenByPlayer(player);
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(player, this));
            player.onRemovedFromLevel();
        }
    }

    @Nullable
    public Entity getEntity(UUID id) {
        for (Entity e : entities.values()) {
            if (!e.isRemoved() && e.getUUID().equals(id)) return e;
        }
        return null;
    }

    public LevelEntityGetter<Entity> getEntities() {
        return new LevelEntityGetter<>() {
            @Override
            public Entity get(int id) {
                return getEntity(id);
            }

            @Override
            public Entity get(UUID id) {
                return getEntity(id);
            }

            @Override
            public Iterable<Entity> getAll() {
                return getAllEntities();
            }
        };
    }

    /** Every entity of the type test's type that passes the predicate, anywhere in the level. */
    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            T t = e.isRemoved() ? null : test.tryCast(e);
            if (t != null && predicate.test(t)) out.add(t);
        }
        return out;
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    @Override
    public List<ServerPlayer> players() {
        // A new list is built on each call, so changing it has no effect on the level, unlike
        // vanilla, which returns its own player list.
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        }
        return out;
    }

    /** Entity events reach the entity's client-side handler (client and server share entities here). */
    @Override
    public void broadcastEntityEvent(Entity entity, byte id) {
        entity.handleEntityEvent(id);
    }

    // ---- time, weather, particles ----

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        String before = weatherName();
        this.clearWeatherTime = clearTime;
        this.weatherTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
        String after = weatherName();
        if (!before.equals(after)) {
            System.out.println("[weather] " + dimension().location() + " " + after);
        }
    }

    private String weatherName() {
        return isThundering() ? "thunder" : isRaining() ? "rain" : "clear";
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(particle.getType());
        particlesThisTick.merge(String.valueOf(id), Math.max(count, 1), Integer::sum);
        // Every player in the level is counted, while vanilla counts only those the packet reached
        // within its send range. A count of 0, which vanilla treats as a single directed particle,
        // is tallied as 1 here.
        return players().size();
    }

    /** One line per particle type per tick: {@code [particles] id xN}. */
    private void flushParticles() {
        particlesThisTick.forEach((id, n) -> System.out.println("[particles] " + id + " x" + n));
        particlesThisTick.clear();
    }
}
