package it.altedor.dog.loot;

import com.mojang.serialization.MapCodec;

import it.altedor.dog.registry.ModLoot;
import it.altedor.dog.world.DevourerWorldData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

/**
 * Vera solo se nel mondo il Devourer non e' mai stato ucciso prima.
 *
 * <p>La condizione NON salva lo stato: legge {@link DevourerWorldData}.
 *
 * <p>Codec sempre {@code unit INSTANCE}: nessun parametro JSON.
 */
public class FirstDevourerKillCondition implements LootItemCondition {

    /**
     * Single shared instance. The condition has no fields, so every use is identical.
     */
    public static final FirstDevourerKillCondition INSTANCE = new FirstDevourerKillCondition();

    private FirstDevourerKillCondition() {}

    /**
     * The unit codec ignores any JSON fields and always decodes to INSTANCE.
     */
    public static final MapCodec<FirstDevourerKillCondition> CODEC = MapCodec.unit(INSTANCE);

    @Override
    public LootItemConditionType getType() {
        return ModLoot.FIRST_KILL.get();
    }

    @Override
    public boolean test(LootContext ctx) {
        // Evaluated when a loot table is rolled; the state is read from server-wide data, not from
        // this level.
        ServerLevel level = ctx.getLevel();
        // Without a server there is no world data to read, so the drop is withheld rather than
        // granted.
        if (level.getServer() == null) return false;
        var data = DevourerWorldData.get(level.getServer());
        // This only reads the flag. If the kill is recorded before the loot is rolled, this
        // returns false even for the first kill.
        return !data.hasSlainDevourerBefore();
    }
}
