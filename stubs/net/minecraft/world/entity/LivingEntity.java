// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Attributes, health, effects, the vanilla damage pipeline (NeoForge's LivingIncomingDamageEvent, then
 * armour, resistance and protection), death with loot and the NeoForge death/drops/heal events.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public int hurtDuration = 10;
    public int deathTime;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean dead;
    protected float lastHurt;
    protected int lastHurtByPlayerTime;
    @Nullable protected Player lastHurtByPlayer;
    @Nullable private LivingEntity lastHurtByMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.setHealth(this.getMaxHealth());
        this.yRotO = this.getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    // ---- attributes -----------------------------------------------------------------------

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    // ---- health -----------------------------------------------------------------------------

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(getMaxHealth(), health)));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    /** Posts LivingHealEvent; a cancelled event heals nothing. */
    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        float health = getHealth();
        // This println of server-side heals is stub output that the game does not have. As in
        // NeoForge, a cancelled LivingHealEvent or a non-positive amount leaves health unchanged.
        if (!level().isClientSide && health < getMaxHealth()) {
            System.out.println("[heal] " + describe() + " " + (event.isCanceled() ? "cancelled" : fmt(event.getAmount()))
                    + " of " + fmt(amount) + ", health " + fmt(health) + " -> " + fmt(event.isCanceled() ? health
                    : Math.min(getMaxHealth(), health + Math.max(0.0F, event.getAmount()))));
        }
        if (event.isCanceled()) return;
        amount = event.getAmount();
        if (health > 0.0F && amount > 0.0F) setHealth(health + amount);
    }

    /** Stand-in: how the host's damage and heal lines name an entity (a player by name, others by type and id). */
    private String describe() {
        return this instanceof Player p ? p.getGameProfile().getName() : typeName() + " #" + getId();
    }

    private String typeName() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(getType());
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    private static String fmt(float value) {
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }

    // ---- ticking ----------------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) detectEquipmentUpdates();
        if (!isRemoved()) aiStep();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        else lastHurtByPlayer = null;
        for (AttributeInstance changed : attributes.getAttributesToUpdate()) {
            if (changed.getAttribute().value() == Attributes.MAX_HEALTH.value() && getHealth() > getMaxHealth()) {
                setHealth(getMaxHealth());
            }
        }
        if (isDeadOrDying() && !isRemoved()) tickDeath();
        tickEffects();
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved()) {
            level().broadcastEntityEvent(this, (byte) 60);
            remove(RemovalReason.KILLED);
        }
    }

    public void aiStep() {
        if (isEffectiveAi() && !isDeadOrDying()) serverAiStep();
        travel(new Vec3(xxa, yya, zza));
    }

    protected void serverAiStep() {
    }

    /** Plain physics: gravity unless noGravity, move by the velocity, air drag. */
    public void travel(Vec3 input) {
        // The input argument is ignored here, so xxa, yya and zza never move the entity. The game
        // turns them into movement scaled by speed and, on the ground, uses the friction of the
        // block below times 0.91; this stub always uses 0.546 (0.6 × 0.91).
        Vec3 delta = getDeltaMovement();
        if (!isNoGravity()) delta = delta.add(0.0, -0.08, 0.0);
        setDeltaMovement(delta);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 after = getDeltaMovement();
        double friction = onGround() ? 0.546 : 0.91;
        setDeltaMovement(after.x * friction, after.y * 0.98, after.z * friction);
    }

    public void knockback(double strength, double x, double z) {
        // Unlike NeoForge, no LivingKnockBackEvent is posted here, so listeners cannot change or
        // cancel the knockback.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 v = getDeltaMovement();
        while (x * x + z * z < 1.0E-5) {
            x = (random.nextDouble() - random.nextDouble()) * 0.01;
            z = (random.nextDouble() - random.nextDouble()) * 0.01;
        }
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2.0 - push.x, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - push.z);
    }

    // ---- damage ------------------------------------------------------------------------------

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        DamageContainer container = new DamageContainer(source, amount);
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container));
        if (event.isCanceled()) return false;
        amount = Math.max(0.0F, event.getAmount());
        // Unlike the game, damage types tagged to bypass the cooldown still take this lastHurt
        // path here, and shield blocking is never checked.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) lastHurtByMob = living;
        if (attacker instanceof Player player) {
            lastHurtByPlayer = player;
            lastHurtByPlayerTime = 100;
        }
        Entity direct = source.getDirectEntity();
        if (direct != null && direct != this) {
            knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ());
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        float incoming = amount;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float health = getHealth();
        // Unlike NeoForge, absorption is not used up first and no LivingDamageEvent.Pre or Post is
        // posted. The println below is stub output.
        if (amount != 0.0F) setHealth(getHealth() - amount);
        System.out.println("[damage] " + describe() + " took " + fmt(amount) + " " + source.typeHolder().unwrapKey()
                .map(k -> k.location().toString()).orElse("?") + " (" + fmt(incoming) + " before armour), health "
                + fmt(health) + " -> " + fmt(getHealth()));
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return amount;
        return CombatRules.getDamageAfterAbsorb(this, amount, source, getArmorValue(),
                (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_EFFECTS)) return amount;
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            int level = resistance.getAmplifier() + 1;
            amount = Math.max(amount * (25 - level * 5) / 25.0F, 0.0F);
        }
        if (amount <= 0.0F || source.is(DamageTypeTags.BYPASSES_ENCHANTMENTS)) return Math.max(0.0F, amount);
        float protection = level() instanceof ServerLevel serverLevel
                ? EnchantmentHelper.getDamageProtection(serverLevel, this, source) : 0.0F;
        return protection > 0.0F ? CombatRules.getDamageAfterMagicAbsorb(amount, protection) : amount;
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    /** Posts LivingDeathEvent (cancelled: stays alive), then rolls loot and posts LivingDropsEvent. */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        dead = true;
        if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
        level().broadcastEntityEvent(this, (byte) 3);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Only the loot table drops here. The game also checks the doMobLoot game rule and drops
        // equipment and experience.
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : rollLoot(level, source)) {
            if (stack.isEmpty()) continue;
            ItemEntity item = new ItemEntity(level, getX(), getY() + 0.5, getZ(), stack);
            item.setDefaultPickUpDelay();
            drops.add(item);
        }
        LivingDropsEvent event = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit));
        if (!event.isCanceled()) {
            for (ItemEntity item : event.getDrops()) level.addFreshEntity(item);
        }
    }

    /** The loot table of the type (entities/<id>), rolled by the server's loot tables. */
    protected List<ItemStack> rollLoot(ServerLevel level, DamageSource source) {
        ResourceKey<LootTable> key = getLootTable();
        if (level.getServer() == null) return List.of();
        LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ORIGIN, position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, source)
                .create(LootContextParamSets.ENTITY);
        return table.getRandomItems(params);
    }

    public ResourceKey<LootTable> getLootTable() {
        return getType().getDefaultLootTable();
    }

    // ---- effects -----------------------------------------------------------------------------

    protected void tickEffects() {
        if (level().isClientSide) return;
        Iterator<MobEffectInstance> it = new ArrayList<>(activeEffects.values()).iterator();
        while (it.hasNext()) {
            MobEffectInstance instance = it.next();
            // Unlike NeoForge, no MobEffectEvent.Expired is posted when an effect runs out.
            if (activeEffects.get(instance.getEffect().value()) != instance) continue;
            if (!instance.tick(this, () -> { })) {
                activeEffects.remove(instance.getEffect().value());
                onEffectRemoved(instance);
            }
        }
    }

    public boolean canBeAffected(MobEffectInstance instance) {
        // This always returns true in the stub. The game refuses some effects for entity types
        // tagged as immune to them, and NeoForge posts MobEffectEvent.Applicable, which can deny
        // the effect.
        return true;
    }

    public final boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!canBeAffected(instance)) return false;
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance existing = activeEffects.get(effect);
        if (existing == null) {
            // Unlike NeoForge, no MobEffectEvent.Added is posted when a new effect starts. The
            // println below is stub output.
            activeEffects.put(effect, instance);
            effect.addAttributeModifiers(attributes, instance.getAmplifier());
            effect.onEffectStarted(this, instance.getAmplifier());
            // the icon that appears on a player's HUD
            if (this instanceof Player && !level().isClientSide && instance.showIcon()) System.out.println("[effect] " + describe() + ": " + instance);
            return true;
        }
        if (existing.update(instance)) {
            effect.removeAttributeModifiers(attributes);
            effect.addAttributeModifiers(attributes, existing.getAmplifier());
            return true;
        }
        return false;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // Unlike NeoForge, no cancellable MobEffectEvent.Remove is posted before the effect is
        // dropped.
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) removeEffect(instance.getEffect());
        return true;
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
        instance.getEffect().value().removeAttributeModifiers(attributes);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    // ---- equipment ---------------------------------------------------------------------------

    public abstract Iterable<ItemStack> getArmorSlots();

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public abstract HumanoidArm getMainArm();

    public Iterable<ItemStack> getAllSlots() {
        List<ItemStack> all = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) all.add(getItemBySlot(slot));
        return all;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    /** Keeps the attribute modifiers of worn/held items applied, as the game does each tick. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            // Unlike NeoForge, no LivingEquipmentChangeEvent is posted here and equipment changes
            // are not sent to clients.
            if (ItemStack.matches(before, now)) continue;
            applyItemModifiers(before, slot, false);
            applyItemModifiers(now, slot, true);
            lastEquipment.put(slot, now.copy());
        }
    }

    private void applyItemModifiers(ItemStack stack, EquipmentSlot slot, boolean add) {
        if (stack.isEmpty()) return;
        // Only the item's attribute-modifier component is read. The game also applies modifiers
        // from enchantments and from NeoForge's ItemAttributeModifierEvent.
        for (ItemAttributeModifiers.Entry entry : stack.getAttributeModifiers().modifiers()) {
            if (!entry.slot().test(slot)) continue;
            AttributeInstance instance = attributes.getInstance(entry.attribute());
            if (instance == null) continue;
            AttributeModifier modifier = entry.modifier();
            instance.removeModifier(modifier.id());
            if (add) instance.addTransientModifier(modifier);
        }
    }

    // ---- NBT ---------------------------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Unlike the game, attributes and absorption are not saved here, and HurtTime and
        // DeathTime are written as ints where the game writes shorts.
        tag.putFloat("Health", getHealth());
        tag.putInt("HurtTime", hurtTime);
        tag.putInt("DeathTime", deathTime);
        ListTag effects = new ListTag();
        for (MobEffectInstance instance : activeEffects.values()) {
            ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(instance.getEffect().value());
            if (id == null) continue;
            CompoundTag entry = new CompoundTag();
            entry.putString("id", id.toString());
            entry.putInt("duration", instance.getDuration());
            entry.putInt("amplifier", instance.getAmplifier());
            entry.putBoolean("ambient", instance.isAmbient());
            entry.putBoolean("show_particles", instance.isVisible());
            entry.putBoolean("show_icon", instance.showIcon());
            effects.add(entry);
        }
        if (!effects.isEmpty()) tag.put("active_effects", effects);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("active_effects")) {
            ListTag effects = tag.getList("active_effects", 10);
            for (int i = 0; i < effects.size(); i++) {
                CompoundTag entry = effects.getCompound(i);
                ResourceLocation id = ResourceLocation.tryParse(entry.getString("id"));
                if (id == null) continue;
                BuiltInRegistries.MOB_EFFECT.getHolder(ResourceKey.create(net.minecraft.core.registries.Registries.MOB_EFFECT, id))
                        .ifPresent(holder -> addEffect(new MobEffectInstance(holder, entry.getInt("duration"),
                                entry.getInt("amplifier"), entry.getBoolean("ambient"), entry.getBoolean("show_particles"),
                                entry.getBoolean("show_icon"))));
            }
        }
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getInt("HurtTime");
        deathTime = tag.getInt("DeathTime");
    }
}
