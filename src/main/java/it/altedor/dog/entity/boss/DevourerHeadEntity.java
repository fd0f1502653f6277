package it.altedor.dog.entity.boss;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.altedor.dog.Dog;
import it.altedor.dog.DogChunkTickets;
import it.altedor.dog.DogConfig;
import it.altedor.dog.client.DogGlowColor;
import it.altedor.dog.client.render.WarpRingEffects;
import it.altedor.dog.entity.boss.goals.DevourerPhaseGoal;
import it.altedor.dog.entity.segment.DevourerSegmentEntity;
import it.altedor.dog.event.EnchantDevourHandler;
import it.altedor.dog.network.ClientboundBossQuotePacket;
import it.altedor.dog.network.ClientboundPhase2Packet;
import it.altedor.dog.network.DogHitTracker;
import it.altedor.dog.network.DogNetwork;
import it.altedor.dog.registry.ModDamageTypes;
import it.altedor.dog.registry.ModEntities;
import it.altedor.dog.registry.ModSounds;
import it.altedor.dog.taunt.TauntLibrary;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Devourer of Gods head.
 *
 * <p>This is the head entity; its {@link DevourerSegmentEntity} links follow
 * a recorded history of head positions (with yaw and pitch), each one placed
 * a fixed path distance behind him, so the chain curves with his path in 3D.
 *
 * <p>All phase logic is a single goal, {@link DevourerPhaseGoal}.
 */
public class DevourerHeadEntity extends Monster implements GeoEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /* =====================================================================
     * CONSTANTS
     * ===================================================================*/

    /**
     * Render + hitbox scale. Everything (hitbox, model, animations) scales by
     * this one number.
     */
    public static final float RENDER_SCALE = 4.0F;

    public static final int DEFAULT_SEGMENT_COUNT = 102;

    public static final double DEFAULT_SEGMENT_SPACING = 3.28125;

    /**
     * These are overwritten from the config on the first server tick and saved with him. A loaded
     * boss keeps the body he was summoned with, even if the config changes.
     */
    private int segmentCount = DEFAULT_SEGMENT_COUNT;
    private double segmentSpacing = DEFAULT_SEGMENT_SPACING;

    /** The minimal distance between recorded positions (blocks). */
    private static final double MIN_RECORD_DISTANCE = 0.05;

    /** Total path distance the history must cover from him back to the tail. */
    private double requiredPathLength() {
        // Two links of slack beyond the body: with the defaults, (102 + 2) × 3.28125 = 341.25
        // blocks.
        return (segmentCount + 2) * segmentSpacing;
    }

    /** Sampling step when walking the body for chunk coverage: half a link. */
    private double chunkWalkStep() {
        // 1.640625 blocks with the default spacing, far finer than a 16-block chunk.
        return segmentSpacing * 0.5;
    }

    /** Block-length of the configured body. */
    public static double configuredBodyLength() {
        int segments = DogConfig.COMMON.segmentCount.get();
        double spacing = DogConfig.COMMON.segmentSpacing.get();
        // Example: 102 × 3.28125 = 334.6875 blocks. Unlike requiredPathLength, this reads the
        // config and has no two-link slack.
        return segments * spacing;
    }

    /* =====================================================================
     * SYNCED DATA
     * ===================================================================*/

    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.defineId(DevourerHeadEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_ENRAGED =
            SynchedEntityData.defineId(DevourerHeadEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_PHASE2 =
            SynchedEntityData.defineId(DevourerHeadEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DATA_VORTEX_X =
            SynchedEntityData.defineId(DevourerHeadEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_VORTEX_Y =
            SynchedEntityData.defineId(DevourerHeadEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_VORTEX_Z =
            SynchedEntityData.defineId(DevourerHeadEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Death budget (death-countdown despawn mode only). {@code -1} until
     * {@link #initDeathBudget()} runs; spending never takes it below zero.
     */
    private static final EntityDataAccessor<Integer> DATA_DEATH_BUDGET =
            SynchedEntityData.defineId(DevourerHeadEntity.class, EntityDataSerializers.INT);

    /** Synced telegraph of the charge the model is currently warning about. */
    private static final EntityDataAccessor<Integer> DATA_CHARGE_TELL =
            SynchedEntityData.defineId(DevourerHeadEntity.class, EntityDataSerializers.INT);

    /** Ticks after entering phase two during which a landed hit does not trigger the phase-two taunt. */
    private static final int P2_HIT_GRACE_TICKS = 70;

    public static final float EULOGY_HEALTH_FRACTION = 0.05F;

    /** Kind of charge telegraph shown; read through {@link #getChargeTell()}. */
    public enum ChargeTell { NONE, LOCK, SURGE }

    /** Advancement granted to players who dealt enough of the damage. */
    private static final ResourceLocation SLAYER_ADVANCEMENT =
            ResourceLocation.fromNamespaceAndPath("dog", "slayer_of_god");

    private static final double ACHIEVEMENT_MIN_FRACTION = 0.02;

    /** Damage share divided by the number of participants to lower the bar with party size. */
    private static final double ACHIEVEMENT_FAIR_SHARE = 0.25;

    /** Damage dealt per player, for the achievement. */
    private final Map<UUID, Float> damageContribution = new HashMap<>();

    /** Co-op damage scale applied to this instance's attacks. */
    private float playerDamageScale = 1.0F;

    /* =====================================================================
     * STATE
     * ===================================================================*/

    /** Link entities in the chain (index 0 = just behind him). */
    private final List<UUID> segmentUUIDs = new ArrayList<>();

    /** Head-position history the segments follow. Newest last. */
    private final Deque<HistoryEntry> history = new ArrayDeque<>();

    /** True once the segment chain has been spawned. */
    private boolean segmentsSpawned = false;

    /** How often the forced chunk set is refreshed. */
    private static final int CHUNK_TICKET_INTERVAL_TICKS = 5;

    /** Ticks of his current velocity projected ahead and kept loaded. */
    private static final int CHUNK_LOOKAHEAD_TICKS = 15;

    /** Lower bound for the forced-chunk allowance. */
    private static final int MIN_FORCED_CHUNKS = 96;

    /** Absolute forced-chunk ceiling. */
    private static final int FORCED_CHUNK_HARD_CAP = 384;

    /** Slack chunks added above the estimate from the body length. */
    private static final int FORCED_CHUNK_MARGIN = 16;

    /** Forced-chunk allowance sized to the summoned body; see constants above. */
    private int maxForcedChunks() {
        // Example: 102 links at 3.28125 give ceil(341.25 / 16) + 16 = 22 + 16 = 38, so the 96
        // floor applies. The estimate only exceeds 96 above 1280 blocks of path, and 384 caps it.
        int needed = (int) Math.ceil(requiredPathLength() / 16) + FORCED_CHUNK_MARGIN;
        return Math.min(FORCED_CHUNK_HARD_CAP, Math.max(MIN_FORCED_CHUNKS, needed));
    }

    private final LongSet forcedChunks = new LongOpenHashSet();

    /** Non-ticking load tickets. Currently always synced to an empty set. */
    private final LongSet loadedChunks = new LongOpenHashSet();

    /** Radius (in chunks) of the ticking square kept around his head. */
    private static final int HEAD_TICKING_RADIUS = 2;

    /**
     * The name is taken at construction; setCustomName refreshes it.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            getDisplayName(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

    /* =====================================================================
     * CONSTRUCTION
     * ===================================================================*/

    public DevourerHeadEntity(EntityType<? extends DevourerHeadEntity> type, Level level) {
        super(type, level);
        this.xpReward = 50;
        this.setNoGravity(true);
        // With noPhysics set, move() places him without block collision.
        this.noPhysics = true;
        // Together with removeWhenFarAway returning false, this keeps him from despawning
        // naturally.
        this.setPersistenceRequired();
        this.lookControl = new LookControl(this) {
            @Override
            public void tick() {
                // DevourerPhaseGoal owns all rotation; vanilla's clamping LookControl is disabled.
            }
        };
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Baseline values; the real numbers come from DogConfig and are applied
        // in aiStep on the first server tick.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 500.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.FOLLOW_RANGE, 256.0);
    }

    /** Config application is deferred to the first server tick, once he has a position. */
    private boolean configStatsApplied = false;

    private void applyConfigStats() {
        // Difficulty scales per extra player counted within the co-op range.
        // One player = the configured values, unchanged.
        int extra = Math.max(0, countNearbyPlayers() - 1);
        // Example: a multiplier of 1.5 with three counted players gives 1.5^2 = 2.25 times the
        // configured health.
        double healthScale = Math.pow(DogConfig.COMMON.coopHealthMultiplierPerPlayer.get(), extra);
        this.playerDamageScale = (float) Math.pow(DogConfig.COMMON.coopDamageMultiplierPerPlayer.get(), extra);

        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(
                DogConfig.COMMON.maxHealth.get() * healthScale);
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(DogConfig.COMMON.biteDamage.get());
        this.getAttribute(Attributes.ARMOR).setBaseValue(DogConfig.COMMON.armor.get());
        this.getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(DogConfig.COMMON.armorToughness.get());
        this.segmentCount = DogConfig.COMMON.segmentCount.get();
        this.segmentSpacing = DogConfig.COMMON.segmentSpacing.get();
        this.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(
                DogConfig.COMMON.knockbackResistance.get());
        // Set after the new maximum, so he starts at full scaled health.
        this.setHealth(this.getMaxHealth());

        Dog.LOGGER.info("Devourer summoned: {} player(s) counted within {} blocks -> health {} (base {} x{})",
                extra + 1, DogConfig.COMMON.coopPlayerRange.get().intValue(),
                (int) this.getMaxHealth(), DogConfig.COMMON.maxHealth.get().intValue(),
                String.format("%.2f", healthScale));
    }

    /* =====================================================================
     * DESPAWN / DEPARTURE
     *
     * Both despawn modes end through {@link #beginDeparture}.
     * ===================================================================*/

    /** Ticks with nobody alive near him (abandoned mode). Persisted. */
    private int abandonedTicks = 0;
    /** True once a departure is underway. */
    private boolean departing = false;

    /** See {@link #DATA_DEATH_BUDGET} for the sentinel contract. */
    public int getDeathBudget() {
        return entityData.get(DATA_DEATH_BUDGET);
    }

    private void setDeathBudget(int value) {
        entityData.set(DATA_DEATH_BUDGET, value);
    }

    public boolean isDeparting() {
        return departing;
    }

    /**
     * Charges one death against the budget.
     *
     * @return the budget after the charge, or {@code -1} when the despawn mode
     *         is not death countdown or the budget was never initialised.
     */
    public int spendDeath() {
        if (DogConfig.COMMON.despawnMode() != DogConfig.DespawnMode.DEATH_COUNTDOWN
                || getDeathBudget() < 0) {
            return -1;
        }
        // Floors at zero, so deaths after the budget runs out still return 0.
        setDeathBudget(Math.max(0, getDeathBudget() - 1));
        return getDeathBudget();
    }

    /** Budget: nearby players &times; deaths per player &times; multiplier, at least the configured minimum. */
    private void initDeathBudget() {
        double raw = countNearbyPlayers()
                * DogConfig.COMMON.deathBudgetPerPlayer.get()
                * DogConfig.COMMON.deathBudgetMultiplier.get();
        // Example: 3 players × 2 deaths × 1.5 = 9. The configured minimum wins when the product is
        // smaller.
        setDeathBudget(Math.max(DogConfig.COMMON.deathBudgetMinimum.get(), (int) Math.round(raw)));
    }

    private void tickDespawnRules() {
        if (departing || !(level() instanceof ServerLevel sl)) return;
        // Never during a scripted scene.
        DevourerPhase phase = getPhase();
        // DEPARTING needs no entry here, because departing already returned above.
        if (phase == DevourerPhase.TRANSITION || phase == DevourerPhase.DYING
                || phase == DevourerPhase.DEVOUR || phase == DevourerPhase.INTRO) {
            return;
        }

        switch (DogConfig.COMMON.despawnMode()) {
            case ABANDONED -> {
                double radius = DogConfig.COMMON.despawnRadius.get();
                // Any living, non-spectator player within the radius resets the timer.
                boolean anyone = false;
                for (ServerPlayer p : sl.players()) {
                    if (p.isAlive() && !p.isSpectator()
                            && p.distanceToSqr(this) < radius * radius) {
                        anyone = true;
                        break;
                    }
                }
                if (anyone) {
                    abandonedTicks = 0;
                    return;
                }
                abandonedTicks += DESPAWN_CHECK_INTERVAL_TICKS; // tickDespawnRules runs once per second
                // Example: a 30-second grace is 600 ticks, reached after 30 consecutive checks
                // with nobody in range. Any player in range starts the count over.
                if (abandonedTicks >= DogConfig.COMMON.despawnGraceSeconds.get() * 20) {
                    beginDeparture("no living player within " + (int) radius + " blocks");
                }
            }
            case DEATH_COUNTDOWN -> {
                // -1 means the budget was never set, for example when countdown mode was enabled
                // after the first tick. It is filled in here and checked from the next pass on.
                if (getDeathBudget() < 0) {
                    initDeathBudget();
                } else if (getDeathBudget() == 0) {
                    // spendDeath never goes below zero, so this fires on the first check after the
                    // last death is spent.
                    beginDeparture("the party spent its death budget");
                }
            }
            default -> {
                // no despawn rule
            }
        }
    }

    /** Starts the departure; public so it can be forced from outside. */
    public void beginDeparture(String reason) {
        if (departing || level().isClientSide) return;
        // Set first, so any repeated call returns early.
        departing = true;
        setInvulnerable(true);
        setPhase(DevourerPhase.DEPARTING);
        Dog.LOGGER.info("Devourer departing: {}", reason);
    }

    /** Removes him once the departure is done. */
    public void finishDeparture() {
        if (level().isClientSide) return;
        // Discarded, not killed: no death drops.
        this.remove(Entity.RemovalReason.DISCARDED);
    }

    /**
     * Players alive within the co-op range of the boss right now, floored
     * at 1. Always 1 on the client.
     */
    private int countNearbyPlayers() {
        if (!(level() instanceof ServerLevel sl)) return 1;
        double range = DogConfig.COMMON.coopPlayerRange.get();
        boolean countCreative = DogConfig.COMMON.coopCountCreativePlayers.get();
        int count = 0;
        for (ServerPlayer player : sl.players()) {
            if (player.isAlive() && !player.isSpectator()
                    && (countCreative || !player.isCreative())
                    && player.distanceToSqr(this) < range * range) {
                count++;
            }
        }
        // Floored at 1, so the co-op exponent and the death budget never see zero players.
        return Math.max(1, count);
    }

    /* =====================================================================
     * BASIC OVERRIDES
     * ===================================================================*/

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PHASE, DevourerPhase.IDLE.ordinal());
        builder.define(DATA_ENRAGED, false);
        builder.define(DATA_PHASE2, false);
        builder.define(DATA_DEATH_BUDGET, -1);
        builder.define(DATA_CHARGE_TELL, ChargeTell.NONE.ordinal());
        builder.define(DATA_VORTEX_X, 0.0F);
        builder.define(DATA_VORTEX_Y, 0.0F);
        builder.define(DATA_VORTEX_Z, 0.0F);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        this.goalSelector.addGoal(0, new DevourerPhaseGoal(this));
    }

    // --- Locked physics ---------------------------------------------------

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isNoGravity() {
        return true;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void travel(Vec3 input) {
        // Vanilla travel() would apply gravity/friction; we move by pure velocity.
        if (this.isEffectiveAi()) {
            this.move(MoverType.SELF, this.getDeltaMovement());
            // Velocity keeps 91 % per tick. With no new push it falls under half in 8 ticks
            // (0.91^8 ≈ 0.47).
            this.setDeltaMovement(this.getDeltaMovement().scale(0.91));
        }
    }

    // --- Phase / enrage accessors ----------------------------------------

    public DevourerPhase getPhase() {
        // The phase travels as its ordinal, so the order of DevourerPhase must match on server and
        // client.
        return DevourerPhase.values()[entityData.get(DATA_PHASE)];
    }

    public void setPhase(DevourerPhase phase) {
        entityData.set(DATA_PHASE, phase.ordinal());
    }

    public ChargeTell getChargeTell() {
        int ordinal = entityData.get(DATA_CHARGE_TELL);
        ChargeTell[] values = ChargeTell.values();
        // An unknown ordinal reads as NONE instead of throwing.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : ChargeTell.NONE;
    }

    public void setChargeTell(ChargeTell tell) {
        if (getChargeTell() != tell) {
            entityData.set(DATA_CHARGE_TELL, tell.ordinal());
        }
    }

    public boolean isEnraged() {
        return entityData.get(DATA_ENRAGED);
    }

    /** Enrage latches: it can be switched on but never off. */
    public void setEnraged(boolean enraged) {
        if (enraged) entityData.set(DATA_ENRAGED, true);
    }

    /* =====================================================================
     * DEVOUR CUTSCENE
     * ===================================================================*/

    private boolean devourCutscene = false;
    private Vec3 devourEatPos = Vec3.ZERO;
    private boolean devourFirstKill = false;
    @Nullable
    private UUID devourPreyId = null;
    /** Set when a cutscene body is loaded from a save; it is discarded on its first server tick. */
    private boolean killOnLoad = false;

    /** Upper bound on client position interpolation steps. */
    private static final int CLIENT_LERP_MAX_STEPS = 2;

    /**
     * Marks this body as the devour cutscene. Must be called before
     * the first aiStep.
     */
    public void markDevourCutscene(Vec3 eatPos, boolean firstKill) {
        this.devourCutscene = true;
        this.devourEatPos = eatPos;
        this.devourFirstKill = firstKill;
        setPhase(DevourerPhase.DEVOUR);
        bossEvent.setVisible(false); // scene model, not the fight
    }

    public boolean isDevourCutscene() {
        return devourCutscene;
    }

    public Vec3 getDevourEatPos() {
        return devourEatPos;
    }

    public boolean isDevourFirstKill() {
        return devourFirstKill;
    }

    public void setDevourPrey(@Nullable UUID preyId) {
        this.devourPreyId = preyId;
    }

    @Nullable
    public UUID getDevourPreyId() {
        return devourPreyId;
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // Capped at two steps, so the client reaches each new server position within two ticks.
        super.lerpTo(x, y, z, yRot, xRot, Math.min(steps, CLIENT_LERP_MAX_STEPS));
    }

    /** Configurable effect blocking on top of vanilla's rules. */
    @Override
    public boolean canBeAffected(MobEffectInstance instance) {
        ResourceLocation id = instance.getEffect().unwrapKey()
                .map(k -> k.location()).orElse(null);
        // Effects without a registry key skip both config checks.
        if (id != null) {
            // Matched against the full "namespace:path" id string.
            if (DogConfig.COMMON.blockedEffects.get().contains(id.toString())) {
                return false;
            }
            if (DogConfig.COMMON.blockVanillaEffects.get()
                    && "minecraft".equals(id.getNamespace())) {
                return false;
            }
        }
        return super.canBeAffected(instance);
    }

    /**
     * Damage forwarded from a segment. Skips the hit-claim check in
     * {@link #hurt} and the invulnerability frames.
     */
    public boolean acceptSegmentHit(DamageSource source, float amount) {
        // Clearing invulnerableTime lets hits forwarded from several segments in one tick all
        // land, instead of being cut by the head's hurt cooldown.
        this.invulnerableTime = 0;
        forwardingSegmentDamage = true;
        try {
            return this.hurt(source, amount);
        } finally {
            // Reset in finally, so an exception from hurt cannot leave the claim bypass switched
            // on.
            forwardingSegmentDamage = false;
        }
    }

    /** True only while {@link #acceptSegmentHit} is forwarding a hit. */
    private boolean forwardingSegmentDamage = false;

    /** True while a scripted phase owns him and nothing may hurt him. */
    public boolean isCinematicallyInvulnerable() {
        DevourerPhase phase = getPhase();
        return phase == DevourerPhase.TRANSITION || phase == DevourerPhase.DYING
                || phase == DevourerPhase.DEVOUR || phase == DevourerPhase.DEPARTING;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // The body is far longer than the default cull distance.
        return true;
    }

    @Override
    public boolean isAlwaysTicking() {
        return true;
    }

    /** Game time of the last server-side tick. */
    public long lastServerTickGameTime() {
        return lastServerTickGameTime;
    }

    /** {@link Long#MIN_VALUE} until the first server tick. */
    private long lastServerTickGameTime = Long.MIN_VALUE;

    /** Range within which taunts and quotes are sent (squared below). */
    private static final int TAUNT_RANGE = 128;

    private static final int GRAVITY_AURA_INTERVAL_TICKS = 40;

    private static final int DESPAWN_CHECK_INTERVAL_TICKS = 20;

    /** True for any part of him (head entity or segment). */
    public static boolean isBossPart(Entity entity) {
        return entity instanceof DevourerHeadEntity || entity instanceof DevourerSegmentEntity;
    }

    /* =====================================================================
     * PHASE TWO / DAMAGE / VORTEX
     * ===================================================================*/

    public boolean isPhaseTwo() {
        return entityData.get(DATA_PHASE2);
    }

    public void setPhaseTwo() {
        entityData.set(DATA_PHASE2, true);
        // Every call re-arms the grace, including the call made when a saved boss loads.
        this.p2HitGraceTicks = P2_HIT_GRACE_TICKS;
    }

    /** Multiplier for his outgoing damage: global, phase two and co-op scale. */
    public float damageMultiplier() {
        float p2 = isPhaseTwo() ? DogConfig.COMMON.phase2DamageMultiplier.get().floatValue() : 1.0F;
        // Example: global 1 × phase two 1.5 × co-op 1.2 = 1.8.
        return globalDamageMultiplier() * p2 * playerDamageScale;
    }

    public static float globalDamageMultiplier() {
        return DogConfig.COMMON.attackDamageMultiplier.get().floatValue();
    }

    public Vec3 getVortexPos() {
        return new Vec3(entityData.get(DATA_VORTEX_X), entityData.get(DATA_VORTEX_Y),
                entityData.get(DATA_VORTEX_Z));
    }

    public void setVortexPos(Vec3 pos) {
        // Synced as floats, so around 1,000,000 blocks from the origin the position snaps to 1/16
        // block.
        entityData.set(DATA_VORTEX_X, (float) pos.x);
        entityData.set(DATA_VORTEX_Y, (float) pos.y);
        entityData.set(DATA_VORTEX_Z, (float) pos.z);
    }

    /* =====================================================================
     * ANIMATION
     * ===================================================================*/

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "phase_controller", 5, this::phaseAnimationPredicate));
        // This controller plays nothing until the "attack" animation is triggered.
        controllers.add(new AnimationController<>(this, "attack_controller", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("attack")));
    }

    private PlayState phaseAnimationPredicate(AnimationState<DevourerHeadEntity> state) {
        // Enrage overrides every phase. The switch must list every DevourerPhase constant to
        // compile.
        String animationName = isEnraged() ? "enrage" : switch (getPhase()) {
            case IDLE, INTRO, DYING, DEPARTING -> "idle";
            case PASSIVE -> "passive";
            case AGGRESSIVE, LASER, TRANSITION, MAELSTROM, DEVOUR -> "aggressive";
        };
        state.getController().setAnimation(RawAnimation.begin().thenLoop(animationName));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /* =====================================================================
     * SERVER TICK
     * ===================================================================*/

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel tickedLevel) {
            this.lastServerTickGameTime = tickedLevel.getGameTime();
        }
        // Body and head yaw are pinned to his yaw on both sides, so the model faces exactly where
        // the goal turns him.
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide) return;
        // A saved devour cutscene body is removed on its first server tick, before anything is
        // spawned.
        if (killOnLoad) {
            discard();
            return;
        }
        // First server tick: apply config, spawn the body and start the intro. A loaded head (no
        // path history yet) only gets its noSave body back.
        if (segmentUUIDs.isEmpty() && (!segmentsSpawned || history.isEmpty())) {
            if (!configStatsApplied) {
                applyConfigStats();
                if (DogConfig.COMMON.despawnMode() == DogConfig.DespawnMode.DEATH_COUNTDOWN) {
                    initDeathBudget();
                }
                configStatsApplied = true;
            }
            spawnSegmentChain();
            if (devourCutscene) {
                beginDevour();
            } else if (!segmentsSpawned) {
                beginIntro();
                seizeTheSun();
                seizeTheSky();
                runConfiguredCommands(DogConfig.COMMON.summonCommands.get(), "summon");
            }
            segmentsSpawned = true;
        }
        // History is recorded before segment targets are updated, so the links follow this tick's
        // head position.
        recordPathHistory();
        updateSegmentFollowTargets();
        boolean noCombat = getPhase() == DevourerPhase.TRANSITION || getPhase() == DevourerPhase.DYING
                || getPhase() == DevourerPhase.INTRO || getPhase() == DevourerPhase.DEVOUR
                || getPhase() == DevourerPhase.DEPARTING;
        if (!noCombat && DogConfig.COMMON.contactDamageEnabled.get()) {
            doContactDamage();
        }
        if (hasGlowingTag() != shouldGlow()) {
            setGlowingTag(shouldGlow());
        }
        // The phase goal may have removed him in super.aiStep(); remove() already let his chunks go.
        if (tickCount % CHUNK_TICKET_INTERVAL_TICKS == 0 && !isRemoved()) {
            updateForcedChunks();
        }
        if (tickCount % DESPAWN_CHECK_INTERVAL_TICKS == 0) {
            tickDespawnRules();
        }
        tickTaunts();
        tickRegen();
        decayThreat();
        updateThreatTarget();
        if (!noCombat && tickCount % GRAVITY_AURA_INTERVAL_TICKS == 0) {
            applyGravityAura();
        }
        bossEvent.setProgress(getHealth() / getMaxHealth());
    }

    // --- Taunts ----------------------------------------------------------

    private int playerHitTally = 0;
    private int tauntCooldown = 0;
    private boolean taunted75 = false;
    private boolean taunted25 = false;
    private boolean tauntedP2Hit = false;
    private int p2HitGraceTicks = 0;
    /** After a scripted taunt, pooled taunts are held back this long. */
    private static final int TAUNT_LOCK_TICKS = 192;
    private int tauntLockTicks = 0;

    private void tickTaunts() {
        if (tauntCooldown > 0) tauntCooldown--;
        if (p2HitGraceTicks > 0) p2HitGraceTicks--;
        if (tauntLockTicks > 0) tauntLockTicks--;
        if (!DogConfig.COMMON.tauntsEnabled.get()) return;
        tickIntervalTaunts();
        float hp = getHealth() / getMaxHealth();
        // Each threshold fires once and is saved. A hit crossing both in one tick plays the 75 %
        // taunt and then the 25 % one, which re-arms the lock.
        if (!taunted75 && hp < 0.75F) {
            taunted75 = true;
            broadcastScriptedTaunt("dog.taunt.hp75", false);
        }
        if (!taunted25 && hp < 0.25F) {
            taunted25 = true;
            broadcastScriptedTaunt("dog.taunt.hp25", true);
        }
    }

    private void tickRegen() {
        DogConfig.Common config = DogConfig.COMMON;
        double amount = config.regenAmount.get();
        if (amount <= 0.0 || devourCutscene || !isAlive()) return;
        if (tickCount % config.regenIntervalTicks.get() != 0) return;
        DevourerPhase phase = getPhase();
        if (phase == DevourerPhase.IDLE || phase == DevourerPhase.INTRO || phase == DevourerPhase.TRANSITION
                || phase == DevourerPhase.DYING || phase == DevourerPhase.DEVOUR || phase == DevourerPhase.DEPARTING) {
            return;
        }
        if (getRandom().nextDouble() >= config.regenChance.get()) return;
        if (getHealth() < getMaxHealth()) {
            heal((float) amount);
        }
    }

    private int tauntIntervalTicks = 0;

    private void tickIntervalTaunts() {
        if (DogConfig.COMMON.tauntTrigger() != DogConfig.TauntTrigger.INTERVAL) return;
        DevourerPhase phase = getPhase();
        if (phase == DevourerPhase.IDLE || phase == DevourerPhase.INTRO || phase == DevourerPhase.TRANSITION
                || phase == DevourerPhase.DYING || phase == DevourerPhase.DEVOUR || phase == DevourerPhase.DEPARTING) {
            return;
        }
        // Starts at 0, so the first eligible tick taunts at once. Each interval also raises
        // playerHitTally, so in this mode the tiers climb with time.
        if (--tauntIntervalTicks > 0) return;
        tauntIntervalTicks = DogConfig.COMMON.tauntIntervalSeconds.get() * 20;
        playerHitTally++;
        tryPooledTaunt(false);
    }

    /** Plays a fixed taunt and holds back pooled taunts for {@link #TAUNT_LOCK_TICKS}. */
    public void broadcastScriptedTaunt(String key, boolean impact) {
        tauntLockTicks = TAUNT_LOCK_TICKS;
        broadcastTaunt(key, impact);
    }

    public void onDealtPlayerHit() {
        boolean counts = DogConfig.COMMON.tauntTrigger() != DogConfig.TauntTrigger.INTERVAL;
        if (counts) playerHitTally++;
        if (isPhaseTwo() && !tauntedP2Hit) {
            // During the grace, the hit still counts towards the tally but triggers no taunt at
            // all.
            if (p2HitGraceTicks > 0) return;
            tauntedP2Hit = true;
            broadcastScriptedTaunt("dog.taunt.p2hit", true);
            return;
        }
        if (counts) tryPooledTaunt(true);
    }

    public void onDealtPlayerDamage() {
        if (DogConfig.COMMON.tauntTrigger() != DogConfig.TauntTrigger.ANY_DAMAGE) return;
        playerHitTally++;
        tryPooledTaunt(true);
    }

    /** Picks a taunt tier by the hit tally; only below the configured health threshold. */
    private void tryPooledTaunt(boolean useHitCooldown) {
        DogConfig.Common config = DogConfig.COMMON;
        if (tauntLockTicks > 0) return;
        if (!config.tauntsEnabled.get() || (useHitCooldown && tauntCooldown > 0)
                || getHealth() > getMaxHealth() * config.tauntHealthThreshold.get()) {
            return;
        }
        if (useHitCooldown) {
            // Seconds to ticks. Interval-driven taunts skip this cooldown.
            tauntCooldown = config.tauntCooldownSeconds.get() * 20;
        }
        if (playerHitTally >= config.tauntTier3Hits.get()) {
            broadcastTaunt(pick(TauntLibrary.Category.TIER3), true);
        } else if (playerHitTally >= config.tauntTier2Hits.get()) {
            broadcastTaunt(pick(TauntLibrary.Category.TIER2), false);
        } else {
            broadcastTaunt(pick(TauntLibrary.Category.TIER1), false);
        }
    }

    private String pick(TauntLibrary.Category category) {
        return TauntLibrary.pick(category, getRandom());
    }

    // --- Threat / targeting ----------------------------------------------

    private final Map<UUID, Float> threat = new HashMap<>();
    private int targetPickCooldown = 0;
    private int targetDwell = 0;
    private static final double TARGET_SEARCH_OVERSHOOT = 2.0;
    private static final float THREAT_DECAY_PER_TICK = 0.997F;
    private static final int TARGET_REPICK_TICKS = 10;
    private static final int TARGET_MIN_DWELL_TICKS = 60;
    private static final double TARGET_SWITCH_MARGIN = 0.35;
    private static final float DESPERATION_HEALTH_FRACTION = 0.25F;

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Invulnerable phases refuse everything that does not bypass invulnerability.
        if (isCinematicallyInvulnerable()
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        // Server-side hits must be claimed through the hit tracker, except
        // those forwarded from a segment.
        if (!level().isClientSide && !forwardingSegmentDamage
                && !DogHitTracker.claim(source, this)) {
            return false;
        }
        // Credit the player responsible for the blow, not just the direct attacker.
        UUID hitter = DogHitTracker.responsiblePlayer(source);
        // The player damage multiplier applies only to player-caused hits.
        if (hitter != null) {
            // The amount is scaled before vanilla armor and resistance reduce it.
            amount *= DogConfig.COMMON.playerDamageMultiplier.get().floatValue();
        }
        boolean result = super.hurt(source, amount);
        // Only landed damage from non-creative, non-spectator players counts as threat.
        if (result && !level().isClientSide && hitter != null
                && level().getPlayerByUUID(hitter) instanceof Player player
                && !player.isCreative() && !player.isSpectator()) {
            // Threat and contribution take the scaled amount passed into super.hurt, before armor
            // reduces it.
            threat.merge(hitter, amount, Float::sum);
            damageContribution.merge(hitter, amount, Float::sum);
        }
        return result;
    }

    private void decayThreat() {
        if (threat.isEmpty()) return;
        Iterator<Map.Entry<UUID, Float>> it = threat.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Float> entry = it.next();
            // Example: 0.997 per tick halves threat in about 231 ticks (11.5 s). A threat of 10
            // drops under the 0.5 cut-off after about 1000 ticks and is removed.
            float v = entry.getValue() * THREAT_DECAY_PER_TICK;
            if (v < 0.5F) {
                it.remove();
                continue;
            }
            entry.setValue(v);
        }
    }

    /**
     * Re-picks his target every few ticks: the highest threat score, switching
     * away from the current target only when clearly out-threatened after a
     * minimum dwell; when desperate, the player with the lowest health.
     */
    private void updateThreatTarget() {
        targetDwell++;
        if (targetPickCooldown > 0) {
            targetPickCooldown--;
            return;
        }
        // The cooldown is re-armed at 10 and counted down on the following ticks, so a pick
        // happens once every 11 ticks.
        targetPickCooldown = TARGET_REPICK_TICKS;
        // With the base follow range of 256, this searches 512 blocks.
        double range = getAttributeValue(Attributes.FOLLOW_RANGE) * TARGET_SEARCH_OVERSHOOT;
        double rangeSqr = range * range;
        List<Player> prey = new ArrayList<>();
        for (Player player : level().players()) {
            if (isValidPrey(player) && player.distanceToSqr(this) <= rangeSqr) {
                prey.add(player);
            }
        }
        if (prey.isEmpty()) {
            reportNoPrey(range);
            setTarget(null);
            return;
        }
        LivingEntity current = getTarget();
        Player chosen;
        if (getHealth() / getMaxHealth() < DESPERATION_HEALTH_FRACTION) {
            // Below 25 % health he ignores threat and dwell and goes for the lowest-health player.
            // Ties go to the earliest player in the list.
            chosen = Collections.min(prey, Comparator.comparingDouble(LivingEntity::getHealth));
        } else {
            Player best = Collections.max(prey, Comparator.comparingDouble(this::threatScore));
            if (current instanceof Player cur && prey.contains(cur)) {
                // A rival must beat the current target's score by 35 %, and the current target
                // must have been held for 60 ticks. Example: a current score of 40 needs a rival
                // above 54.
                boolean outThreatened = threatScore(best) > threatScore(cur) * 1.35;
                chosen = best != cur && outThreatened && targetDwell >= TARGET_MIN_DWELL_TICKS ? best : cur;
            } else {
                chosen = best;
            }
        }
        // targetDwell resets only on an actual switch.
        if (chosen != current) {
            setTarget(chosen);
            targetDwell = 0;
            reportRejectedTarget(chosen);
        }
    }

    private long lastNoPreyReport = -NO_PREY_REPORT_INTERVAL;
    private static final int NO_PREY_REPORT_INTERVAL = 100;

    private void reportNoPrey(double range) {
        if (!(level() instanceof ServerLevel sl)) return;
        List<? extends Player> all = sl.players();
        if (all.isEmpty()) return;
        long now = sl.getGameTime();
        if (now - lastNoPreyReport < NO_PREY_REPORT_INTERVAL) return;
        lastNoPreyReport = now;
        Player nearest = null;
        double nearestSqr = Double.MAX_VALUE;
        for (Player player : all) {
            double d = player.distanceToSqr(this);
            if (d < nearestSqr) {
                nearestSqr = d;
                nearest = player;
            }
        }
        Dog.LOGGER.warn("[DoG-target] no prey found. {} player(s) in this dimension, nearest is {} at {} blocks, search range {}. valid={} (creative/spectator are skipped).",
                all.size(),
                nearest == null ? "none" : nearest.getGameProfile().getName(),
                nearest == null ? -1 : (int) Math.sqrt(nearestSqr), (int) range,
                nearest != null && isValidPrey(nearest));
    }

    private boolean reportedRejectedTarget = false;

    /** Logs once if setting the target did not take effect. */
    private void reportRejectedTarget(@Nullable Player chosen) {
        // Logs at most once per entity; the flag is not saved.
        if (reportedRejectedTarget || chosen == null || getTarget() == chosen) return;
        reportedRejectedTarget = true;
        LivingEntity actual = getTarget();
        Dog.LOGGER.warn("[DoG-target] target assignment was rejected: chose {} but getTarget() is {}. Something cancelled or replaced LivingChangeTargetEvent, so he cannot acquire this player. Check for mods that alter mob targeting.",
                chosen.getGameProfile().getName(), actual == null ? "null" : actual.getName().getString());
    }

    private boolean isValidPrey(Player p) {
        return p.isAlive() && !p.isCreative() && !p.isSpectator();
    }

    /** Weighted sum of dealt damage, gear (armor + weapon) and proximity. */
    private double threatScore(Player p) {
        float dmg = threat.getOrDefault(p.getUUID(), 0.0F);
        double gear = p.getArmorValue() + weaponDamage(p);
        // Proximity is 1 at zero distance and halves at 32 blocks, so it is worth at most 3
        // points.
        double prox = 1.0 / (1.0 + distanceTo(p) / 32.0);
        // Example: 10 damage dealt, 20 armor, a weapon total of 7 and 32 blocks away give 10 + 27
        // × 1.5 + 0.5 × 3 = 52.
        return dmg * 1.0 + gear * 1.5 + prox * 3.0;
    }

    private static double weaponDamage(Player p) {
        // Starts from 1 and adds the amount of each attack-damage modifier on the main-hand item
        // that applies in the main hand. Example: a single +6 modifier gives 7.
        double dmg = 1.0;
        for (ItemAttributeModifiers.Entry entry : p.getMainHandItem().getAttributeModifiers().modifiers()) {
            if (entry.attribute().is(Attributes.ATTACK_DAMAGE.unwrapKey().orElseThrow())
                    && entry.slot().test(EquipmentSlot.MAINHAND)) {
                dmg += entry.modifier().amount();
            }
        }
        return dmg;
    }

    public void broadcastTaunt(String translationKey, boolean impact) {
        level().playSound(null, blockPosition(), SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.HOSTILE, 4.0F, 0.7F);
        ClientboundBossQuotePacket packet = new ClientboundBossQuotePacket(
                impact ? ClientboundBossQuotePacket.MODE_IMPACT_TAUNT : ClientboundBossQuotePacket.MODE_TAUNT,
                translationKey);
        for (ServerPlayer p : ((ServerLevel) level()).players()) {
            // 128 × 128 = 16384.
            if (p.distanceToSqr(this) < TAUNT_RANGE * TAUNT_RANGE) {
                DogNetwork.sendToPlayer(p, packet);
            }
        }
    }

    /** Slows every vulnerable player within the configured aura range. */
    private void applyGravityAura() {
        if (!DogConfig.COMMON.gravityAuraEnabled.get()) return;
        double range = DogConfig.COMMON.gravityAuraRange.get();
        for (ServerPlayer p : ((ServerLevel) level()).players()) {
            if (p.isAlive() && !p.isCreative() && !p.isSpectator()
                    && p.distanceToSqr(this) < range * range) {
                p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 0, true, false, true));
            }
        }
    }

    // --- Chunk tickets ---------------------------------------------------

    private void updateForcedChunks() {
        ServerLevel sl = (ServerLevel) level();
        LongSet desired = new LongOpenHashSet();
        // Chunks along the recorded path from the head backwards, up to the allowance.
        Vec3 prev = this.position();
        addChunk(desired, prev);
        Iterator<HistoryEntry> it = history.descendingIterator();
        // The allowance is checked once per history entry, and one entry can add several chunks.
        // So desired can end a few chunks over maxForcedChunks, and the head square and lookahead
        // are added on top.
        while (it.hasNext() && desired.size() < maxForcedChunks()) {
            HistoryEntry he = it.next();
            addChunkSpan(desired, prev, he.pos, chunkWalkStep());
            prev = he.pos;
        }
        // Square of chunks around the head.
        LongSet desiredTicking = new LongOpenHashSet();
        int hcx = SectionPos.blockToSectionCoord(Mth.floor(getX()));
        int hcz = SectionPos.blockToSectionCoord(Mth.floor(getZ()));
        // 5 × 5 = 25 chunks with the radius of 2.
        for (int x = -HEAD_TICKING_RADIUS; x <= HEAD_TICKING_RADIUS; x++) {
            for (int z = -HEAD_TICKING_RADIUS; z <= HEAD_TICKING_RADIUS; z++) {
                desiredTicking.add(ChunkPos.asLong(hcx + x, hcz + z));
            }
        }
        // Chunks ahead of him along his current velocity.
        Vec3 velocity = getDeltaMovement();
        if (velocity.lengthSqr() > 1.0E-6) {
            // Example: moving 2 blocks per tick, the lookahead reaches 30 blocks ahead.
            Vec3 ahead = this.position().add(velocity.scale(CHUNK_LOOKAHEAD_TICKS));
            addChunkSpan(desiredTicking, this.position(), ahead, chunkWalkStep());
        }
        // Everything wanted ends up in one set that is forced as ticking. desiredTicking only
        // marks the chunks that are always included regardless of the allowance.
        desired.addAll(desiredTicking);
        syncTickets(sl, forcedChunks, desired, true);
        // loadedChunks is reconciled against an empty set, so any non-ticking ticket it holds is
        // released.
        syncTickets(sl, loadedChunks, new LongOpenHashSet(), false);
    }

    /**
     * Reconciles a held ticket set with the wanted one: releases chunks no
     * longer wanted and forces newly wanted ones.
     */
    private void syncTickets(ServerLevel sl, LongSet held, LongSet wanted, boolean ticking) {
        LongIterator dropIt = held.iterator();
        while (dropIt.hasNext()) {
            long packed = dropIt.nextLong();
            if (!wanted.contains(packed)) {
                // Release and force pass the same ticking flag, so each call only touches its own
                // kind of ticket.
                DogChunkTickets.CONTROLLER.forceChunk(sl, this,
                        ChunkPos.getX(packed), ChunkPos.getZ(packed), false, ticking);
                dropIt.remove();
            }
        }
        LongIterator addIt = wanted.iterator();
        while (addIt.hasNext()) {
            long packed = addIt.nextLong();
            // held doubles as the record of what has been forced, so a chunk already in it is
            // never forced twice.
            if (held.add(packed)) { // add() only if absent
                DogChunkTickets.CONTROLLER.forceChunk(sl, this,
                        ChunkPos.getX(packed), ChunkPos.getZ(packed), true, ticking);
            }
        }
    }

    /**
     * Adds the chunk of {@code b} plus the chunks of points sampled every
     * {@code maxStep} blocks from {@code a} towards {@code b}.
     */
    private static void addChunkSpan(LongSet into, Vec3 a, Vec3 b, double maxStep) {
        addChunk(into, b);
        double length = a.distanceTo(b);
        // Example: 5 blocks at a 1.640625 step gives 4 samples, adding points at 1.25, 2.5 and
        // 3.75 blocks plus b itself. A zero length adds only b; a is left to the caller.
        int samples = (int) Math.ceil(length / maxStep);
        for (int i = 1; i < samples; i++) {
            addChunk(into, a.lerp(b, (double) i / samples));
        }
    }

    private static void addChunk(LongSet into, Vec3 pos) {
        // Flooring before the shift keeps negative coordinates right: x = -0.5 floors to -1 and
        // lands in chunk -1, not 0.
        into.add(ChunkPos.asLong(SectionPos.blockToSectionCoord(Mth.floor(pos.x)),
                SectionPos.blockToSectionCoord(Mth.floor(pos.z))));
    }

    /* =====================================================================
     * SUMMON CEREMONY
     *
     * Time and weather are seized on summon and restored when he is removed.
     * ===================================================================*/

    /** True when the daylight cycle was on before we turned it off. */
    private boolean restoreDaylightCycle = false;

    private void seizeTheSun() {
        if (!DogConfig.COMMON.shiftTimeOnSummon.get()) {
            return;
        }
        ServerLevel level = (ServerLevel) level();
        if (DogConfig.COMMON.freezeDaylightCycle.get()) {
            GameRules.BooleanValue doDaylight = level.getGameRules().getRule(GameRules.RULE_DAYLIGHT);
            // Captured only while still false, so a second call, made after the rule is already
            // off, cannot overwrite a saved true.
            if (!restoreDaylightCycle) {
                restoreDaylightCycle = doDaylight.get();
            }
            doDaylight.set(false, level.getServer());
        }
        level.setDayTime(dayTimeAt(level, DogConfig.COMMON.summonTimeOfDay.get()));
    }

    /** True once we have snapshotted the weather to put back on despawn. */
    private boolean stoleWeather = false;
    /** True when the weather cycle was on before we turned it off. */
    private boolean restoreWeatherCycle = false;
    /** Snapshot of the weather the Devourer displaced, restored on despawn. */
    private boolean previousRaining = false;
    private boolean previousThundering = false;

    /** Weather duration passed to {@code setWeatherParameters}. */
    private static final int SUMMON_WEATHER_TICKS = 24000;

    /** Permission level for the configured summon/departure commands. */
    private static final int COMMAND_PERMISSION_LEVEL = 4;

    /** Radius of the coil the body is laid out on at spawn. */
    private static final double SPAWN_COIL_RADIUS = 12.0;
    /** Arc length between coil samples. */
    private static final double SPAWN_COIL_STEP = 2.0;
    /** Height gained per full revolution of the coil. */
    private static final double SPAWN_COIL_RISE_PER_LOOP = 3.5;

    private void seizeTheSky() {
        if (!DogConfig.COMMON.setWeatherOnSummon.get()) {
            return;
        }
        ServerLevel level = (ServerLevel) level();
        // Snapshotted once; later calls keep the first snapshot.
        if (!stoleWeather) {
            previousRaining = level.isRaining();
            previousThundering = level.isThundering();
            stoleWeather = true;
        }
        if (DogConfig.COMMON.freezeWeather.get()) {
            GameRules.BooleanValue doWeather = level.getGameRules().getRule(GameRules.RULE_WEATHER_CYCLE);
            if (!restoreWeatherCycle) {
                restoreWeatherCycle = doWeather.get();
            }
            doWeather.set(false, level.getServer());
        }
        switch (DogConfig.COMMON.summonWeather()) {
            case CLEAR -> setWeather(level, false, false);
            case RAIN -> setWeather(level, true, false);
            case THUNDER -> setWeather(level, true, true);
            default -> { /* weather left untouched */ }
        }
    }

    /** Applies one weather preset for {@link #SUMMON_WEATHER_TICKS}. */
    private static void setWeather(ServerLevel level, boolean raining, boolean thundering) {
        if (raining) {
            // The arguments are clear time, weather time, raining and thundering. 24000 ticks is
            // one in-game day.
            level.setWeatherParameters(0, SUMMON_WEATHER_TICKS, true, thundering);
        } else {
            level.setWeatherParameters(SUMMON_WEATHER_TICKS, 0, false, false);
        }
    }

    /**
     * Runs a configured list of commands as this entity at permission level
     * {@link #COMMAND_PERMISSION_LEVEL}, with output suppressed. Blank entries
     * are skipped; a failing command is logged and does not stop the rest.
     */
    private void runConfiguredCommands(List<? extends String> commands, String phase) {
        if (commands.isEmpty() || !(level() instanceof ServerLevel level)) {
            return;
        }
        MinecraftServer server = level.getServer();
        // Runs as this entity at permission level 4, with feedback suppressed.
        CommandSourceStack source = createCommandSourceStack()
                .withPermission(COMMAND_PERMISSION_LEVEL)
                .withSuppressedOutput();
        for (String command : commands) {
            if (command == null || command.isBlank()) {
                continue;
            }
            try {
                server.getCommands().performPrefixedCommand(source, command);
            } catch (Exception e) {
                Dog.LOGGER.error("Devourer {} command failed: {}", phase, command, e);
            }
        }
    }

    /** The given time of day on the current day, never negative. */
    private static long dayTimeAt(ServerLevel level, int timeOfDay) {
        long current = level.getDayTime();
        // Rounds down to the start of the current day and adds the offset. Example: a day time of
        // 50000 with an offset of 18000 gives 48000 + 18000 = 66000.
        long at = (current - Math.floorMod(current, 24000L)) + timeOfDay;
        // Lifts a negative result into the non-negative range in whole days.
        while (at < 0L) {
            at += 24000L;
        }
        return at;
    }

    /**
     * Puts him in {@link DevourerPhase#INTRO}, plays the spawn sounds, pulls
     * the body to his position and sends the intro cinematic, title card and
     * summon quote to nearby players.
     */
    private void beginIntro() {
        setPhase(DevourerPhase.INTRO);
        level().playSound(null, this, ModSounds.SPAWN.get(), SoundSource.HOSTILE, 12.0F, 0.9F);
        level().playSound(null, this, ModSounds.RIFT_BREAK.get(), SoundSource.HOSTILE, 12.0F, 0.7F);
        pullBodyThrough(this.position());
        // Anchored 10 blocks below his position.
        broadcastIntro(ClientboundPhase2Packet.STAGE_INTRO_HOLE, position().subtract(0.0, 10.0, 0.0));
        sendTitleCard();
        sendSummonQuote();
    }

    /** Starts the devour cutscene: no boss bar, body pulled onto him. */
    private void beginDevour() {
        setPhase(DevourerPhase.DEVOUR);
        bossEvent.setVisible(false);
        pullBodyThrough(this.position());
    }

    /** Sends the summon quote to players within 160 blocks, like the title card. */
    public void sendSummonQuote() {
        for (ServerPlayer p : ((ServerLevel) level()).players()) {
            if (p.distanceToSqr(this) <= 160 * 160) {
                DogNetwork.sendToPlayer(p, new ClientboundBossQuotePacket());
            }
        }
    }

    /** Sends the title card to players within 160 blocks. */
    public void sendTitleCard() {
        for (ServerPlayer p : ((ServerLevel) level()).players()) {
            if (p.distanceToSqr(this) <= 160 * 160) {
                DogNetwork.sendToPlayer(p, new ClientboundBossQuotePacket(ClientboundBossQuotePacket.MODE_TITLE_CARD, ""));
            }
        }
    }

    /** Broadcasts a cinematic event at a position to players within 256 blocks. */
    public void broadcastIntro(byte event, Vec3 mouth) {
        ClientboundPhase2Packet pkt = new ClientboundPhase2Packet(event, mouth.x, mouth.y, mouth.z);
        for (ServerPlayer p : ((ServerLevel) level()).players()) {
            // 65536 = 256 × 256.
            if (p.distanceToSqr(this) < 65536.0) {
                DogNetwork.sendToPlayer(p, pkt);
            }
        }
    }

    // --- Bossbar visibility ----------------------------------------------

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // No boss bar during the devour cutscene.
        if (!devourCutscene) bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // Keeps the boss bar title in step with the entity's name.
        bossEvent.setName(getDisplayName());
    }

    // --- Contact damage --------------------------------------------------

    /**
     * Damages every living non-boss entity overlapping the head's bounding
     * box, with knockback on a landed hit.
     */
    private void doContactDamage() {
        float amount = DogConfig.COMMON.biteDamage.get().floatValue() * damageMultiplier();
        DamageSource source = ModDamageTypes.devour(level(), this);
        // Only the head's own box is hit here; the predicate keeps his own parts out.
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox(),
                t -> !isBossPart(t))) {
            // Only a hit that landed knocks back.
            if (e.hurt(source, amount)) {
                double kb = DogConfig.COMMON.contactKnockback.get();
                if (kb > 0) {
                    // The vector points from the target to him, so the knockback pushes the target
                    // away.
                    e.knockback(kb, this.getX() - e.getX(), this.getZ() - e.getZ());
                }
                // Only player hits feed the taunt tally.
                if (e instanceof ServerPlayer) onDealtPlayerHit();
            }
        }
    }

    // --- Path history ----------------------------------------------------

    private void recordPathHistory() {
        Vec3 pos = this.position();
        if (history.isEmpty()) {
            // The first sample starts the cumulative path distance at zero.
            history.addLast(new HistoryEntry(pos, this.getYRot(), this.getXRot(), 0.0));
            return;
        }
        HistoryEntry last = history.getLast();
        double moved = pos.distanceTo(last.pos);
        // Moves under 0.05 blocks are skipped so a hovering head does not flood the history with
        // near-duplicate entries. The distance is not lost, because the next entry measures from
        // the last kept one.
        if (moved < MIN_RECORD_DISTANCE) return;

        // Path distance is cumulative arc length along the head's route, not straight-line
        // distance. It only grows, which samplePathAt and trimHistory rely on.
        history.addLast(new HistoryEntry(pos, this.getYRot(), this.getXRot(), last.pathDistance + moved));
        trimHistory();
    }

    /**
     * Drops the oldest entries while the second-oldest one still lies at
     * least {@link #requiredPathLength()} behind the head, so the tail can
     * always be interpolated.
     */
    private void trimHistory() {
        double headDistance = history.getLast().pathDistance;
        // At least two entries always remain, so samplePathAt always has a span to interpolate.
        while (history.size() > 2) {
            Iterator<HistoryEntry> it = history.iterator();
            it.next();
            HistoryEntry secondOldest = it.next();
            // Stop once dropping the oldest entry would leave nothing at or beyond
            // requiredPathLength behind the head. Example: with the head at 1000 and 341.25
            // required, an oldest entry at 650 and a second-oldest at 660 both stay, because 1000
            // - 660 = 340 falls short.
            if (headDistance - secondOldest.pathDistance < requiredPathLength()) break;
            history.removeFirst();
        }
    }

    /* =====================================================================
     * SEGMENT CHAIN MANAGEMENT
     * ===================================================================*/

    /**
     * Lays the initial path as a coil of radius {@link #SPAWN_COIL_RADIUS}
     * centred in his facing direction, rising {@link #SPAWN_COIL_RISE_PER_LOOP}
     * per revolution towards the tail and ending at his position, then spawns
     * the segments along it.
     */
    private void spawnSegmentChain() {
        ServerLevel level = (ServerLevel) level();
        Vec3 headPos = this.position();
        history.clear();

        // With 102 links at 3.28125, ceil(341.25 / 2) = 171 steps, giving 172 coil points.
        int steps = (int) Math.ceil(requiredPathLength() / SPAWN_COIL_STEP);
        double yawRad = Math.toRadians(this.getYRot());
        Vec3 center = headPos.add(Math.sin(yawRad) * SPAWN_COIL_RADIUS, 0.0, -Math.cos(yawRad) * SPAWN_COIL_RADIUS);
        // This is the head's angle on the circle. s = 0 maps back to exactly this point, so the
        // last sample is the head itself.
        double baseAngle = Math.atan2(headPos.z - center.z, headPos.x - center.x);
        Vec3[] coil = new Vec3[steps + 1];
        for (int i = 0; i <= steps; i++) {
            // s is arc length back from the head. The tail end (i = 0) has the largest s, and the
            // head (i = steps) has zero.
            double s = (steps - i) * SPAWN_COIL_STEP;
            double angle = baseAngle + s / SPAWN_COIL_RADIUS;
            // Height rises by SPAWN_COIL_RISE_PER_LOOP every 2π × 12 ≈ 75.4 blocks of arc.
            // Example: s = 342 is about 4.5 turns, so the tail end starts about 15.9 blocks above
            // the head.
            double y = headPos.y + s / (2 * Math.PI * SPAWN_COIL_RADIUS) * SPAWN_COIL_RISE_PER_LOOP;
            coil[i] = new Vec3(center.x + Math.cos(angle) * SPAWN_COIL_RADIUS, y,
                    center.z + Math.sin(angle) * SPAWN_COIL_RADIUS);
        }
        // Rotation of each sample follows the coil's tangent.
        for (int i = 0; i <= steps; i++) {
            // Central difference over the neighbouring samples, falling back to one-sided at both
            // ends. The tangent points towards the head, the direction of travel.
            Vec3 tangent = coil[Math.min(i + 1, steps)].subtract(coil[Math.max(i - 1, 0)]);
            float yRot = this.getYRot();
            float xRot = this.getXRot();
            if (tangent.lengthSqr() > 1.0E-6) {
                // atan2 gives the angle from +X. Subtracting 90 converts it to Minecraft yaw,
                // where 0 faces +Z.
                yRot = (float) Math.toDegrees(Math.atan2(tangent.z, tangent.x)) - 90.0F;
                double horizontal = Math.sqrt(tangent.x * tangent.x + tangent.z * tangent.z);
                // Negated because Minecraft pitch is positive when looking down, so a rising
                // tangent gives a negative pitch.
                xRot = (float) -Math.toDegrees(Math.atan2(tangent.y, horizontal));
            }
            // Distances end at requiredPathLength for the head, so the first sample can sit
            // slightly below zero: 341.25 - 342 = -0.75.
            double pathDistance = requiredPathLength() - (steps - i) * SPAWN_COIL_STEP;
            history.addLast(new HistoryEntry(coil[i], yRot, xRot, pathDistance));
        }

        for (int i = 0; i < segmentCount; i++) {
            // The last index gets the TAIL entity type; every other index gets SEGMENT.
            final boolean isTail = i == segmentCount - 1;
            DevourerSegmentEntity seg;
            if (isTail) {
                seg = ModEntities.TAIL.get().create(level);
            } else {
                seg = ModEntities.SEGMENT.get().create(level);
            }
            // A failed create leaves that slot out of segmentUUIDs, so every later link follows
            // one place closer to the head.
            if (seg == null) continue;

            // This uses the same formula as updateSegmentFollowTargets, so the first follow target
            // matches the spawn spot. Segment i sits (i + 1) links behind the head. The tail (i =
            // 101 by default) starts 334.6875 blocks back, inside the 341.25 the coil covers.
            HistoryEntry origin = samplePathAt(requiredPathLength() - (i + 1) * segmentSpacing);
            seg.moveTo(origin.pos.x, origin.pos.y, origin.pos.z, origin.yRot, origin.xRot);
            seg.setSegmentIndex(i);
            seg.setHeadUUID(this.getUUID());
            // Segments share his health values.
            AttributeInstance chainHealth = seg.getAttribute(Attributes.MAX_HEALTH);
            // Each link starts with the head's current max health and current health. This is a
            // one-time copy at spawn.
            if (chainHealth != null) {
                chainHealth.setBaseValue(this.getMaxHealth());
                seg.setHealth(this.getHealth());
            }
            level.addFreshEntity(seg);
            segmentUUIDs.add(seg.getUUID());
        }

        // Forced chunks are claimed for the new coil at once, instead of waiting for the next tick
        // that is a multiple of 5.
        updateForcedChunks();
    }

    /**
     * Collapses the body onto {@code exit}: the path history is reset there
     * and every segment is moved onto that point.
     */
    public void pullBodyThrough(Vec3 exit) {
        // The history is reset before the segments move, so the next updateSegmentFollowTargets
        // also samples onto exit.
        collapsePathOnto(exit);
        if (!(this.level() instanceof ServerLevel sl)) return;
        for (UUID uuid : segmentUUIDs) {
            if (sl.getEntity(uuid) instanceof DevourerSegmentEntity seg) {
                seg.moveTo(exit.x, exit.y, exit.z, this.getYRot(), this.getXRot());
                seg.setFollowTarget(exit, this.getYRot(), this.getXRot());
            }
        }
        updateForcedChunks();
    }

    /**
     * Replaces the history with two coincident samples at {@code exit}
     * spanning the full path length.
     */
    private void collapsePathOnto(Vec3 exit) {
        history.clear();
        history.addLast(new HistoryEntry(exit, this.getYRot(), this.getXRot(), 0.0));
        // The two entries share a position but lie requiredPathLength apart. Every sample
        // therefore lands on exit, and later head movement extends the distance from
        // requiredPathLength onwards.
        history.addLast(new HistoryEntry(exit, this.getYRot(), this.getXRot(), requiredPathLength()));
    }

    /** The last segment of the chain, or null if there is none or on the client. */
    @Nullable
    public Entity getTailEntity() {
        if (segmentUUIDs.isEmpty() || !(level() instanceof ServerLevel sl)) return null;
        return sl.getEntity(segmentUUIDs.get(segmentUUIDs.size() - 1));
    }

    /** Glow when configured, except during the devour cutscene. */
    private boolean shouldGlow() {
        return DogConfig.COMMON.bodyGlow.get() && !devourCutscene;
    }

    /**
     * Assigns every segment its follow target: segment {@code i} rides
     * {@code (i+1)} * spacing behind the head along the path. The bounds of
     * all samples are used to refresh the contact candidates.
     */
    private void updateSegmentFollowTargets() {
        if (segmentUUIDs.isEmpty() || history.isEmpty()) return;
        ServerLevel sl = (ServerLevel) level();
        double head = history.getLast().pathDistance;
        boolean glow = shouldGlow();
        // The box starts at the head's position and grows to cover every link's target.
        double lx = getX(), ly = getY(), lz = getZ();
        double hx = lx, hy = ly, hz = lz;
        for (int i = 0; i < segmentUUIDs.size(); i++) {
            // The position in segmentUUIDs sets the offset, not the index stored on the segment.
            // After removeRandomSegment, the following links move up one slot and close the gap.
            HistoryEntry sample = samplePathAt(head - (i + 1) * segmentSpacing);
            lx = Math.min(lx, sample.pos.x);
            ly = Math.min(ly, sample.pos.y);
            lz = Math.min(lz, sample.pos.z);
            hx = Math.max(hx, sample.pos.x);
            hy = Math.max(hy, sample.pos.y);
            hz = Math.max(hz, sample.pos.z);
            UUID uuid = segmentUUIDs.get(i);
            // Links not currently found are skipped, but they keep their slot in the spacing.
            Entity e = sl.getEntity(uuid);
            if (e instanceof DevourerSegmentEntity seg) {
                seg.setFollowTarget(sample.pos, sample.yRot, sample.xRot);
                // Written only on change, so an unchanged glow flag is not resent every tick.
                if (seg.hasGlowingTag() != glow) seg.setGlowingTag(glow);
                seg.applyFollowNow();
            }
        }
        refreshContactCandidates(sl, new AABB(lx, ly, lz, hx, hy, hz));
    }

    /**
     * Living entities near the body, refreshed once per tick from the body's
     * bounding box.
     */
    private List<LivingEntity> contactCandidates = List.of();

    /** Padding added around the body's bounds for the contact query. */
    private static final double CONTACT_QUERY_PADDING = 12.0;

    public static final byte EVENT_WARP_BURST = 61;
    public static final byte EVENT_WARP_TRAIL = 62;

    /** Rebuilds the contact candidate list from the body's current bounding box. */
    private void refreshContactCandidates(ServerLevel sl, AABB body) {
        if (!DogConfig.COMMON.contactDamageEnabled.get()) {
            contactCandidates = List.of();
            return;
        }
        contactCandidates = sl.getEntitiesOfClass(LivingEntity.class,
                body.inflate(CONTACT_QUERY_PADDING), t -> !isBossPart(t));
    }

    public List<LivingEntity> contactCandidates() {
        return contactCandidates;
    }

    /**
     * Samples the head path at the given path distance, interpolating
     * position, yaw and pitch between the two neighbouring entries.
     */
    private HistoryEntry samplePathAt(double targetDistance) {
        HistoryEntry before = null; // pathDistance <= target
        HistoryEntry after = null;  // pathDistance  > target
        Iterator<HistoryEntry> it = history.descendingIterator();
        while (it.hasNext()) {
            HistoryEntry he = it.next();
            if (he.pathDistance <= targetDistance) {
                before = he;
                break;
            }
            after = he;
        }
        // The target is older than every entry, so the oldest one is returned as is.
        if (before == null) return history.getFirst();
        // The target lies at or past the newest entry, which is returned unchanged.
        if (after == null) return before;

        double span = after.pathDistance - before.pathDistance;
        // Guards the division below against two entries that share a path distance.
        if (span < 1.0E-7) return before;
        // t runs from 0 at before to 1 at after. Example: before at 100, after at 104 and a target
        // of 103 give t = 0.75.
        float t = (float) ((targetDistance - before.pathDistance) / span);
        // Yaw uses rotLerp so a turn across the ±180 seam goes the short way: 170 to -170 at t =
        // 0.5 gives 180, not 0. Pitch stays within ±90 and is lerped plainly.
        return new HistoryEntry(
                before.pos.lerp(after.pos, t),
                Mth.rotLerp(t, before.yRot, after.yRot),
                Mth.lerp(t, before.xRot, after.xRot),
                targetDistance);
    }

    /* =====================================================================
     * NBT
     * ===================================================================*/

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("RestoreDaylightCycle", restoreDaylightCycle);
        tag.putInt("SegmentCount", segmentCount);
        tag.putDouble("SegmentSpacing", segmentSpacing);
        tag.putBoolean("StoleWeather", stoleWeather);
        tag.putBoolean("RestoreWeatherCycle", restoreWeatherCycle);
        tag.putBoolean("PreviousRaining", previousRaining);
        tag.putBoolean("PreviousThundering", previousThundering);
        tag.putInt("PlayerHitTally", playerHitTally);
        tag.putBoolean("Taunted75", taunted75);
        tag.putBoolean("Taunted25", taunted25);
        tag.putBoolean("TauntedP2Hit", tauntedP2Hit);
        tag.putBoolean("ConfigStatsApplied", configStatsApplied);
        tag.putBoolean("DevourCutscene", devourCutscene);
        tag.putBoolean("PhaseTwo", isPhaseTwo());
        tag.putBoolean("InTransition", getPhase() == DevourerPhase.TRANSITION);
        tag.putFloat("PlayerDamageScale", playerDamageScale);
        tag.putInt("DeathBudget", getDeathBudget());
        tag.putInt("AbandonedTicks", abandonedTicks);
        ListTag contribution = new ListTag();
        for (var e : damageContribution.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", e.getKey());
            entry.putFloat("Dmg", e.getValue());
            contribution.add(entry);
        }
        tag.put("DamageContribution", contribution);
        tag.putBoolean("SegmentsSpawned", segmentsSpawned);
        tag.putBoolean("FuneralStarted", funeralStarted);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        restoreDaylightCycle = tag.getBoolean("RestoreDaylightCycle");
        // Missing keys keep the defaults.
        if (tag.contains("SegmentCount")) segmentCount = tag.getInt("SegmentCount");
        if (tag.contains("SegmentSpacing")) segmentSpacing = tag.getDouble("SegmentSpacing");
        stoleWeather = tag.getBoolean("StoleWeather");
        restoreWeatherCycle = tag.getBoolean("RestoreWeatherCycle");
        previousRaining = tag.getBoolean("PreviousRaining");
        previousThundering = tag.getBoolean("PreviousThundering");
        playerHitTally = tag.getInt("PlayerHitTally");
        taunted75 = tag.getBoolean("Taunted75");
        taunted25 = tag.getBoolean("Taunted25");
        tauntedP2Hit = tag.getBoolean("TauntedP2Hit");
        configStatsApplied = tag.getBoolean("ConfigStatsApplied");
        if (tag.getBoolean("DevourCutscene")) {
            devourCutscene = true;
            killOnLoad = true; // a cutscene body does not survive a reload
        }
        // Saved mid-transition counts as phase two.
        if (tag.getBoolean("PhaseTwo") || tag.getBoolean("InTransition")) {
            setPhaseTwo();
        }
        playerDamageScale = tag.contains("PlayerDamageScale")
                ? tag.getFloat("PlayerDamageScale") : 1.0F;
        // A missing key restores the -1 "not yet set" sentinel.
        setDeathBudget(tag.contains("DeathBudget") ? tag.getInt("DeathBudget") : -1);
        abandonedTicks = tag.getInt("AbandonedTicks");
        damageContribution.clear();
        ListTag contribution = tag.getList("DamageContribution", Tag.TAG_COMPOUND);
        for (int i = 0; i < contribution.size(); i++) {
            CompoundTag entry = contribution.getCompound(i);
            damageContribution.put(entry.getUUID("Id"), entry.getFloat("Dmg"));
        }
        // The body is noSave and is rebuilt on the first tick; the summon is not run again.
        segmentsSpawned = tag.getBoolean("SegmentsSpawned");
        // Saved while dying: the dying sequence plays again and ends in the death.
        funeralStarted = tag.getBoolean("FuneralStarted");
        if (funeralStarted) setPhase(DevourerPhase.DYING);
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_WARP_BURST) {
            WarpRingEffects.addBurst(this);
        } else if (id == EVENT_WARP_TRAIL) {
            WarpRingEffects.addTrailRing(this);
        } else {
            // Other ids fall through to vanilla handling.
            super.handleEntityEvent(id);
        }
    }

    /* =====================================================================
     * DEATH SEQUENCE
     *
     * {@link #die} defers into the DYING phase; the goal calls
     * {@link #finishFuneral()} to actually kill him.
     * ===================================================================*/

    private boolean funeralStarted = false;

    /** The damage source of the deferred death, used by {@link #finishFuneral()}. */
    @Nullable
    private DamageSource deathCause = null;

    @Override
    public void die(DamageSource cause) {
        // The first non-bypassing death is deferred: he stays at 1 hp,
        // invulnerable, in the DYING phase.
        if (!level().isClientSide && !funeralStarted
                && !cause.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            funeralStarted = true;
            deathCause = cause;
            // One health point keeps him alive, and setInvulnerable blocks ordinary damage while
            // the DYING phase plays out.
            setHealth(1.0F);
            setInvulnerable(true);
            setPhase(DevourerPhase.DYING);
            return;
        }
        super.die(cause);
    }

    /** Completes the deferred death; called by the goal at the end of the dying sequence. */
    public void finishFuneral() {
        if (level().isClientSide) return;

        this.setInvulnerable(false);
        // Health is zeroed before super.die. Calling super.die directly skips the deferral in die.
        this.setHealth(0.0F);
        this.grantSlayerAchievement();
        // Vanilla death runs with the deferred cause, or with a generic source if none was kept.
        super.die(deathCause != null ? deathCause : damageSources().generic());
        // KILLED counts as a destroying removal, so remove() restores time and weather and runs
        // the departure commands.
        this.remove(Entity.RemovalReason.KILLED);
    }

    private void grantSlayerAchievement() {
        if (!(level() instanceof ServerLevel sl) || damageContribution.isEmpty()) return;
        float total = 0.0F;
        for (float dmg : damageContribution.values()) total += dmg;
        // Prevents dividing by a zero total below.
        if (total <= 0.0F) return;

        // Participants are players with recorded damage, not everyone who was nearby.
        int participants = Math.max(1, damageContribution.size());
        // A player qualifies with at least ACHIEVEMENT_FAIR_SHARE / participants
        // of the total damage, but never less than ACHIEVEMENT_MIN_FRACTION.
        double threshold = Math.max(ACHIEVEMENT_MIN_FRACTION,
                ACHIEVEMENT_FAIR_SHARE / participants);
        MinecraftServer server = sl.getServer();
        AdvancementHolder advancement = server.getAdvancements().get(SLAYER_ADVANCEMENT);
        if (advancement == null) return;
        for (var e : damageContribution.entrySet()) {
            if (e.getValue() / total < threshold) continue;
            ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
            // Players offline at the kill are skipped.
            if (player == null) continue;
            // Every remaining criterion is awarded, which completes the advancement whatever
            // criteria it defines.
            for (String criterion : player.getAdvancements()
                    .getOrStartProgress(advancement).getRemainingCriteria()) {
                player.getAdvancements().award(advancement, criterion);
            }
        }
    }

    /* =====================================================================
     * LIFE-CYCLE
     * ===================================================================*/

    public int remainingSegmentCount() {
        return segmentUUIDs.size();
    }

    /**
     * Removes one random segment and returns where it was (his own position
     * if the entity was not found), or null if there is none or on the client.
     */
    @Nullable
    public Vec3 removeRandomSegment() {
        if (segmentUUIDs.isEmpty() || !(level() instanceof ServerLevel sl)) return null;
        // If the entity is not found, the UUID is still dropped and his own position is returned.
        UUID uuid = segmentUUIDs.remove(getRandom().nextInt(segmentUUIDs.size()));
        Entity seg = sl.getEntity(uuid);
        Vec3 spot = seg != null ? seg.position() : this.position();
        if (seg != null) seg.discard();
        return spot;
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Time and weather are restored only when shouldDestroy is true. DISCARDED and KILLED both
        // qualify; an unload or dimension change does not, and the saved flags keep the snapshot.
        if (!level().isClientSide && level() instanceof ServerLevel sl) {
            // Turn the daylight cycle back on if we turned it off.
            if (reason.shouldDestroy() && restoreDaylightCycle) {
                GameRules.BooleanValue doDaylight = sl.getGameRules().getRule(GameRules.RULE_DAYLIGHT);
                doDaylight.set(true, sl.getServer());
            }
            // Restore the weather cycle if we turned it off, then put the
            // previous weather back.
            if (reason.shouldDestroy() && stoleWeather) {
                if (restoreWeatherCycle) {
                    GameRules.BooleanValue doWeather = sl.getGameRules().getRule(GameRules.RULE_WEATHER_CYCLE);
                    doWeather.set(true, sl.getServer());
                }
                // Reapplies the snapshot through the same presets, again for 24000 ticks.
                setWeather(sl, previousRaining, previousThundering);
            }
            // Discard the whole chain.
            for (UUID uuid : segmentUUIDs) {
                Entity seg = sl.getEntity(uuid);
                if (seg != null) seg.discard();
            }
            // Release all chunk tickets.
            LongIterator it = forcedChunks.iterator();
            while (it.hasNext()) {
                long packed = it.nextLong();
                DogChunkTickets.CONTROLLER.forceChunk(sl, this,
                        ChunkPos.getX(packed), ChunkPos.getZ(packed), false, true);
            }
            forcedChunks.clear();
            LongIterator loadedIt = loadedChunks.iterator();
            while (loadedIt.hasNext()) {
                long packed = loadedIt.nextLong();
                DogChunkTickets.CONTROLLER.forceChunk(sl, this,
                        ChunkPos.getX(packed), ChunkPos.getZ(packed), false, false);
            }
            loadedChunks.clear();
            if (reason.shouldDestroy() && sl.getServer() != null) {
                EnchantDevourHandler.restoreAll(sl.getServer());
            }
            // Departure commands run only for a real summon, not the devour cutscene body.
            if (reason.shouldDestroy() && segmentsSpawned && !devourCutscene) {
                runConfiguredCommands(DogConfig.COMMON.departureCommands.get(), "departure");
            }
        }
        super.remove(reason);
    }

    /* =====================================================================
     * HISTORY ENTRY
     * ===================================================================*/

    private static final class HistoryEntry {
        final Vec3 pos;
        final float yRot;
        final float xRot; // pitch, so segments pitch with his dives/climbs
        final double pathDistance;

        HistoryEntry(Vec3 pos, float yRot, float xRot, double pathDistance) {
            this.pos = pos;
            this.yRot = yRot;
            this.xRot = xRot;
            this.pathDistance = pathDistance;
        }
    }

    // --- Colour ----------------------------------------------------------

    /** On the client the glow outline uses the configured glow colour. */
    @Override
    public int getTeamColor() {
        if (level().isClientSide) {
            return DogGlowColor.get();
        }
        return super.getTeamColor();
    }
}
