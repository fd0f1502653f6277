// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> updater) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(stack.getEnchantments());
        updater.accept(mutable);
        ItemEnchantments result = mutable.toImmutable();
        stack.setEnchantments(result);
        return result;
    }

    /**
     * Protection points from the worn armour, with vanilla's values: protection 1 per level,
     * fire/blast/projectile protection 2 per level against their damage, feather falling 3 per level
     * against falls.
     */
    public static float getDamageProtection(ServerLevel level, LivingEntity entity, DamageSource source) {
        // This matches enchantments by id with fixed numbers, so a data pack that redefines them
        // changes nothing here. Vanilla reads each enchantment's damage protection effects and
        // their conditions instead.
        float total = 0.0F;
        for (ItemStack stack : entity.getArmorSlots()) {
            for (var e : stack.getEnchantments().entrySet()) {
                Holder<Enchantment> h = e.getKey();
                int lvl = e.getIntValue();
                String id = h.unwrapKey().map(k -> k.location().toString()).orElse("");
                switch (id) {
                    case "minecraft:protection" -> total += lvl;
                    case "minecraft:fire_protection" -> total += source.is(DamageTypeTags.IS_FIRE) ? 2 * lvl : 0;
                    case "minecraft:blast_protection" -> total += source.is(DamageTypeTags.IS_EXPLOSION) ? 2 * lvl : 0;
                    case "minecraft:projectile_protection" -> total += source.is(DamageTypeTags.IS_PROJECTILE) ? 2 * lvl : 0;
                    case "minecraft:feather_falling" -> total += source.is(DamageTypeTags.IS_FALL) ? 3 * lvl : 0;
                    default -> { }
                }
            }
        }
        return total;
    }
}
