package it.altedor.dog.event;

import it.altedor.dog.DogConfig;
import it.altedor.dog.registry.ModEffects;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * While an entity burns with {@code dog:cosmic_flame}, its resistance effect counts
 * as if it were a configured number of levels lower.
 *
 * <p>The incoming amount is scaled by the ratio between the resistance factor the
 * lowered level would give and the factor the real level gives, using vanilla's
 * formula {@code (25 - 5 * level) / 25}. A resistance level that blocks all damage
 * is left alone.
 *
 * @see DogConfig.Common#cosmicFlameResistanceReduction
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME)
public final class CosmicFlameHandler {

    /** Damage percentage points removed by a single resistance level, out of {@link #RESISTANCE_SCALE}. */
    private static final float RESISTANCE_STEP = 5.0f;

    /** Divisor of vanilla's resistance formula. */
    private static final float RESISTANCE_SCALE = 25.0f;

    private CosmicFlameHandler() {}

    /**
     * High priority, so listeners at normal priority see the raised amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingIncomingDamageEvent event) {
        int reduction = DogConfig.COMMON.cosmicFlameResistanceReduction.get();
        // A reduction of zero or less turns the feature off.
        if (reduction <= 0) return;

        LivingEntity entity = event.getEntity();
        if (!entity.hasEffect(ModEffects.COSMIC_FLAME)) return;
        // Void damage is left untouched.
        if (event.getSource().is(DamageTypes.FELL_OUT_OF_WORLD)) return;
        // Damage that resistance never reduces is not raised either.
        if (event.getSource().is(DamageTypeTags.BYPASSES_RESISTANCE)
                || event.getSource().is(DamageTypeTags.BYPASSES_EFFECTS)) return;

        MobEffectInstance resistance = entity.getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance == null) return;

        // The amplifier is zero-based, so Resistance II gives level 2.
        int level = resistance.getAmplifier() + 1;
        float actual = factorFor(level);
        // Level 5 or above gives a factor of 0 and blocks everything. Returning here also keeps
        // the ratio below from dividing by zero.
        if (actual <= 0f) return;

        // Example: level 2 with a reduction of 1 gives 0.8 / 0.6. So 10 incoming becomes about
        // 13.3, and vanilla's 0.6 brings it back to 8.
        float wanted = factorFor(Math.max(0, level - reduction));
        // Vanilla applies the real resistance afterwards, so the ratio leaves only the lowered one.
        event.setAmount(event.getAmount() * (wanted / actual));
    }

    /** Vanilla's damage factor for a given resistance level, kept within 0..1. */
    private static float factorFor(int level) {
        return Mth.clamp((RESISTANCE_SCALE - RESISTANCE_STEP * level) / RESISTANCE_SCALE, 0f, 1f);
    }
}
