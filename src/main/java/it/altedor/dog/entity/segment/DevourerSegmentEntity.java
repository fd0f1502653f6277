/*
 * Body part of a multi-part boss that follows a head entity it finds by UUID. On the server, the
 * head pushes a wish position and rotation through setFollowTarget, and tick or applyFollowNow
 * applies it. Each tick the segment deals contact damage to overlapping living entities and
 * discards itself once the head has stayed unresolvable past a grace period. Hits on the segment
 * are claimed through DogHitTracker and forwarded, scaled, to the head, and effects and health are
 * delegated to it too. On the client, position is eased from lerpTo targets, yaw and pitch follow
 * the direction of travel, and a hurt flash is driven by an entity event.
 */
package it.altedor.dog.entity.segment;

import it.altedor.dog.DogConfig;
import it.altedor.dog.client.DogGlowColor;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.boss.DevourerPhase;
import it.altedor.dog.network.DogHitTracker;
import it.altedor.dog.registry.ModDamageTypes;
import it.altedor.dog.registry.ModSounds;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DevourerSegmentEntity extends LivingEntity implements GeoEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    protected static final double CONTACT_KNOCKBACK = 1.2;
    /** Ticks adrift before a segment with no head self-despawns. */
    private static final int HEAD_LOST_GRACE_TICKS = 20;
    /**
     * A factor of 1.0 makes the server tick land exactly on the target: current + (target -
     * current) * 1.0 = target.
     */
    private static final double FOLLOW_LERP_FACTOR = 1.0;

    private static final float CLIENT_ROTATION_SMOOTHING = 0.5F;
    /**
     * Caps how many ticks the client takes to reach a new server position, so a packet asking for
     * 3 steps is caught up in 2.
     */
    private static final int CLIENT_LERP_MAX_STEPS = 2;
    /**
     * Custom entity event id sent by showHitFeedback and intercepted in handleEntityEvent before
     * vanilla handling.
     */
    private static final byte EVENT_HURT_FLASH = 60;
    /**
     * Client-only countdown set to 10 by the flash event, decremented in tickClientInterpolation
     * and exposed through getHurtFlashTicks.
     */
    private int hurtFlashTicks;

    /**
     * Synced to clients, defaults to 0 and is persisted under "SegmentIndex".
     */
    private static final EntityDataAccessor<Integer> SEGMENT_INDEX =
            SynchedEntityData.defineId(DevourerSegmentEntity.class, EntityDataSerializers.INT);

    /**
     * Persisted with the entity, but only the server ever looks it up, in resolveHead.
     */
    @Nullable protected UUID headUUID;

    /**
     * Not saved; it is dropped whenever headUUID changes and reused only while the entity is still
     * alive.
     */
    @Nullable private transient Entity cachedHead;

    /**
     * Consecutive server ticks in which resolveHead returned null; reset to 0 as soon as the head
     * resolves.
     */
    private int ticksWithoutHead = 0;

    // Server-side follow target handed over by the head
    @Nullable private Vec3 followTargetPos;
    private float followTargetYRot, followTargetXRot;
    private boolean hasFollowTarget = false;

    /**
     * Remaining client ticks to reach clientLerpX/Y/Z; zero means no interpolation is pending.
     */
    private int clientLerpSteps;
    private double clientLerpX;
    private double clientLerpY;
    private double clientLerpZ;

    public DevourerSegmentEntity(EntityType<? extends DevourerSegmentEntity> type, Level level) {
        super(type, level);
        // Position is set directly every tick, so collision movement and gravity are switched off.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes();
    }

    @Override public boolean shouldRenderAtSqrDistance(double dist) { return true; }
    @Override public boolean isAlwaysTicking() { return true; }

    @Override public Iterable<ItemStack> getArmorSlots() { return Collections.emptyList(); }
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return ItemStack.EMPTY; }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {}
    @Override public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    @Override
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        // Effects go to the head instead, so with no resolvable head the effect is rejected and
        // the segment never holds one itself.
        Entity head = resolveHead();
        return head instanceof LivingEntity livingHead && livingHead.addEffect(effect, source);
    }

    @Override public boolean canBeAffected(MobEffectInstance e) { return false; }
    @Override public Collection<MobEffectInstance> getActiveEffects() { return List.of(); }
    @Override public boolean hasEffect(Holder<MobEffect> e) { return false; }
    @Nullable @Override public MobEffectInstance getEffect(Holder<MobEffect> e) { return null; }
    @Override public void heal(float amount) {}
    @Override public boolean canChangeDimensions(Level f, Level t) { return false; }
    @Override public boolean shouldShowName() { return false; }

    @Override
    public float getHealth() {
        // Mirrors the head's health; on the client resolveHead returns null, so the segment's own
        // health is reported there.
        Entity head = resolveHead();
        return head instanceof LivingEntity livingHead ? livingHead.getHealth() : super.getHealth();
    }

    // ── GeckoLib ─────────────────────────────────────────────────────────────
    public ResourceLocation getGeoModelResource() {
        return ResourceLocation.fromNamespaceAndPath("dog", "geo/devourer_segment.geo.json");
    }
    public ResourceLocation getGeoTextureResource() {
        return ResourceLocation.fromNamespaceAndPath("dog", "textures/entity/devourer_of_gods.png");
    }
    public ResourceLocation getGeoAnimationResource() {
        return ResourceLocation.fromNamespaceAndPath("dog", "animations/devourer_segment.animation.json");
    }
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    public void setSegmentIndex(int index) {
        this.entityData.set(SEGMENT_INDEX, index);
    }

    public int getSegmentIndex() {
        return this.entityData.get(SEGMENT_INDEX);
    }

    public void setHeadUUID(@Nullable UUID uuid) {
        // Clears the cache and restarts the grace count so the next resolveHead looks up the new
        // head rather than returning the old one.
        this.headUUID = uuid;
        this.cachedHead = null;
        this.ticksWithoutHead = 0;
    }

    /**
     * The target stays in force until replaced, because hasFollowTarget is never cleared; every
     * later server tick snaps the segment back to it.
     */
    public void setFollowTarget(Vec3 wishPos, float wishYRot, float wishXRot) {
        this.followTargetPos = wishPos;
        this.followTargetYRot = wishYRot;
        this.followTargetXRot = wishXRot;
        this.hasFollowTarget = true;
    }

    public void applyFollowNow() {
        // Places the segment immediately instead of waiting for its tick; it does nothing on the
        // client or before any target has been given.
        if (!hasFollowTarget || followTargetPos == null || level().isClientSide) return;
        setPos(followTargetPos.x, followTargetPos.y, followTargetPos.z);
        setYRot(followTargetYRot);
        setXRot(followTargetXRot);
        syncBodyRotation();
    }

    @Nullable
    protected Entity resolveHead() {
        // Lookup order: the cached entity if alive, then a server-level search by UUID; a dead
        // cached head forces a fresh search.
        if (headUUID == null) return null;
        if (cachedHead != null && cachedHead.isAlive()) return cachedHead;
        // cachedHead is only filled here, so on the client this method always yields null.
        if (!level().isClientSide) {
            Entity found = ((ServerLevel) level()).getEntity(headUUID);
            if (found != null && found.isAlive()) {
                cachedHead = found;
                return found;
            }
        }
        return null;
    }

    // ── Synced data ───────────────────────────────────────────────────────────
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SEGMENT_INDEX, 0);
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // Only the position is kept; the packet's rotation is ignored because the client derives
        // yaw and pitch from movement in tickClientInterpolation.
        this.clientLerpX = x;
        this.clientLerpY = y;
        this.clientLerpZ = z;
        this.clientLerpSteps = Math.min(steps, CLIENT_LERP_MAX_STEPS);
    }

    @Override
    public void tick() {
        // super.tick() is never called, so vanilla living-entity ticking is skipped and the tick
        // counter has to be advanced here.
        this.tickCount++;

        // Previous rotations are recorded before any change so the renderer can interpolate
        // between the old and new values.
        this.yRotO     = this.getYRot();
        this.xRotO     = this.getXRot();
        this.yBodyRotO = this.yBodyRot;
        this.yHeadRotO = this.yHeadRot;

        if (level().isClientSide) {
            tickClientInterpolation();
            syncBodyRotation();
            return;
        }

        if (hasFollowTarget && followTargetPos != null) {
            Vec3 current = position();
            // With the factor at 1.0 the smoothed point equals followTargetPos.
            Vec3 smoothed = current.add(followTargetPos.subtract(current).scale(FOLLOW_LERP_FACTOR));
            setPos(smoothed.x, smoothed.y, smoothed.z);
            setYRot(followTargetYRot);
            setXRot(followTargetXRot);
        }

        syncBodyRotation();

        // Grace period: the segment is discarded on the 21st consecutive headless tick, since the
        // check is > 20.
        Entity head = resolveHead();
        if (head == null) {
            ticksWithoutHead++;
            if (ticksWithoutHead > HEAD_LOST_GRACE_TICKS) {
                discard();
            }
        } else {
            ticksWithoutHead = 0;
        }

        doContactDamage();
    }

    private void doContactDamage() {
        // Config kill-switch for contact damage.
        if (!DogConfig.COMMON.contactDamageEnabled.get()) return;

        Entity head = resolveHead();
        // No contact damage during the transition phase.
        if (head instanceof DevourerHeadEntity dh && dh.getPhase() == DevourerPhase.TRANSITION) {
            return;
        }

        // Attribute the damage to the head when there is one.
        DamageSource source = head instanceof LivingEntity
                ? ModDamageTypes.devour(level(), head)
                : level().damageSources().generic();

        // Candidates come from the head; a segment whose head is gone falls back to its own box,
        // skipping every boss part.
        List<LivingEntity> candidates = head instanceof DevourerHeadEntity dh
                ? dh.contactCandidates()
                : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox(),
                        e -> !DevourerHeadEntity.isBossPart(e));
        if (candidates.isEmpty()) return;

        AABB mine = getBoundingBox();
        for (LivingEntity victim : candidates) {
            // Candidates listed by the head are not guaranteed to touch this segment, so each one
            // is tested against this segment's own box.
            if (!mine.intersects(victim.getBoundingBox())) continue;
            float contactDamage = DogConfig.COMMON.segmentContactDamage.get().floatValue();
            // The configured damage is scaled per victim, for example 10 × 1.5 = 15 with a
            // multiplier of 1.5.
            contactDamage *= head instanceof DevourerHeadEntity dh2
                    ? dh2.damageMultiplier()
                    : DevourerHeadEntity.globalDamageMultiplier();
            // Knockback and the head notification happen only when hurt reports that the damage
            // landed.
            if (victim.hurt(source, contactDamage)) {
                double kb = DogConfig.COMMON.contactKnockback.get();
                // The direction passed runs from the victim toward the segment, and vanilla
                // knockback pushes the victim away from that point.
                if (kb > 0) victim.knockback(kb, this.getX() - victim.getX(), this.getZ() - victim.getZ());
                // Only hits on players are reported to the head.
                if (victim instanceof Player && head instanceof DevourerHeadEntity dh3) {
                    dh3.onDealtPlayerDamage();
                }
            }
        }
    }

    private void syncBodyRotation() {
        // Body and head yaw are locked to the entity yaw, so the model never shows a separate head
        // turn.
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();
    }

    private void tickClientInterpolation() {
        if (hurtFlashTicks > 0) hurtFlashTicks--;

        Vec3 before = position();
        if (clientLerpSteps > 0) {
            // Each step covers 1/steps of the remaining gap; with a 4-block gap and 2 steps, it
            // moves 2 blocks and then the last 2.
            double nx = getX() + (clientLerpX - getX()) / clientLerpSteps;
            double ny = getY() + (clientLerpY - getY()) / clientLerpSteps;
            double nz = getZ() + (clientLerpZ - getZ()) / clientLerpSteps;
            clientLerpSteps--;
            setPos(nx, ny, nz);
        }
        Vec3 delta = position().subtract(before);
        // The squared-length threshold (about 0.001 blocks) keeps rotation steady when the segment
        // is effectively still.
        if (delta.lengthSqr() > 1.0E-6) {
            // Turn toward the direction of movement (Minecraft yaw convention).
            float targetYaw   = (float) (Math.atan2(delta.z, delta.x) * (180.0 / Math.PI)) - 90.0f;
            double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
            // The sign is negated so that upward movement produces a negative pitch.
            float targetPitch = (float) -(Math.atan2(delta.y, horizontal) * (180.0 / Math.PI));
            // rotLerp wraps across ±180°, so each tick closes half the angular gap the short way.
            setYRot (Mth.rotLerp(CLIENT_ROTATION_SMOOTHING, getYRot(),  targetYaw));
            setXRot (Mth.lerp   (CLIENT_ROTATION_SMOOTHING, getXRot(),  targetPitch));
        }
    }

    // ── Damage routing ───────────────────────────────────────────────────────

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved()) return false;

        // Segments are invulnerable while the head is cinematically invulnerable; this is checked
        // before the claim so a blocked hit consumes nothing.
        if (resolveHead() instanceof DevourerHeadEntity dog
                && dog.isCinematicallyInvulnerable()) {
            return false;
        }
        // Only one body part responds to a given hit; the others still show hit feedback when a
        // player is responsible.
        boolean counts = DogHitTracker.claim(source, this);
        boolean fromPlayer = DogHitTracker.responsiblePlayer(source) != null;
        if (!counts) {
            if (fromPlayer) showHitFeedback();
            // Unclaimed hits cause no damage, but they still report success when a player is
            // responsible.
            return fromPlayer;
        }

        Entity head = resolveHead();
        // Without a living head the hit is dropped, so a segment never loses its own health this
        // way.
        if (!(head instanceof LivingEntity livingHead)) return false;

        // The forwarded share is amount × ratio; for example, 20 damage with a ratio of 0.5 sends
        // 10 to the head.
        float forwarded = (float) (amount * DogConfig.COMMON.segmentDamageToHeadRatio.get());
        // Forward a scaled share of the damage to the head, through its segment-hit entry point
        // when it is the Devourer.
        boolean damaged = livingHead instanceof DevourerHeadEntity dog
                ? dog.acceptSegmentHit(source, forwarded)
                : livingHead.hurt(source, forwarded);
        if (damaged) showHitFeedback();
        return damaged;
    }

    /** Hurt flash, crit particles and break sound. */
    private void showHitFeedback() {
        // The event sets a 10-tick flash on clients; the 8 crit particles spread over 40% of the
        // bounding box.
        level().broadcastEntityEvent(this, EVENT_HURT_FLASH);
        ((ServerLevel) level()).sendParticles(
                ParticleTypes.CRIT,
                getX(), getY(0.5), getZ(),
                8, getBbWidth() * 0.4, getBbHeight() * 0.4, getBbWidth() * 0.4, 0.1);
        level().playSound(null, this, ModSounds.SEGMENT_BREAK.get(),
                SoundSource.HOSTILE, 1.0F, 1.0F);
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_HURT_FLASH) hurtFlashTicks = 10;
        else super.handleEntityEvent(id);
    }

    public int getHurtFlashTicks() { return hurtFlashTicks; }

    // ── Collision / interaction ──────────────────────────────────────────────
    @Override public boolean isPushable() { return false; }
    /**
     * The segment is not solid for collisions but stays pickable, so players can still target and
     * hit it.
     */
    @Override public boolean canBeCollidedWith() { return false; }
    @Override public boolean isPickable() { return true; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // The head UUID is written only when set, and readAdditionalSaveData restores it only if
        // present.
        tag.putInt("SegmentIndex", getSegmentIndex());
        if (headUUID != null) {
            tag.putUUID("HeadUUID", headUUID);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("SegmentIndex")) setSegmentIndex(tag.getInt("SegmentIndex"));
        if (tag.hasUUID("HeadUUID")) headUUID = tag.getUUID("HeadUUID");
    }

    @Override
    public ItemStack getPickResult() { return ItemStack.EMPTY; }

    /** On the client the outline colour comes from DogGlowColor. */
    @Override public int getTeamColor() {
        return level().isClientSide ? DogGlowColor.get() : super.getTeamColor();
    }
}
