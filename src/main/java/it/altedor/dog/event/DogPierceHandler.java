package it.altedor.dog.event;

import it.altedor.dog.DogConfig;
import it.altedor.dog.registry.ModDamageTypes;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Lets the Devourer's attacks pierce part of the victim's armour, armour
 * toughness and protection enchantments.
 *
 * <p>The damage the victim should take with the pierced values is computed
 * first; then, since vanilla still applies the real values afterwards, the
 * incoming amount is raised by binary search until the real pipeline yields
 * that target.
 *
 * @see DogConfig.Common
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME)
public final class DogPierceHandler {

    /** Highest protection points vanilla counts. */
    private static final float PROTECTION_CAP   = 20f;
    /** Divisor vanilla uses to turn protection points into a reduction. */
    private static final float PROTECTION_SCALE = 25f;

    /**
     * 24 halvings shrink the search range by 2^24. Example: amount 10 searches 10..250, ending
     * about 1.4e-5 wide.
     */
    private static final int SOLVE_ITERATIONS = 24;
    /**
     * The search never goes past 25 times the incoming amount. If the target needs more, the
     * result is capped there.
     */
    private static final float MAX_SCALE = PROTECTION_SCALE;

    private DogPierceHandler() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingIncomingDamageEvent event) {
        DamageSource src = event.getSource();
        if (!src.is(ModDamageTypes.LASER)
                && !src.is(ModDamageTypes.DEVOUR)
                && !src.is(ModDamageTypes.FIREBALL)) return;

        DogConfig.Common cfg = DogConfig.COMMON;
        float armorPierce = cfg.armorPierce.get().floatValue();
        float protectionPierce = cfg.enchantmentPierce.get().floatValue();
        float toughnessPierce = cfg.armorToughnessPierce.get().floatValue();
        // A negative toughness pierce defaults to half the armour pierce.
        if (toughnessPierce < 0) toughnessPierce = armorPierce * 0.5f;
        // With armour and enchantment pierce both off, nothing happens, even with a positive
        // toughness pierce.
        if (armorPierce <= 0 && protectionPierce <= 0) return;

        LivingEntity victim = event.getEntity();
        float amount = event.getAmount();
        // Zero or negative damage is left alone.
        if (amount <= 0) return;
        // Enchantment protection can only be evaluated on a server level.
        if (!(victim.level() instanceof ServerLevel level)) return;

        float armor = victim.getArmorValue();
        float toughness = (float) victim.getAttributeValue(Attributes.ARMOR_TOUGHNESS);

        // Pierced armour and toughness never drop below zero.
        float effectiveArmor = Math.max(0, armor - armorPierce);
        float effectiveToughness = Math.max(0, toughness - toughnessPierce);
        float protection = EnchantmentHelper.getDamageProtection(level, victim, src);
        float protectionFactor = protectionFactor(protection);
        float effectiveProtection = Math.max(0, protection - protectionPierce);
        float effectiveFactor = protectionFactor(effectiveProtection);

        if (protectionFactor <= 0) return;

        // The effective target: damage after the pierced armour, with the protection
        // rescaled as if the enchantments had fewer points.
        float afterArmor = CombatRules.getDamageAfterAbsorb(victim, amount, src, effectiveArmor, effectiveToughness);
        // Example: 16 protection points give a factor of 0.36. A pierce of 4 leaves 12, giving
        // 0.52, so the target is the armour-reduced damage times about 1.44.
        float target = afterArmor * (effectiveFactor / protectionFactor);
        // What the pipeline already produces against the real stats.
        float current = CombatRules.getDamageAfterAbsorb(victim, amount, src, armor, toughness);
        // Piercing only ever raises damage. If the target is not above what the real stats give,
        // the amount stays.
        if (target <= current) return;

        event.setAmount(solveForInput(victim, src, target, amount, armor, toughness));
    }

    private static float protectionFactor(float points) {
        // Points are clamped to 0..20 before dividing by 25. So 20 points and 30 points both give
        // 0.2.
        return 1f - Mth.clamp(points, 0, PROTECTION_CAP) / PROTECTION_SCALE;
    }

    /** Binary search for the incoming amount whose armour-reduced damage reaches {@code target}. */
    private static float solveForInput(LivingEntity victim, DamageSource src, float target,
                                       float amount, float armor, float toughness) {
        // The real pipeline at the incoming amount gives less than the target, so the answer lies
        // above lo.
        float lo = amount;
        float hi = amount * MAX_SCALE;
        for (int i = 0; i < SOLVE_ITERATIONS; i++) {
            float mid = (lo + hi) * 0.5f;
            float dealt = CombatRules.getDamageAfterAbsorb(victim, mid, src, armor, toughness);
            if (dealt < target) lo = mid;
            else hi = mid;
        }
        // The upper end is returned, so the dealt damage reaches the target, unless the 25× cap
        // was hit.
        return hi;
    }
}
