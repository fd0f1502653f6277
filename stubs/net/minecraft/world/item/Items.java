// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * The sword gets only its attack damage modifier here, whereas vanilla's diamond sword also
 * carries an attack speed modifier of -2.4 under base_attack_speed.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    // Stand-in: the vanilla gear the damage job is tried with, as plain items carrying vanilla's attribute modifiers.
    public static final Item DIAMOND_SWORD = register("diamond_sword", gear(EquipmentSlotGroup.MAINHAND, "base_attack_damage",
            Attributes.ATTACK_DAMAGE, 6.0, null, 0.0));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", armor(EquipmentSlotGroup.HEAD, "helmet", 3.0));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", armor(EquipmentSlotGroup.CHEST, "chestplate", 8.0));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", armor(EquipmentSlotGroup.LEGS, "leggings", 6.0));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", armor(EquipmentSlotGroup.FEET, "boots", 3.0));

    private Items() {}

    private static Item armor(EquipmentSlotGroup slot, String piece, double armor) {
        return gear(slot, "armor." + piece, Attributes.ARMOR, armor, Attributes.ARMOR_TOUGHNESS, 2.0);
    }

    private static Item gear(EquipmentSlotGroup slot, String id, Holder<Attribute> first, double amount,
                             Holder<Attribute> second, double secondAmount) {
        ItemAttributeModifiers.Builder modifiers = ItemAttributeModifiers.builder().add(first,
                new AttributeModifier(ResourceLocation.withDefaultNamespace(id), amount, AttributeModifier.Operation.ADD_VALUE), slot);
        if (second != null) modifiers.add(second, new AttributeModifier(ResourceLocation.withDefaultNamespace(id),
                secondAmount, AttributeModifier.Operation.ADD_VALUE), slot);
        return new Item(new Item.Properties().stacksTo(1).attributes(modifiers.build()));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
