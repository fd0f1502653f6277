package it.altedor.dog.effect;

import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * Devoured Vitality — a stackable harmful effect that blocks incoming healing.
 * Each level above the first blocks a further quarter of healing; at
 * {@link #FULL_BLOCK_LEVEL} all healing is blocked. The fraction for the
 * current level is given by {@link #healingFactor}.
 */
public class DevouredVitalityEffect extends MobEffect {
    private static final int COLOR = 0x9E57EB;

    /** The effect level (amplifier + 1) at which healing is fully blocked. */
    public static final int FULL_BLOCK_LEVEL = 5;

    public DevouredVitalityEffect() {
        super(MobEffectCategory.HARMFUL, COLOR);
    }

    /**
     * Fraction of healing allowed through for this target: 1.0 when not
     * affected or at level 1, falling linearly to 0 at {@link #FULL_BLOCK_LEVEL}.
     */
    public static float healingFactor(LivingEntity entity, Holder<MobEffect> effect) {
        MobEffectInstance instance = entity.getEffect(effect);
        if (instance == null) return 1.0F;
        // Amplifier 0 is level 1.
        int level = instance.getAmplifier() + 1;
        // Level 1 gives 1.0, level 2 gives 0.75, level 3 gives 0.5 and level 5 gives 0. Levels
        // above 5 go negative and are clamped to 0.
        return Mth.clamp((FULL_BLOCK_LEVEL - level) / (float) (FULL_BLOCK_LEVEL - 1), 0.0F, 1.0F);
    }
}
