/*
 * Moves a gravity-free, collision-free projectile by hand each tick. On the server it also burns
 * the first eligible living entity in its path and removes itself on a hit or when its lifetime
 * runs out. A static, server-only registry keyed by dimension keeps live fireballs in spawn order.
 * `onAddedToLevel` and `onRemovedFromLevel` keep that registry current, `liveCount` reads it, and
 * `makeRoomFor` uses it to discard the oldest shots before a caller spawns another one under a
 * cap.
 */
package it.altedor.dog.entity.projectile;

import it.altedor.dog.DogConfig;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.registry.ModDamageTypes;
import it.altedor.dog.registry.ModEffects;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Devourer's fireball projectile.
 */
public class DogFireballEntity extends Projectile {

    /** Lifetime ceiling so a shot that never connects cleans itself up. */
    private static final int LIFETIME_TICKS = 140;

    public DogFireballEntity(EntityType<? extends DogFireballEntity> type, Level level) {
        super(type, level);
        // With physics and gravity off, the only thing that changes the position is the manual
        // `setPos` in `tick`, so the velocity set at launch is kept exactly.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // No synced data.
    }

    @Override
    public void tick() {
        super.tick();

        // Advance by the current velocity each tick.
        Vec3 motion = this.getDeltaMovement();
        // The move runs before the client-side return, so client copies advance with the same
        // per-tick step as the server.
        this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);

        if (this.level().isClientSide) return;

        // `tickCount` must exceed 140, so the shot is discarded on its 141st tick if it never
        // lands.
        if (this.tickCount > LIFETIME_TICKS) {
            this.discard();
            return;
        }

        // Burns the first living non-part entity it sweeps through (other than its owner), then fizzles out.
        AABB sweep = this.getBoundingBox().expandTowards(motion).inflate(0.3);
        // The box sits at the already-moved position and is stretched one more velocity step
        // ahead, then padded 0.3 blocks, so a fast shot catches entities it is about to pass. The
        // owner, boss parts and dead entities are filtered out.
        List<LivingEntity> hits = this.level().getEntitiesOfClass(LivingEntity.class, sweep, e ->
                e != this.getOwner() && !DevourerHeadEntity.isBossPart(e) && e.isAlive());

        for (LivingEntity hit : hits) {
            // The base damage comes from config and is scaled by the owning head's multiplier, or
            // by the global one when the owner is not a head. For example, 8 × 1.5 gives 12.
            float damage = DogConfig.COMMON.fireballDamage.get().floatValue();
            damage *= this.getOwner() instanceof DevourerHeadEntity devourer
                    ? devourer.damageMultiplier()
                    : DevourerHeadEntity.globalDamageMultiplier();
            // The effect, the player notification and the discard happen only when `hurt` reports
            // success. If it returns false, the loop tries the next candidate and the fireball
            // keeps flying.
            if (hit.hurt(ModDamageTypes.fireball(this.level(), this.getOwner()), damage)) {
                hit.addEffect(new MobEffectInstance(ModEffects.COSMIC_FLAME,
                        DogConfig.COMMON.cosmicFlameDurationTicks.get()));
                // A player hit notifies the owning head.
                if (hit instanceof Player && this.getOwner() instanceof DevourerHeadEntity head) {
                    head.onDealtPlayerDamage();
                }
                this.discard();
                return;
            }
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // 256 × 256 = 65536, compared against the squared distance passed in.
        return distance < 256.0 * 256.0; // 256 blocks
    }

    /**
     * Hits are resolved by the sweep in {@link #tick} instead.
     */
    @Override
    protected boolean canHitEntity(Entity entity) {
        // Returning false keeps the base projectile collision from ever selecting a target, so
        // damage comes only from the sweep above.
        return false;
    }

    // ── Per-level live-fireball cap bookkeeping ─────────────────────────
    //
    // Live fireballs per dimension, oldest first, tracked server-side only.
    private static final Map<ResourceKey<Level>, LinkedHashSet<DogFireballEntity>> LIVE_PER_LEVEL = new HashMap<>();

    /** Live fireball count in {@code level}. */
    public static int liveCount(Level level) {
        // A dimension with no registered fireballs has no set at all, which reads as zero.
        LinkedHashSet<DogFireballEntity> set = LIVE_PER_LEVEL.get(level.dimension());
        return set == null ? 0 : set.size();
    }

    /**
     * Discards the oldest fireballs in {@code level} until fewer than {@code cap} remain.
     */
    public static void makeRoomFor(Level level, int cap) {
        LinkedHashSet<DogFireballEntity> set = LIVE_PER_LEVEL.get(level.dimension());
        // The loop stops once the size is below `cap`, so room is left for exactly one more. For
        // example, cap 3 with 5 live discards the 3 oldest and leaves 2. The `isEmpty` check ends
        // the loop when `cap` is zero or negative.
        while (set != null && set.size() >= cap && !set.isEmpty()) {
            DogFireballEntity oldest = set.iterator().next();
            // The shot is taken out of the set before the discard, so the next pass of the loop
            // picks the next-oldest instead of the same one again.
            set.remove(oldest);
            oldest.discard();
        }
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        // Only server instances are registered, so counts and caps never include client copies.
        if (!this.level().isClientSide) {
            LIVE_PER_LEVEL
                    .computeIfAbsent(this.level().dimension(), k -> new LinkedHashSet<>())
                    .add(this);
        }
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        if (this.level().isClientSide) return;
        LinkedHashSet<DogFireballEntity> set = LIVE_PER_LEVEL.get(this.level().dimension());
        if (set != null) {
            set.remove(this);
            if (set.isEmpty()) {
                // An emptied set is dropped so the map does not keep dimension keys with nothing
                // in them.
                LIVE_PER_LEVEL.remove(this.level().dimension());
            }
        }
    }
}
