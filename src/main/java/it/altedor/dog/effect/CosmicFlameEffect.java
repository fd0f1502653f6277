/*
 * A harmful mob effect that, while active, lowers its holder's armor and toughness through
 * transient modifiers with fixed ids, and on ticks chosen by a config interval hurts the holder
 * with fireball damage. The add and remove overrides pair up through those two ids, and each
 * reduction amount is read from config when the modifiers are added.
 */
package it.altedor.dog.effect;

import it.altedor.dog.DogConfig;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.registry.ModDamageTypes;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Cosmic Flame: a harmful effect.
 *
 * <ul>
 *   <li>It deals fireball damage at a config-tunable interval, scaled by the
 *       amplifier and the global damage multiplier.</li>
 *   <li>It shreds the target's armor (and toughness) by a flat amount while
 *       active — an attribute modifier applied in {@code addAttributeModifiers}
 *       and removed in {@code removeAttributeModifiers}.</li>
 * </ul>
 */
public class CosmicFlameEffect extends MobEffect {
    private static final int COLOR = 0x3FC2FF;
    /**
     * Fixed ids let the remove override find exactly the modifiers the add override put on.
     */
    private static final ResourceLocation ARMOR_MODIFIER = ResourceLocation.fromNamespaceAndPath("dog", "cosmic_flame_armor");
    private static final ResourceLocation TOUGHNESS_MODIFIER = ResourceLocation.fromNamespaceAndPath("dog", "cosmic_flame_toughness");

    /** Toughness is shredded at a quarter of the armor amount. */
    private static final double TOUGHNESS_SHARE = 0.25D;

    public CosmicFlameEffect() {
        super(MobEffectCategory.HARMFUL, COLOR);
    }

    @Override
    public void addAttributeModifiers(AttributeMap attributes, int amplifier) {
        super.addAttributeModifiers(attributes, amplifier);
        double armor = DogConfig.COMMON.cosmicFlameArmorReduction.get();
        // A zero or negative setting skips both reductions. The later removal then finds nothing
        // to remove.
        if (armor <= 0) return;
        applyReduction(attributes, Attributes.ARMOR, ARMOR_MODIFIER, armor);
        // Example: with an armor reduction of 8, armor drops by 8 and toughness by 8 × 0.25 = 2.
        // The amplifier does not change either amount.
        applyReduction(attributes, Attributes.ARMOR_TOUGHNESS, TOUGHNESS_MODIFIER, armor * TOUGHNESS_SHARE);
    }

    @Override
    public void removeAttributeModifiers(AttributeMap attributes) {
        super.removeAttributeModifiers(attributes);
        removeReduction(attributes, Attributes.ARMOR, ARMOR_MODIFIER);
        removeReduction(attributes, Attributes.ARMOR_TOUGHNESS, TOUGHNESS_MODIFIER);
    }

    private static void applyReduction(AttributeMap attributes, Holder<Attribute> attribute,
                                       ResourceLocation id, double amount) {
        AttributeInstance instance = attributes.getInstance(attribute);
        if (instance == null) return;
        // Removing first means that applying again replaces the existing modifier instead of
        // clashing with one that has the same id.
        instance.removeModifier(id);
        // A negative ADD_VALUE modifier subtracts a flat amount from the attribute's value.
        instance.addTransientModifier(new AttributeModifier(id, -amount, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void removeReduction(AttributeMap attributes, Holder<Attribute> attribute,
                                        ResourceLocation id) {
        AttributeInstance instance = attributes.getInstance(attribute);
        if (instance != null) {
            instance.removeModifier(id);
        }
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // Example: with a config damage of 4, amplifier 1 and a global multiplier of 1.5, the
        // damage is (4 + 1) × 1.5 = 7.5.
        float damage = (DogConfig.COMMON.cosmicFlameDamage.get().floatValue() + amplifier)
                * DevourerHeadEntity.globalDamageMultiplier();
        entity.hurt(ModDamageTypes.fireball(entity.level(), null), damage);
        // Returning true keeps the effect in place after each proc.
        return true;
    }

    /**
     * The duration is the number of remaining ticks, so with an interval of 20 and 100 ticks left,
     * damage lands at 100, 80, 60 and so on.
     */
    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Interval in ticks is config-tunable.
        return duration % DogConfig.COMMON.cosmicFlameProcIntervalTicks.get() == 0;
    }
}
