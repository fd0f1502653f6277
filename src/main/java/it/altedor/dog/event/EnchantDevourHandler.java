package it.altedor.dog.event;

import it.altedor.dog.DogConfig;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.item.DevouredEnchantments;
import it.altedor.dog.registry.ModDamageTypes;
import it.altedor.dog.registry.ModDataComponents;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * "The Void Devours Enchantments" (toggled by enchantDevourEnabled).
 *
 * When the Devourer hits a player with its devour, laser or fireball damage, it takes levels of
 * non-curse enchantments from one random equipped item and heals based on each enchantment's rarity,
 * judged by its enchanting weight (10/5/2/1). Unless enchantDevourPermanent is set, the taken levels
 * are recorded on the item and given back once no Devourer head is alive in the player's dimension.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME)
public final class EnchantDevourHandler {

    /**
     * The highest rarity tier; the tier divided by this picks the heal between
     * {@code enchantDevourHealMinPercent} and {@code enchantDevourHealMaxPercent}.
     */
    private static final float RARITY_STEPS = 3.0F;

    /** Rarity weights, most common first: common, uncommon, rare, very rare. */
    private static final int[] RARITY_WEIGHTS = {10, 5, 2, 1};

    /** Per-player cooldown: the game time at which the next devour is allowed. */
    private static final Map<UUID, Long> NEXT_DEVOUR = new HashMap<>();

    private EnchantDevourHandler() {}

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        // Cheap config and side checks run before the damage source is examined.
        if (!DogConfig.COMMON.enchantDevourEnabled.get()
                || !(event.getEntity() instanceof Player player)
                || player.level().isClientSide) {
            return;
        }
        DamageSource source = event.getSource();
        if (!source.is(ModDamageTypes.DEVOUR)
                && !source.is(ModDamageTypes.LASER)
                && !source.is(ModDamageTypes.FIREBALL)) {
            return;
        }
        // Damage of these types counts only when the Devourer head itself is the source entity.
        if (!(source.getEntity() instanceof DevourerHeadEntity head)) {
            return;
        }

        long now = player.level().getGameTime();
        Long next = NEXT_DEVOUR.get(player.getUUID());
        if (next != null && now < next) {
            return;
        }
        // The cooldown starts before devour runs, so it applies even when nothing is taken. For
        // example, 5 seconds gives 100 ticks.
        NEXT_DEVOUR.put(player.getUUID(), now + DogConfig.COMMON.enchantDevourCooldownSeconds.get() * 20L);
        devour(head, player);
    }

    private static void devour(DevourerHeadEntity head, Player player) {
        RandomSource random = head.getRandom();

        // Every equipped enchanted item (armor and hands), not the whole inventory.
        List<ItemStack> candidates = new ArrayList<>();
        // getAllSlots covers the hands and armor only, so items in the main inventory are never
        // chosen.
        for (ItemStack stack : player.getAllSlots()) {
            if (!stack.isEmpty() && stack.isEnchanted()) {
                candidates.add(stack);
            }
        }
        if (candidates.isEmpty()) {
            return;
        }
        ItemStack stack = candidates.get(random.nextInt(candidates.size()));

        List<Holder<Enchantment>> takeable = new ArrayList<>();
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : stack.getEnchantments().entrySet()) {
            // Curses are never stolen.
            if (!entry.getKey().is(EnchantmentTags.CURSE) && entry.getIntValue() > 0) {
                takeable.add(entry.getKey());
            }
        }
        if (takeable.isEmpty()) {
            return;
        }

        DevouredEnchantments debt = stack.getOrDefault(
                ModDataComponents.DEVOURED_ENCHANTMENTS.get(), DevouredEnchantments.EMPTY);
        float healPercent = 0.0F;
        Holder<Enchantment> last = null;
        // The count is capped by what is takeable. A configured count of 0 or less takes nothing,
        // and last stays null.
        int taken = Math.min(DogConfig.COMMON.enchantDevourCount.get(), takeable.size());
        List<Holder<Enchantment>> eaten = new ArrayList<>();

        for (int i = 0; i < taken; i++) {
            Holder<Enchantment> enchantment = takeable.remove(random.nextInt(takeable.size()));
            ResourceLocation id = enchantment.unwrapKey()
                    .map(ResourceKey::location).orElse(null);
            // An enchantment without a registry key uses up one of the picks but is not eaten.
            if (id == null) {
                continue;
            }
            debt = debt.plus(id);
            eaten.add(enchantment);
            healPercent += healPercentFor(enchantment);
            last = enchantment;
        }
        if (last == null) {
            return;
        }

        // Take one level of each eaten enchantment and drop the ones left at zero.
        EnchantmentHelper.updateEnchantments(stack, mutable -> {
            for (Holder<Enchantment> enchantment : eaten) {
                // Each eaten enchantment loses exactly one level, so Sharpness III becomes II. A
                // level-1 enchantment drops to 0 and is removed below.
                mutable.set(enchantment, Math.max(0, mutable.getLevel(enchantment) - 1));
            }
            mutable.removeIf(enchantment -> mutable.getLevel(enchantment) <= 0);
        });

        // Permanent worlds skip the debt entirely: the theft stands and nobody is owed anything.
        if (!DogConfig.COMMON.enchantDevourPermanent.get()) {
            stack.set(ModDataComponents.DEVOURED_ENCHANTMENTS.get(), debt);
        }

        // Heal percentages add up across eaten enchantments. With 500 max health and a total of
        // 3%, the head heals 15.
        head.heal(head.getMaxHealth() * healPercent * 0.01F);
        // The message names only the last enchantment eaten.
        player.displayClientMessage(Component.translatable(
                "dog.enchant_devoured", last.value().description()), true);
    }

    /**
     * The heal percentage for one eaten enchantment, interpolated by its spot on the rarity scale.
     */
    private static float healPercentFor(Holder<Enchantment> enchantment) {
        float min = DogConfig.COMMON.enchantDevourHealMinPercent.get().floatValue();
        float max = DogConfig.COMMON.enchantDevourHealMaxPercent.get().floatValue();
        // Tier 0 gives min and tier 3 gives max. With min 2 and max 8, tier 1 gives 4.
        float t = Mth.clamp(rarityTier(enchantment) / RARITY_STEPS, 0.0F, 1.0F);
        return Mth.lerp(t, min, max);
    }

    /**
     * Common=0 .. very rare=3, judged by the enchantment's own weight.
     */
    private static int rarityTier(Holder<Enchantment> enchantment) {
        int weight = enchantment.value().definition().weight();
        for (int tier = 0; tier < RARITY_WEIGHTS.length; tier++) {
            // Weight 10 or more gives tier 0, 5–9 gives 1, 2–4 gives 2, and 1 gives 3. Anything
            // lower falls through to tier 3.
            if (weight >= RARITY_WEIGHTS[tier]) {
                return tier;
            }
        }
        return RARITY_WEIGHTS.length - 1;
    }

    // ---- Restore ------------------------------------------------------------------------------

    /** How often each player's inventory is checked for enchantments owed back. */
    private static final int SWEEP_INTERVAL_TICKS = 40;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide || DogConfig.COMMON.enchantDevourPermanent.get()) {
            return;
        }
        Player player = event.getEntity();
        // tickCount is per player, so each player's sweeps fall on their own schedule.
        if (player.tickCount % SWEEP_INTERVAL_TICKS != 0) {
            return;
        }
        // Nothing is given back while a Devourer head is alive in the player's dimension.
        if (DogForcedTickHandler.hasLiveHead(player.level().dimension())) {
            return;
        }
        sweep(player);
    }

    /**
     * Hand every owed enchantment back to every online player, unless the theft is permanent.
     */
    public static void restoreAll(MinecraftServer server) {
        if (DogConfig.COMMON.enchantDevourPermanent.get()) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sweep(player);
        }
    }

    /**
     * Pay the debt item by item: main inventory, then armor, then offhand.
     */
    private static void sweep(Player player) {
        Registry<Enchantment> registry =
                player.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        // The whole inventory is swept, not just equipped slots, because a robbed item may have
        // been moved since.
        for (ItemStack stack : player.getInventory().items) {
            restore(stack, registry);
        }
        for (ItemStack stack : player.getInventory().armor) {
            restore(stack, registry);
        }
        for (ItemStack stack : player.getInventory().offhand) {
            restore(stack, registry);
        }
    }

    /**
     * Adds every recorded level back onto the stack and clears the record.
     */
    private static void restore(ItemStack stack, Registry<Enchantment> registry) {
        DevouredEnchantments debt = stack.get(ModDataComponents.DEVOURED_ENCHANTMENTS.get());
        if (debt == null || debt.isEmpty()) {
            return;
        }
        EnchantmentHelper.updateEnchantments(stack, mutable -> {
            for (Map.Entry<ResourceLocation, Integer> owed : debt.levels().entrySet()) {
                registry.getHolder(ResourceKey.create(
                        Registries.ENCHANTMENT, owed.getKey()))
                        .ifPresent(holder -> mutable.set(holder,
                                mutable.getLevel(holder) + owed.getValue()));
            }
        });
        stack.remove(ModDataComponents.DEVOURED_ENCHANTMENTS.get());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out clears the cooldown, so a player who reconnects can be devoured again at
        // once.
        NEXT_DEVOUR.remove(event.getEntity().getUUID());
    }
}
