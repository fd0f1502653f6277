package it.altedor.dog.event;

import it.altedor.dog.DogConfig;
import it.altedor.dog.effect.DevouredVitalityEffect;
import it.altedor.dog.registry.ModDamageTypes;
import it.altedor.dog.registry.ModEffects;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Applies {@link ModEffects#DEVOURED_VITALITY} to players hit by the Devourer's
 * attacks, at most once per configured cooldown, and scales down or cancels
 * healing for entities carrying the effect.
 *
 * @see DogConfig.Common#regenHaltSeconds
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME)
public final class DevouredVitalityHandler {

    /** Server-side only: game time of the next allowed effect application, per player. */
    private static final Map<UUID, Long> NEXT_APPLY = new HashMap<>();

    private DevouredVitalityHandler() {}

    /**
     * Checks the damage source on the incoming edge, so the effect is applied
     * whether or not the hit ends up killing the player.
     */
    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        int duration = DogConfig.COMMON.regenHaltSeconds.get();
        // A duration of zero or less turns the feature off.
        if (duration <= 0) return;
        if (!(event.getEntity() instanceof Player player)) return;
        // Server side only.
        if (player.level().isClientSide) return;

        DamageSource source = event.getSource();
        // Only the Devourer's three damage types apply the effect.
        if (!source.is(ModDamageTypes.DEVOUR) && !source.is(ModDamageTypes.LASER)
                && !source.is(ModDamageTypes.FIREBALL)) return;

        long now = player.level().getGameTime();
        // No entry means the player was never hit, or has logged out since.
        Long next = NEXT_APPLY.get(player.getUUID());
        if (next != null && now < next) return;
        // The cooldown is in seconds, 20 ticks each, and 20L keeps the sum in long arithmetic.
        // Example: a 30 s cooldown at game time 1000 allows the next hit at 1600.
        NEXT_APPLY.put(player.getUUID(),
                now + DogConfig.COMMON.regenHaltCooldownSeconds.get() * 20L);

        // The config duration is in seconds; the effect wants ticks.
        player.addEffect(new MobEffectInstance(
                ModEffects.DEVOURED_VITALITY,
                duration * 20,
                // The config level is one-based, the effect amplifier zero-based.
                DogConfig.COMMON.regenHaltLevel.get() - 1
        ));
    }

    /**
     * Scales every heal by {@link DevouredVitalityEffect#healingFactor}; a factor
     * of zero or less cancels the heal entirely.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHeal(LivingHealEvent event) {
        // LOWEST priority: this runs after the other heal listeners and scales the amount they
        // left.
        float factor = DevouredVitalityEffect.healingFactor(event.getEntity(), ModEffects.DEVOURED_VITALITY);
        // A factor of 1 or more leaves the heal as it is.
        if (factor >= 1.0F) return;
        if (factor <= 0.0F) {
            event.setCanceled(true);
        } else {
            event.setAmount(event.getAmount() * factor);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // With the entry gone, the next qualifying hit after reconnecting applies the effect at
        // once, whatever cooldown was left.
        NEXT_APPLY.remove(event.getEntity().getUUID());
    }
}
