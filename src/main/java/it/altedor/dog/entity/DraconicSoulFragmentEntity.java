/*
 * Server-side reward entity that lowers itself toward hoverY each tick and emits particles. Once
 * it has settled and is past a short delay, it checks nearby players and removes itself after the
 * first hand-off. The reward lives in synced entity data, so clients see the same stack. hoverY,
 * the descending flag and the reward are saved and restored, so a reloaded fragment resumes its
 * state. Whoever spawns it must call setHoverY; until then hoverY is 0.
 */
package it.altedor.dog.entity;

import it.altedor.dog.registry.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A reward that sinks slowly down to its hover height, hovers there with a particle aura, and is handed to
 * the first living, non-spectator player who comes within ~1.6 blocks. Anything that doesn't fit into the
 * player's inventory is dropped as an item. It always renders, regardless of distance.
 */
public class DraconicSoulFragmentEntity extends Entity {

    /** Spawn this many blocks above the reference position. */
    public static final double SPAWN_ABOVE = 14.0;
    /** Hover target, relative to the reference position. */
    public static final double HOVER_ABOVE = 2.0;

    /**
     * Descending from 14 to 2 blocks above the reference takes about 12 / 0.10 = 120 ticks.
     */
    private static final double DESCEND_SPEED = 0.10; // blocks per tick
    /**
     * Within this distance above hoverY, the fragment snaps to hoverY and stops descending.
     */
    private static final double ARRIVE_EPS = 0.05;
    private static final double PICKUP_RADIUS = 1.6;
    private static final int PICKUP_DELAY = 15; // ticks after spawn before it can be picked up

    /** The stack handed out on pickup, synced to clients. */
    private static final EntityDataAccessor<ItemStack> DATA_REWARD =
            SynchedEntityData.defineId(DraconicSoulFragmentEntity.class, EntityDataSerializers.ITEM_STACK);

    private double hoverY;
    private boolean descending = true;

    public DraconicSoulFragmentEntity(EntityType<? extends DraconicSoulFragmentEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Y level to descend to and hover at. */
    public void setHoverY(double y) {
        this.hoverY = y;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Default reward used until setReward overrides it.
        builder.define(DATA_REWARD, new ItemStack(ModItems.DRACONIC_SOUL_FRAGMENT.get()));
    }

    /**
     * Stores a copy, so later changes to the caller's stack don't alter the reward.
     */
    public void setReward(ItemStack stack) { this.entityData.set(DATA_REWARD, stack.copy()); }

    public ItemStack getReward() { return this.entityData.get(DATA_REWARD); }

    @Override
    public void tick() {
        super.tick();
        // Movement, particles and pickup all happen on the server only.
        if (!(level() instanceof ServerLevel sl)) return;

        if (descending) {
            // A fragment at or below hoverY gets a remaining distance of zero or less and snaps to
            // hoverY at once. The final step is capped at the remaining distance, so it never
            // passes below hoverY.
            double remaining = getY() - hoverY;
            if (remaining <= ARRIVE_EPS) {
                setPos(getX(), hoverY, getZ());
                descending = false;
            } else {
                setPos(getX(), getY() - Math.min(DESCEND_SPEED, remaining), getZ());
            }
        }

        emitAura(sl);

        // Both conditions must hold, so a fragment still descending at tick 16 cannot be picked
        // up.
        if (!descending && this.tickCount > PICKUP_DELAY) {
            for (ServerPlayer player : sl.players()) {
                if (player.isSpectator() || !player.isAlive()) continue;
                // Squared comparison: being within 1.6 blocks means a squared distance of at most
                // 2.56.
                if (player.distanceToSqr(this) <= PICKUP_RADIUS * PICKUP_RADIUS) {
                    collect(sl, player);
                    // Returns at once because collect has discarded the entity.
                    return;
                }
            }
        }
    }

    private void emitAura(ServerLevel sl) {
        double r = 0.6;
        sl.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 0.2, getZ(), 1,
                (this.random.nextDouble() - 0.5) * r, this.random.nextDouble() * 0.2,
                (this.random.nextDouble() - 0.5) * r, 0.005);
        // Portal particles are emitted only on even ticks, half the rate of the end rod particles.
        if ((this.tickCount & 1) == 0) {
            sl.sendParticles(ParticleTypes.PORTAL, getX(), getY() + 0.1, getZ(), 1,
                    (this.random.nextDouble() - 0.5) * r, (this.random.nextDouble() - 0.5) * r,
                    (this.random.nextDouble() - 0.5) * r, 0.02);
        }
    }

    private void collect(ServerLevel sl, ServerPlayer player) {
        ItemStack reward = getReward().copy();
        // addItem shrinks the copy by whatever fit, so any remainder is what gets dropped.
        player.addItem(reward);
        if (!reward.isEmpty()) {
            ItemEntity drop = new ItemEntity(sl, getX(), getY(), getZ(), reward);
            // The standard pickup delay stops the dropped leftover from being collected instantly.
            drop.setDefaultPickUpDelay();
            sl.addFreshEntity(drop);
        }
        sl.playSound(null, blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.7f, 0.6f);
        sl.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 0.2, getZ(), 18,
                0.25, 0.25, 0.25, 0.06);
        this.discard();
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return true;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys read as 0 and false, so a tag without Descending loads a fragment that
        // hovers in place.
        this.hoverY = tag.getDouble("HoverY");
        this.descending = tag.getBoolean("Descending");
        // Without a Reward key, the default stack from defineSynchedData stays in place.
        if (tag.contains("Reward")) {
            setReward(ItemStack.parseOptional(this.registryAccess(), tag.getCompound("Reward")));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putDouble("HoverY", this.hoverY);
        tag.putBoolean("Descending", this.descending);
        tag.put("Reward", getReward().saveOptional(this.registryAccess()));
    }
}
