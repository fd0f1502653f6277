// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

/**
 * Pools of weighted item entries with rolls, conditions (looked up by type id in the
 * LOOT_CONDITION_TYPE registry; random_chance and killed_by_player built in) and set_count.
 */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of(), List.of());

    private final List<Pool> pools;
    private final List<Predicate<LootContext>> conditions;

    private LootTable(List<Pool> pools, List<Predicate<LootContext>> conditions) {
        this.pools = pools;
        this.conditions = conditions;
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        getRandomItems(params, out::add);
        return out;
    }

    public void getRandomItems(LootParams params, Consumer<ItemStack> output) {
        getRandomItems(new LootContext(params, params.getLevel().getRandom()), output);
    }

    public void getRandomItems(LootParams params, long seed, Consumer<ItemStack> output) {
        RandomSource random = seed == 0L ? params.getLevel().getRandom() : RandomSource.create(seed);
        getRandomItems(new LootContext(params, random), output);
    }

    private void getRandomItems(LootContext ctx, Consumer<ItemStack> output) {
        if (!all(conditions, ctx)) return;
        for (Pool pool : pools) pool.roll(ctx, output);
    }

    private static boolean all(List<Predicate<LootContext>> conditions, LootContext ctx) {
        for (Predicate<LootContext> c : conditions) {
            if (!c.test(ctx)) return false;
        }
        return true;
    }

    // ---- JSON ----

    /** Stand-in decoder for {@code data/<ns>/loot_table/<path>.json}. */
    public static LootTable fromJson(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        for (JsonElement p : array(json, "pools")) {
            JsonObject pool = p.getAsJsonObject();
            List<Entry> entries = new ArrayList<>();
            for (JsonElement e : array(pool, "entries")) entries.add(Entry.fromJson(e.getAsJsonObject()));
            pools.add(new Pool(NumberProvider.fromJson(pool.get("rolls"), 1),
                    NumberProvider.fromJson(pool.get("bonus_rolls"), 0), entries, conditions(pool)));
        }
        return new LootTable(pools, conditions(json));
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
    }

    private static List<Predicate<LootContext>> conditions(JsonObject json) {
        List<Predicate<LootContext>> out = new ArrayList<>();
        for (JsonElement c : array(json, "conditions")) out.add(condition(c.getAsJsonObject()));
        return out;
    }

    private static Predicate<LootContext> condition(JsonObject json) {
        ResourceLocation id = ResourceLocation.parse(json.get("condition").getAsString());
        LootItemConditionType type = BuiltInRegistries.LOOT_CONDITION_TYPE.get(id);
        if (type != null) return type.codec().decode(json);
        return switch (id.toString()) {
            case "minecraft:random_chance" -> {
                float chance = json.get("chance").getAsFloat();
                yield ctx -> ctx.getRandom().nextFloat() < chance;
            }
            case "minecraft:killed_by_player" -> ctx -> ctx.hasParam(LootContextParams.LAST_DAMAGE_PLAYER);
            case "minecraft:inverted" -> condition(json.getAsJsonObject("term")).negate();
            default -> throw new IllegalArgumentException("Unknown loot condition type " + id);
        };
    }

    private record NumberProvider(float min, float max) {
        static NumberProvider fromJson(JsonElement e, float fallback) {
            if (e == null) return new NumberProvider(fallback, fallback);
            if (e.isJsonPrimitive()) return new NumberProvider(e.getAsFloat(), e.getAsFloat());
            JsonObject o = e.getAsJsonObject();
            if (o.has("value")) return new NumberProvider(o.get("value").getAsFloat(), o.get("value").getAsFloat());
            return new NumberProvider(o.get("min").getAsFloat(), o.get("max").getAsFloat());
        }

        int roll(RandomSource random) {
            // A range is drawn as a float and rounded, so the ends come up half as often as the
            // middle. For example, min 1 and max 3 gives 1, 2 and 3 with chances 1/4, 1/2 and 1/4.
            // The real uniform provider draws rolls and counts as whole numbers, each equally
            // likely. Objects with neither value nor min and max, such as binomial, fail here.
            float v = min == max ? min : min + random.nextFloat() * (max - min);
            return Math.round(v);
        }
    }

    private record Pool(NumberProvider rolls, NumberProvider bonusRolls, List<Entry> entries,
                        List<Predicate<LootContext>> conditions) {
        void roll(LootContext ctx, Consumer<ItemStack> output) {
            if (!all(conditions, ctx)) return;
            int n = rolls.roll(ctx.getRandom()) + (int) Math.floor(bonusRolls.roll(ctx.getRandom()) * ctx.getLuck());
            for (int i = 0; i < n; i++) {
                List<Entry> usable = new ArrayList<>();
                int total = 0;
                for (Entry e : entries) {
                    if (all(e.conditions(), ctx)) {
                        usable.add(e);
                        total += Math.max(0, e.weight());
                    }
                }
                if (total <= 0) continue;
                int pick = ctx.getRandom().nextInt(total);
                for (Entry e : usable) {
                    pick -= Math.max(0, e.weight());
                    if (pick < 0) {
                        e.create(ctx, output);
                        break;
                    }
                }
            }
        }
    }

    private record Entry(Item item, int weight, NumberProvider count, List<Predicate<LootContext>> conditions) {
        static Entry fromJson(JsonObject json) {
            String type = json.has("type") ? json.get("type").getAsString() : "minecraft:item";
            Item item = null;
            if (type.equals("minecraft:item") || type.equals("item")) {
                ResourceLocation id = ResourceLocation.parse(json.get("name").getAsString());
                item = BuiltInRegistries.ITEM.get(id);
                if (item == null) throw new IllegalArgumentException("Unknown item " + id);
            } else if (!type.equals("minecraft:empty") && !type.equals("empty")) {
                throw new IllegalArgumentException("Unsupported loot entry type " + type);
            }
            NumberProvider count = new NumberProvider(1, 1);
            // Only set_count is applied, and a later one replaces an earlier one; every other
            // function is skipped. The real table applies all of them in order.
            for (JsonElement f : array(json, "functions")) {
                JsonObject fn = f.getAsJsonObject();
                String name = fn.get("function").getAsString();
                if (name.equals("minecraft:set_count") || name.equals("set_count")) {
                    count = NumberProvider.fromJson(fn.get("count"), 1);
                }
            }
            // Quality is not read, so luck never changes an entry's weight here, unlike the real
            // table, which adds quality times luck.
            int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
            return new Entry(item, weight, count, LootTable.conditions(json));
        }

        void create(LootContext ctx, Consumer<ItemStack> output) {
            if (item == null) return;
            int n = count.roll(ctx.getRandom());
            // The stack goes out at the rolled count, with no split at the item's maximum stack
            // size as the real table does.
            if (n > 0) output.accept(new ItemStack(item, n));
        }
    }
}
