// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

/** Item, count, the data components set on it, and its enchantments (kept apart from the component map). */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new IdentityHashMap<>();
    private ItemEnchantments enchantments = ItemEnchantments.EMPTY;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        grow(-n);
    }

    public int getMaxStackSize() {
        // This reads only the item's default. Vanilla reads the stack's max-stack-size component,
        // so a per-stack value set through set() counts there but not here.
        return getItem().getDefaultMaxStackSize();
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, n);
        c.components.putAll(components);
        c.enchantments = enchantments;
        return c;
    }

    // ---- data components ----

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        // This sees only components set on this stack. Vanilla's get also falls back to the item's
        // default components, so a default such as max stack size or rarity reads as null here.
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (this == EMPTY) return null;
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    @Nullable
    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> op) {
        return set(type, op.apply(getOrDefault(type, fallback)));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    // ---- enchantments and modifiers ----

    public ItemEnchantments getEnchantments() {
        return enchantments;
    }

    /** Stand-in for set(DataComponents.ENCHANTMENTS, ...). */
    public void setEnchantments(ItemEnchantments enchantments) {
        if (this != EMPTY) this.enchantments = enchantments;
    }

    public boolean isEnchanted() {
        return !enchantments.isEmpty();
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(enchantments);
        m.upgrade(enchantment, level);
        setEnchantments(m.toImmutable());
    }

    public ItemAttributeModifiers getAttributeModifiers() {
        return getItem().getDefaultAttributeModifiers();
    }

    public Rarity getRarity() {
        // This takes the item's rarity, not a rarity component on the stack as vanilla does.
        Rarity r = getItem().getRarity();
        if (!isEnchanted()) return r;
        return switch (r) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> r;
        };
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && (a.isEmpty() && b.isEmpty()
                || a.components.equals(b.components) && a.enchantments.equals(b.enchantments));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- NBT (id, count and enchantments; other components are not written) ----

    public Tag saveOptional(HolderLookup.Provider registries) {
        if (isEmpty()) return new CompoundTag();
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
        tag.putInt("count", count);
        if (!enchantments.isEmpty()) {
            CompoundTag levels = new CompoundTag();
            for (var e : enchantments.entrySet()) {
                e.getKey().unwrapKey().ifPresent(k -> levels.putInt(k.location().toString(), e.getIntValue()));
            }
            CompoundTag components = new CompoundTag();
            CompoundTag ench = new CompoundTag();
            ench.put("levels", levels);
            components.put("minecraft:enchantments", ench);
            tag.put("components", components);
        }
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty() || !tag.contains("id")) return EMPTY;
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag levels = tag.getCompound("components").getCompound("minecraft:enchantments").getCompound("levels");
        for (String key : levels.getAllKeys()) {
            ResourceLocation loc = ResourceLocation.tryParse(key);
            if (loc == null) continue;
            registries.lookupOrThrow(Registries.ENCHANTMENT).get(ResourceKey.create(Registries.ENCHANTMENT, loc))
                    .ifPresent(h -> stack.enchant(h, levels.getInt(key)));
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    @Override
    public int hashCode() {
        // Vanilla ItemStack keeps Object's identity hashCode and equals; this stub hashes item and
        // count, while equals stays identity.
        return Objects.hash(item, count);
    }
}
