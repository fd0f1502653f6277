// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * A dimension: its entities (a plain list), time, weather and rules. Flat world: solid ground below
 * {@link #GROUND_Y}, air and open sky from there up.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    /** Stand-in: the first air block of the flat world. */
    public static final int GROUND_Y = 64;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();

    private final ResourceKey<Level> dimension;
    private final GameRules ownRules = new GameRules();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    @Nullable
    private DamageSources damageSources;

    // Stand-in: the client shows the server level's own entity objects, so while client code runs those entities
    // answer level() with the client level (see ClientLevel.run), and server code run from there sees its own.
    @Nullable
    private static Level mirrored;
    @Nullable
    private static Level viewedAs;

    /** Stand-in: runs {@code work} with {@code server}'s entities seen in {@code client} (both null: the server's view). */
    public static void runAs(@Nullable Level server, @Nullable Level client, Runnable work) {
        Level m = mirrored, v = viewedAs;
        mirrored = server;
        viewedAs = client;
        try {
            work.run();
        } finally {
            mirrored = m;
            viewedAs = v;
        }
    }

    /** Stand-in: the level an entity living in {@code level} sees as its own right now. */
    public static Level seenFrom(Level level) {
        return level == mirrored && viewedAs != null ? viewedAs : level;
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        if (dimension == END) return DimensionType.END;
        if (dimension == NETHER) return DimensionType.NETHER;
        return DimensionType.OVERWORLD;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        MinecraftServer server = getServer();
        return server != null ? server.registryAccess() : RegistryAccess.EMPTY;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    public RandomSource getRandom() {
        return random;
    }

    public GameRules getGameRules() {
        return ownRules;
    }

    // ---- time and weather ----

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return raining && thundering;
    }

    // ---- the flat world ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Always solid stone below GROUND_Y and air from it up, whatever the dimension, unlike the
        // real Level, which reads the loaded chunk.
        return pos.getY() < GROUND_Y ? BlockState.STONE : BlockState.AIR;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        // Returns GROUND_Y for every heightmap type and column, ignoring all three arguments; the
        // real Level reads that chunk's heightmap.
        return GROUND_Y;
    }

    public boolean canSeeSky(BlockPos pos) {
        // The sky counts as visible only by height, so nothing above GROUND_Y ever blocks it,
        // unlike the real check, which reads the world's blocks.
        return pos.getY() >= GROUND_Y;
    }

    // ---- entities ----

    /** Stand-in: where this level's entity queries look (a client level may list the server's). */
    protected Iterable<Entity> entitySource() {
        return entities.values();
    }

    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.put(entity.getId(), entity);
        if (!isClientSide) {
            System.out.println("[spawn] " + typeId(entity) + " #" + entity.getId());
        }
        entity.onAddedToLevel();
        return true;
    }

    protected static String typeId(Entity entity) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return id == null ? entity.getClass().getSimpleName().toLowerCase(Locale.ROOT) : id.toString();
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity e : entitySource()) {
            if (e.getId() == id && !e.isRemoved()) return e;
        }
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> !e.isSpectator());
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitySource()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> !e.isSpectator());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitySource()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitySource()) {
            T t = e.isRemoved() || !e.getBoundingBox().intersects(box) ? null : test.tryCast(e);
            if (t != null && predicate.test(t)) out.add(t);
        }
        return out;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entitySource()) {
            if (e instanceof Player p && !e.isRemoved()) out.add(p);
        }
        return out;
    }

    @Nullable
    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, @Nullable Predicate<Entity> predicate) {
        Player best = null;
        double bestSq = -1.0;
        for (Player p : players()) {
            if (predicate != null && !predicate.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((maxDistance < 0.0 || d < maxDistance * maxDistance) && (bestSq < 0.0 || d < bestSq)) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean creativePlayers) {
        Predicate<Entity> test = creativePlayers ? e -> !e.isSpectator()
                : e -> !e.isSpectator() && !(e instanceof Player p && p.isCreative());
        return getNearestPlayer(x, y, z, maxDistance, test);
    }

    @Nullable
    public Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, false);
    }

    public void broadcastEntityEvent(Entity entity, byte id) {
    }

    // ---- sound ----

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        // Prints a line to standard output instead of playing or sending the sound; the excluded
        // player and the sound source are ignored.
        System.out.printf(Locale.ROOT, "[sound] %s @ %.1f %.1f %.1f %.2f %.2f%n", sound.getLocation(), x, y, z, volume, pitch);
    }

    public void playSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound,
                          SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch);
    }
}
