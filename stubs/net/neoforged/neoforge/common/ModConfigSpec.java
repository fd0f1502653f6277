// Stand-in for NeoForge 21.1 (not the real class): only the members this mod calls; backed by night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.neoforged.fml.config.IConfigSpec;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;

/**
 * The spec tree (ValueSpec leaves) and the values tree (ConfigValue leaves), plus the TOML file they are
 * loaded from. Values are read from and written to the loaded file config.
 */
public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Config spec;
    private final Config values;
    private final Map<List<String>, String> levelComments;
    @Nullable private CommentedFileConfig loaded;

    private ModConfigSpec(Config spec, Config values, Map<List<String>, String> levelComments) {
        this.spec = spec;
        this.values = values;
        this.levelComments = levelComments;
    }

    public UnmodifiableConfig getSpec() { return spec.unmodifiable(); }

    public UnmodifiableConfig getValues() { return values.unmodifiable(); }

    @Override public boolean isEmpty() { return spec.isEmpty(); }

    public boolean isLoaded() { return loaded != null; }

    /**
     * Stand-in for the loader's config handling: reads {@code file} (a missing file is created with the
     * defaults), corrects missing, invalid and unknown entries, and saves the file if anything changed.
     */
    public synchronized void load(Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            boolean existed = Files.exists(file);
            CommentedFileConfig config = CommentedFileConfig.builder(file).sync().preserveInsertionOrder()
                    .writingMode(WritingMode.REPLACE).build();
            if (existed) {
                try {
                    config.load();
                } catch (ParsingException e) {
                    Path backup = file.resolveSibling(file.getFileName() + ".bak");
                    LOGGER.warn("Config file {} could not be read ({}); it is kept as {} and recreated", file, e.getMessage(), backup);
                    Files.move(file, backup, StandardCopyOption.REPLACE_EXISTING);
                    config.clear();
                    existed = false;
                }
            }
            int corrections = correct(config);
            loaded = config;
            if (!existed || corrections > 0) {
                if (existed) LOGGER.info("Corrected {} entries in config file {}", corrections, file);
                config.save();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void save() {
        if (loaded == null) throw new NullPointerException("Cannot save config value without assigned Config object present");
        loaded.save();
    }

    private Config live() {
        if (loaded == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
        return loaded;
    }

    /** Makes {@code config} match the spec; returns the number of changes. */
    private int correct(CommentedConfig config) {
        int count = 0;
        List<List<String>> leaves = new ArrayList<>();
        collectLeaves(spec, new ArrayList<>(), leaves);
        for (List<String> path : leaves) {
            ValueSpec valueSpec = spec.get(path);
            Object raw;
            try {
                raw = config.get(path);
            } catch (RuntimeException e) {
                raw = null;
            }
            Object fixed = raw == null ? valueSpec.getDefault() : valueSpec.normalize(raw);
            if (!valueSpec.test(fixed)) fixed = valueSpec.correct(fixed);
            Object stored = toStorage(fixed);
            if (!Objects.equals(raw, stored)) {
                config.set(path, stored);
                count++;
            }
            String comment = valueSpec.fileComment();
            if (comment != null && !comment.equals(config.getComment(path))) {
                config.setComment(path, comment);
                count++;
            }
        }
        for (Map.Entry<List<String>, String> level : levelComments.entrySet()) {
            if (!level.getValue().equals(config.getComment(level.getKey()))) {
                config.setComment(level.getKey(), level.getValue());
                count++;
            }
        }
        count += removeUnknown(config, new ArrayList<>());
        return count;
    }

    private int removeUnknown(UnmodifiableConfig config, List<String> parent) {
        int count = 0;
        for (String key : new ArrayList<>(config.valueMap().keySet())) {
            List<String> path = new ArrayList<>(parent);
            path.add(key);
            Object specEntry = spec.get(path);
            Object value = config.valueMap().get(key);
            if (specEntry == null || (specEntry instanceof Config) != (value instanceof UnmodifiableConfig)) {
                ((Config) config).remove(List.of(key));
                count++;
            } else if (value instanceof UnmodifiableConfig sub) {
                count += removeUnknown(sub, path);
            }
        }
        return count;
    }

    private static void collectLeaves(UnmodifiableConfig config, List<String> parent, List<List<String>> out) {
        config.valueMap().forEach((key, value) -> {
            List<String> path = new ArrayList<>(parent);
            path.add(key);
            if (value instanceof UnmodifiableConfig sub) collectLeaves(sub, path, out);
            else out.add(path);
        });
    }

    private static Object toStorage(Object value) {
        return value instanceof Enum<?> e ? e.name() : value;
    }

    private static Config newConfig() {
        return Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
    }

    public static class Builder {
        private final Config spec = newConfig();
        private final Config values = newConfig();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> allValues = new ArrayList<>();
        @Nullable private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        public Builder push(String path) {
            currentPath.add(path);
            if (comment != null) {
                levelComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop more elements than are on the stack");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new ValueSpec(defaultValue, Boolean.class, o -> o instanceof Boolean, null), BooleanValue::new);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return this.<T, ConfigValue<T>>add(path, new ValueSpec(defaultValue, defaultValue.getClass(), validator, null), ConfigValue::new);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            Range<Integer> range = new Range<>(Integer.class, min, max);
            return add(path, new ValueSpec(defaultValue, Integer.class, range, range), IntValue::new);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            Range<Double> range = new Range<>(Double.class, min, max);
            return add(path, new ValueSpec(defaultValue, Double.class, range, range), DoubleValue::new);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            Class<V> clazz = defaultValue.getDeclaringClass();
            ValueSpec valueSpec = new ValueSpec(defaultValue, clazz,
                    o -> clazz.isInstance(o) || (o instanceof String s && enumByName(clazz, s) != null), null);
            return this.<V, EnumValue<V>>add(path, valueSpec, (p, d, s) -> new EnumValue<>(p, d, s, clazz));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineListAllowEmpty(path, defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            ValueSpec valueSpec = new ValueSpec(List.copyOf(defaultValue), List.class,
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator), null);
            valueSpec.elementValidator = elementValidator;
            return this.<List<? extends T>, ConfigValue<List<? extends T>>>add(path, valueSpec, ConfigValue::new);
        }

        private <T, C extends ConfigValue<T>> C add(String name, ValueSpec valueSpec, ValueFactory<T, C> factory) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            if (spec.contains(path)) throw new IllegalArgumentException("Duplicate config value: " + String.join(".", path));
            valueSpec.comment = comment;
            comment = null;
            @SuppressWarnings("unchecked")
            C value = factory.create(List.copyOf(path), (T) valueSpec.getDefault(), valueSpec);
            spec.set(path, valueSpec);
            values.set(path, value);
            allValues.add(value);
            return value;
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            return Pair.of(result, build());
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Unbalanced push/pop in config spec: " + currentPath);
            ModConfigSpec built = new ModConfigSpec(spec, values, Map.copyOf(levelComments));
            for (ConfigValue<?> value : allValues) value.spec = built;
            return built;
        }

        private interface ValueFactory<T, C extends ConfigValue<T>> {
            C create(List<String> path, T defaultValue, ValueSpec valueSpec);
        }
    }

    @Nullable
    static <V extends Enum<V>> V enumByName(Class<V> clazz, String name) {
        for (V constant : clazz.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(name.trim())) return constant;
        }
        return null;
    }

    public static class Range<V extends Comparable<? super V>> implements Predicate<Object> {
        private final Class<? extends V> clazz;
        private final V min;
        private final V max;

        private Range(Class<V> clazz, V min, V max) {
            this.clazz = clazz;
            this.min = min;
            this.max = max;
        }

        public V getMin() { return min; }

        public V getMax() { return max; }

        @Override
        public boolean test(Object t) {
            if (!clazz.isInstance(t)) return false;
            V value = clazz.cast(t);
            return value.compareTo(min) >= 0 && value.compareTo(max) <= 0;
        }

        /** Clamped into the range; a value of another type gives {@code def}. */
        public Object correct(Object value, Object def) {
            if (!clazz.isInstance(value)) return def;
            V v = clazz.cast(value);
            return v.compareTo(min) < 0 ? min : v.compareTo(max) > 0 ? max : v;
        }

        @Override public String toString() { return min + " ~ " + max; }
    }

    public static class ValueSpec {
        private final Object defaultValue;
        private final Class<?> clazz;
        private final Predicate<Object> validator;
        @Nullable private final Range<?> range;
        @Nullable private String comment;
        @Nullable private Predicate<Object> elementValidator;

        private ValueSpec(Object defaultValue, Class<?> clazz, Predicate<Object> validator, @Nullable Range<?> range) {
            this.defaultValue = defaultValue;
            this.clazz = clazz;
            this.validator = validator;
            this.range = range;
        }

        @Nullable public String getComment() { return comment; }

        @Nullable public Range<?> getRange() { return range; }

        public Object getDefault() { return defaultValue; }

        public boolean test(Object value) { return value != null && validator.test(value); }

        public Object correct(Object value) {
            if (range != null) return range.correct(value, defaultValue);
            if (elementValidator != null && value instanceof List<?> list) {
                return list.stream().filter(elementValidator).collect(Collectors.toList());
            }
            return defaultValue;
        }

        /** Numbers to this value's number type, enum names to constants, lists of elements as loaded. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        Object normalize(Object raw) {
            if (raw instanceof Number n) {
                if (clazz == Integer.class && n.doubleValue() == Math.rint(n.doubleValue())
                        && n.longValue() >= Integer.MIN_VALUE && n.longValue() <= Integer.MAX_VALUE) return n.intValue();
                if (clazz == Long.class) return n.longValue();
                if (clazz == Double.class) return n.doubleValue();
            }
            if (clazz.isEnum() && raw instanceof String s) {
                Object constant = enumByName((Class) clazz, s);
                return constant != null ? constant : raw;
            }
            return raw;
        }

        @Nullable
        String fileComment() {
            List<String> lines = new ArrayList<>();
            if (comment != null) lines.addAll(Arrays.asList(comment.split("\n")));
            if (range != null) lines.add("Range: " + range);
            if (clazz.isEnum()) {
                lines.add("Allowed Values: " + Arrays.stream(clazz.getEnumConstants())
                        .map(c -> ((Enum<?>) c).name()).collect(Collectors.joining(", ")));
            }
            return lines.isEmpty() ? null : String.join("\n", lines);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final ValueSpec valueSpec;
        private ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, ValueSpec valueSpec) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.valueSpec = valueSpec;
        }

        public List<String> getPath() { return path; }

        public T getDefault() { return defaultValue; }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            if (spec == null) throw new NullPointerException("Cannot get config value before spec is built");
            // This stub reads the loaded file config on every call and keeps no copy, so a set()
            // or a reload shows at once; NeoForge's ConfigValue instead caches the value until its
            // cache is cleared.
            Object raw = spec.live().get(path);
            return raw == null ? defaultValue : convert(valueSpec.normalize(raw));
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object raw) { return (T) raw; }

        public void set(T value) {
            if (spec == null) throw new NullPointerException("Cannot set config value before spec is built");
            spec.live().set(path, toStorage(value));
        }

        public void save() {
            if (spec == null) throw new NullPointerException("Cannot save config value before spec is built");
            spec.save();
        }

        @Override public String toString() { return String.join(".", path); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean defaultValue, ValueSpec valueSpec) {
            super(path, defaultValue, valueSpec);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer defaultValue, ValueSpec valueSpec) {
            super(path, defaultValue, valueSpec);
        }

        @Override
        protected Integer convert(Object raw) { return raw instanceof Number n ? n.intValue() : getDefault(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Double defaultValue, ValueSpec valueSpec) {
            super(path, defaultValue, valueSpec);
        }

        @Override
        protected Double convert(Object raw) { return raw instanceof Number n ? n.doubleValue() : getDefault(); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> clazz;

        EnumValue(List<String> path, T defaultValue, ValueSpec valueSpec, Class<T> clazz) {
            super(path, defaultValue, valueSpec);
            this.clazz = clazz;
        }

        @Override
        protected T convert(Object raw) {
            if (clazz.isInstance(raw)) return clazz.cast(raw);
            T constant = raw instanceof String s ? enumByName(clazz, s) : null;
            return constant != null ? constant : getDefault();
        }
    }
}
