// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Boolean> BOOLEAN_DEFAULTS = new LinkedHashMap<>();

    public static final Key<BooleanValue> RULE_DAYLIGHT = bool("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = bool("doWeatherCycle", true);
    public static final Key<BooleanValue> RULE_DOMOBLOOT = bool("doMobLoot", true);
    public static final Key<BooleanValue> RULE_MOBGRIEFING = bool("mobGriefing", true);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = bool("keepInventory", false);
    public static final Key<BooleanValue> RULE_SHOWDEATHMESSAGES = bool("showDeathMessages", true);

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        BOOLEAN_DEFAULTS.forEach((key, def) -> rules.put(key, new BooleanValue(def)));
    }

    private static Key<BooleanValue> bool(String id, boolean def) {
        Key<BooleanValue> key = new Key<>(id);
        BOOLEAN_DEFAULTS.put(key, def);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rules.get(key);
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    /** Stand-in: the rule with this name (for a console's /gamerule), or null. */
    @Nullable
    public Value<?> getRuleById(String id) {
        for (Map.Entry<Key<?>, Value<?>> e : rules.entrySet()) {
            if (e.getKey().getId().equals(id)) return e.getValue();
        }
        return null;
    }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public abstract static class Value<T extends Value<T>> {
        public abstract String serialize();
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        /**
         * The server argument is ignored here, whereas vanilla's set also runs the rule's change
         * callback with it.
         */
        public void set(boolean value, @Nullable MinecraftServer server) {
            this.value = value;
        }

        @Override
        public String serialize() {
            return Boolean.toString(value);
        }

        @Override
        public String toString() {
            return serialize();
        }
    }
}
