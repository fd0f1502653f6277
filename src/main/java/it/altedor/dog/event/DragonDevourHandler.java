package it.altedor.dog.event;

import it.altedor.dog.DogConfig;
import it.altedor.dog.entity.DraconicSoulFragmentEntity;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.registry.ModEntities;
import it.altedor.dog.world.DevourerWorldData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Dragons killed in The End get eaten by the Devourer.
 *
 * The Ender Dragon is watched after its death until it dissolves near the exit portal (or a timeout
 * passes); modded dragons trigger right on death. On the first dragon kill of the world the devour
 * cutscene plays, and when enabled a delayed reward is rolled from a loot table and dropped as soul
 * fragments above the exit portal.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME)
public final class DragonDevourHandler {

    /** How high above the prey the Devourer head spawns for the cutscene. */
    private static final double DEVOUR_RIFT_HEIGHT = 80.0;
    /** How far along x from the prey the Devourer head spawns for the cutscene. */
    private static final double DEVOUR_RIFT_OFFSET_X = 18.0;
    /** How far above the ground the cutscene centre sits when played at a position. */
    private static final double DEVOUR_EAT_HEIGHT = 6.0;
    /**
     * Horizontal radius around the exit-portal fountain within which a dead dragon counts as dissolving.
     */
    private static final double FOUNTAIN_DISSOLVE_RADIUS = 16.0;

    /** Trigger the cameo for a watched dragon after this many ticks even if it is not dissolving. */
    private static final int TRIGGER_TIMEOUT_TICKS = 140;
    /** Wait this long after the cameo before dropping the reward. */
    private static final int DEVOUR_SYNC_TICKS = 200;

    /**
     * Both lists are static and held only in memory. They are shared by every level, and an entry
     * leaves once it has been processed or when the server stops.
     */
    private static final List<Watch> WATCHING = new ArrayList<>();
    private static final List<PendingDrop> PENDING = new ArrayList<>();

    /**
     * The configured dragon death sounds and the music are stopped again every SILENCE_INTERVAL ticks for
     * SILENCE_TICKS ticks, for players within SILENCE_RANGE blocks (horizontally) of the exit portal.
     */
    private static final int SILENCE_TICKS = 120;
    private static final int SILENCE_INTERVAL = 4;
    private static final double SILENCE_RANGE = 192.0;
    /**
     * This list runs parallel to SILENCE_LEVELS: index i pairs a level with its remaining ticks,
     * so both must be added to and removed from together. The int[] is a mutable counter box.
     */
    private static final List<int[]> SILENCE_TIMERS = new ArrayList<>();
    private static final List<ServerLevel> SILENCE_LEVELS = new ArrayList<>();

    private static void beginSilencing(ServerLevel level) {
        SILENCE_LEVELS.add(level);
        SILENCE_TIMERS.add(new int[]{SILENCE_TICKS});
        // The first stop goes out at once, before the first silencing tick.
        stopDeathSounds(level);
    }

    private static void stopDeathSounds(ServerLevel level) {
        List<ClientboundStopSoundPacket> packets = new ArrayList<>();
        for (String id : DogConfig.COMMON.dragonDeathSilencedSounds.get()) {
            // Ids that fail to parse are skipped without notice.
            ResourceLocation loc = ResourceLocation.tryParse(id);
            if (loc != null) {
                packets.add(new ClientboundStopSoundPacket(loc, null));
            }
        }
        // A null sound id with the MUSIC source stops all music on that channel.
        packets.add(new ClientboundStopSoundPacket(null, SoundSource.MUSIC));
        for (ServerPlayer player : level.players()) {
            // The player's own Y is used, so only horizontal distance to the exit-portal column
            // counts (192² = 36864).
            if (player.distanceToSqr(0.5, player.getY(), 0.5) < SILENCE_RANGE * SILENCE_RANGE) {
                packets.forEach(p -> player.connection.send(p));
            }
        }
    }

    private static void tickSilencing(ServerLevel level) {
        // Iterating backwards lets index i be removed without shifting the entries still to visit.
        for (int i = SILENCE_TIMERS.size() - 1; i >= 0; i--) {
            if (SILENCE_LEVELS.get(i) != level) {
                continue;
            }
            int[] timer = SILENCE_TIMERS.get(i);
            // Starting at 120, this fires at 120, 116, … 4, which is 30 times. Together with the
            // call in beginSilencing, that makes 31 stops over 120 ticks.
            if (timer[0] % SILENCE_INTERVAL == 0) {
                stopDeathSounds(level);
            }
            if (--timer[0] <= 0) {
                SILENCE_TIMERS.remove(i);
                SILENCE_LEVELS.remove(i);
            }
        }
    }

    private DragonDevourHandler() {}

    private static final class Watch {
        final UUID dragonId;
        final Vec3 deathPos;
        int ticks = 0;

        Watch(UUID dragonId, Vec3 deathPos) {
            this.dragonId = dragonId;
            this.deathPos = deathPos;
        }
    }

    private static final class PendingDrop {
        final ServerLevel level;
        int ticksLeft;

        PendingDrop(ServerLevel level, int ticksLeft) {
            this.level = level;
            this.ticksLeft = ticksLeft;
        }
    }

    /**
     * Whether this entity is a dragon we should eat. The Ender Dragon always is; modded dragons are
     * recognized by an explicit list or, when enabled, by an id containing "dragon" plus at least
     * 100 max health.
     */
    private static boolean isDragonLike(LivingEntity e) {
        if (e instanceof EnderDragon) {
            return true;
        }
        // No registry key means the type cannot be matched by id, so it is not a dragon.
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        if (key == null) {
            return false;
        }
        String id = key.toString();
        if (DogConfig.COMMON.extraDragonEntityTypes.get().contains(id)) {
            return true;
        }
        // The id check is case-insensitive. For example, "modx:fire_dragon" with 150 max health
        // counts when auto-detect is on.
        return DogConfig.COMMON.autoDetectModdedDragons.get()
                && id.toLowerCase(Locale.ROOT).contains("dragon")
                && e.getMaxHealth() >= 100.0F;
    }

    @SubscribeEvent
    public static void onModdedDragonDeath(LivingDeathEvent event) {
        // Ender Dragons are handled by onDragonDeath below; modded dragons trigger the cameo right away.
        LivingEntity entity = event.getEntity();
        // Both death handlers see every death. Ender Dragons are excluded here so they are only
        // watched, never triggered twice.
        if (entity.level().isClientSide || entity instanceof EnderDragon
                || entity.level().dimension() != Level.END || !isDragonLike(entity)) {
            return;
        }
        triggerCameo((ServerLevel) entity.level(), entity);
    }

    @SubscribeEvent
    public static void onDragonDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof EnderDragon dragon) || dragon.level().isClientSide) {
            return;
        }
        if (dragon.level().dimension() != Level.END) {
            // Stray dragons elsewhere are not the Devourer's business.
            return;
        }
        EndDragonFight fight = ((ServerLevel) dragon.level()).getDragonFight();
        // Only the fight's own dragon is watched. With no fight or no tracked UUID, any Ender
        // Dragon in The End counts.
        if (fight != null && fight.getDragonUUID() != null && !fight.getDragonUUID().equals(dragon.getUUID())) {
            return;
        }

        // Mute the dying dragon and keep its death sounds stopped while it is watched.
        dragon.setSilent(true);
        beginSilencing((ServerLevel) dragon.level());
        WATCHING.add(new Watch(dragon.getUUID(), dragon.position()));
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (level.dimension() == Level.END) {
            tickWatches(level);
            tickSilencing(level);
        }
        tickPendingDrops(level);
    }

    /** The world closes: rewards still waiting drop now, before it is saved, and the lists let go of its levels. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        PENDING.forEach(drop -> dropReward(drop.level));
        PENDING.clear();
        WATCHING.clear();
        SILENCE_TIMERS.clear();
        SILENCE_LEVELS.clear();
    }

    private static void tickWatches(ServerLevel level) {
        if (WATCHING.isEmpty()) {
            return;
        }
        Iterator<Watch> it = WATCHING.iterator();
        while (it.hasNext()) {
            Watch watch = it.next();
            // Watches are only ticked from The End, so the lookup is by UUID in that level.
            Entity e = level.getEntity(watch.dragonId);
            if (e instanceof EnderDragon dragon && !dragon.isRemoved()) {
                // Trigger once the dead dragon dissolves near the fountain, or after the timeout.
                boolean nearFountain = dragon.getX() * dragon.getX() + dragon.getZ() * dragon.getZ()
                        < FOUNTAIN_DISSOLVE_RADIUS * FOUNTAIN_DISSOLVE_RADIUS;
                // Dissolving means dead and within 16 blocks horizontally of the x = 0, z = 0
                // axis.
                boolean dissolving = dragon.getHealth() <= 0.0F && nearFountain;
                // The counter only advances on non-dissolving ticks. The timeout therefore fires
                // on the 141st such tick.
                if (!dissolving && ++watch.ticks <= TRIGGER_TIMEOUT_TICKS) {
                    continue;
                }
                triggerCameo(level, dragon);
                it.remove();
            } else {
                // The dragon is gone; the reward still drops.
                if (DogConfig.COMMON.dragonDropsReward.get()) {
                    // A dragon gone before triggering gets no cutscene, but the reward is still
                    // scheduled.
                    PENDING.add(new PendingDrop(level, DEVOUR_SYNC_TICKS));
                }
                it.remove();
            }
        }
    }

    /**
     * Plays the cutscene on the world's first dragon kill (when enabled) and schedules the reward drop.
     */
    private static void triggerCameo(ServerLevel level, Entity dragon) {
        DogConfig.Common cfg = DogConfig.COMMON;
        boolean cutsceneOn = cfg.dragonDevourCutscene.get();
        // Only the first dragon kill witnessed in this world gets the cutscene.
        boolean firstKill = cutsceneOn
                && DevourerWorldData.get(level.getServer()).witnessFirstDragonKill();

        if (firstKill) {
            // The cutscene centres on the middle of the dragon's bounding box.
            Vec3 center = dragon.position().add(0.0, dragon.getBbHeight() * 0.5, 0.0);
            dragon.setSilent(true);
            playDevourCutscene(level, center, true, dragon.getUUID());
        }

        if (cfg.dragonDropsReward.get()) {
            // The reward drops DEVOUR_SYNC_TICKS later (see tickPendingDrops).
            PENDING.add(new PendingDrop(level, DEVOUR_SYNC_TICKS));
        }
    }

    /**
     * Spawns a Devourer head above and beside the given center, set up to play the devour cutscene there.
     */
    public static void playDevourCutscene(ServerLevel level, Vec3 center, boolean firstKill, @Nullable UUID preyId) {
        // For a center of (0, 70, 0), the head spawns at (18, 150, 0).
        Vec3 rift = new Vec3(center.x + DEVOUR_RIFT_OFFSET_X, center.y + DEVOUR_RIFT_HEIGHT, center.z);
        DevourerHeadEntity head = ModEntities.HEAD.get().create(level);
        // If create returns null, no cutscene plays and nothing is reported.
        if (head == null) {
            return;
        }
        head.moveTo(rift.x, rift.y, rift.z, 0.0F, 0.0F);
        head.markDevourCutscene(center, firstKill);
        head.setDevourPrey(preyId);
        level.addFreshEntity(head);
    }

    /**
     * Plays the devour cutscene above the top block at the given x/z, without any prey.
     */
    public static void playDevourCutsceneAt(ServerLevel level, double x, double z, boolean firstKill) {
        // Flooring maps negative coordinates correctly: -0.5 goes to -1, whereas a plain cast
        // would give 0.
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
        playDevourCutscene(level, new Vec3(x, top + DEVOUR_EAT_HEIGHT, z), firstKill, null);
    }

    private static void tickPendingDrops(ServerLevel level) {
        if (PENDING.isEmpty()) {
            return;
        }
        Iterator<PendingDrop> it = PENDING.iterator();
        while (it.hasNext()) {
            PendingDrop drop = it.next();
            // The level check comes first, so a drop counts down only on ticks of its own level.
            // Drops in any dimension are ticked, not only The End.
            if (drop.level != level || --drop.ticksLeft > 0) {
                continue;
            }
            dropReward(drop.level);
            it.remove();
        }
    }

    public static final ResourceLocation DEVOUR_LOOT_TABLE =
            ResourceLocation.fromNamespaceAndPath("dog", "gameplay/dragon_devour");

    /**
     * Roll the devour loot table and spawn each item as a soul fragment above the exit portal.
     */
    private static void dropReward(ServerLevel level) {
        // The reward always lands on the column of the exit portal at x = 0, z = 0.
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0);
        Vec3 origin = new Vec3(0.5, top + 2.0, 0.5);

        LootTable table = level.getServer()
                .reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, DEVOUR_LOOT_TABLE));

        // ORIGIN is the parameter the CHEST set requires here.
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, origin)
                .create(LootContextParamSets.CHEST);

        int index = 0;
        for (ItemStack stack : table.getRandomItems(params)) {
            if (stack.isEmpty()) {
                continue;
            }
            // Fragments line up along x, 1.5 blocks apart (0.5, 2.0, 3.5, …). They spawn 12 blocks
            // above the height they hover at.
            double offset = index * 1.5;
            DraconicSoulFragmentEntity fragment =
                    new DraconicSoulFragmentEntity(ModEntities.SOUL_FRAGMENT.get(), level);
            fragment.setPos(0.5 + offset, top + 14.0, 0.5);
            fragment.setHoverY(top + 2.0);
            fragment.setReward(stack);
            level.addFreshEntity(fragment);
            index++;
        }
    }

}
