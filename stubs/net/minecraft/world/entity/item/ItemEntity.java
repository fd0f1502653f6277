// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A dropped stack: falls to the ground, despawns after 6000 ticks unless unlimited, picked up by players it touches. */
public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final int LIFETIME = 6000;
    private static final int INFINITE_PICKUP_DELAY = 32767;
    private static final int INFINITE_LIFETIME = -32768;

    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack stack) {
        entityData.set(DATA_ITEM, stack);
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setUnlimitedLifetime() {
        age = INFINITE_LIFETIME;
    }

    @Override
    public void tick() {
        super.tick();
        if (getItem().isEmpty()) {
            discard();
            return;
        }
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        // Friction is fixed here; the game takes it from the block underneath, and its items also
        // bounce and float in water.
        double friction = onGround() ? 0.588 : 0.98;
        setDeltaMovement(v.x * friction, v.y * 0.98, v.z * friction);
        if (age != INFINITE_LIFETIME) age++;
        if (level().isClientSide) return;
        // The lifespan is fixed at 6000 ticks here; NeoForge takes it from the stack and posts an
        // expire event.
        if (age >= LIFETIME) {
            discard();
            return;
        }
        if (pickupDelay == 0) {
            // Pickup is driven from the item's tick here; in the game the player's own tick
            // touches nearby items.
            for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0),
                    p -> p.isAlive() && !p.isSpectator())) {
                playerTouch(player);
                if (isRemoved()) break;
            }
        }
    }

    public void playerTouch(Player player) {
        if (level().isClientSide || pickupDelay != 0) return;
        ItemStack stack = getItem();
        player.getInventory().add(stack);
        if (stack.isEmpty()) discard();
        else setItem(stack);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Age", age);
        tag.putInt("PickupDelay", pickupDelay);
        if (!getItem().isEmpty()) tag.put("Item", getItem().saveOptional(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getInt("Age");
        if (tag.contains("PickupDelay")) pickupDelay = tag.getInt("PickupDelay");
        if (tag.contains("Item")) setItem(ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")));
        if (getItem().isEmpty()) discard();
    }
}
