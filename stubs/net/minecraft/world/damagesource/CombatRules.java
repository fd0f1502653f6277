// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class CombatRules {
    /**
     * Ignores the entity and source arguments, whereas the game lets the source's weapon
     * enchantments, such as Breach, lower armor effectiveness.
     */
    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source,
                                             float armorValue, float armorToughness) {
        float toughnessFactor = 2.0F + armorToughness / 4.0F;
        float effectiveArmor = clamp(armorValue - damage / toughnessFactor, armorValue * 0.2F, 20.0F);
        return damage * (1.0F - effectiveArmor / 25.0F);
    }

    public static float getDamageAfterMagicAbsorb(float damage, float enchantModifiers) {
        float protection = clamp(enchantModifiers, 0.0F, 20.0F);
        return damage * (1.0F - protection / 25.0F);
    }

    private static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}
