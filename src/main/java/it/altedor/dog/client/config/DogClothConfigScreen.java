package it.altedor.dog.client.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import it.altedor.dog.DogConfig;
import it.altedor.dog.network.DogNetwork;
import it.altedor.dog.network.ServerboundConfigEditPacket;
import it.altedor.dog.network.SyncedCommonConfig;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.impl.builders.DoubleFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The config screen built with Cloth Config. One category per spec (Client, Common) with
 * sub-categories mirroring the TOML sections, and typed widgets: toggles, int/double fields and
 * sliders, enum selectors and string-list editors, with tooltips from the spec comments.
 *
 * While a server has synced its Common config, the Common rows show the server's values; an
 * operator edits them through a packet to the server, everyone else sees them read-only.
 * Client rows (and Common rows without a synced server) edit the local config.
 */
public final class DogClothConfigScreen {

    /** int ranges up to this span become a slider, wider become a num-field. */
    private static final int MAX_SLIDER_INT_SPAN = 600;
    /** double ranges up to this span become a 0.01-step slider, wider become a num-field. */
    private static final double MAX_SLIDER_DOUBLE_SPAN = 5.0;
    /**
     * Slider values are integers counted in hundredths, so a double slider moves in 0.01 steps.
     */
    private static final double DOUBLE_SLIDER_STEPS = 100.0;

    private DogClothConfigScreen() {}

    public static Screen create(@Nullable Screen parent) {
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.translatable("dog.config.title"))
                .setSavingRunnable(() -> {
                    DogConfig.COMMON_SPEC.save();
                    DogConfig.CLIENT_SPEC.save();
                });
        ConfigEntryBuilder entries = builder.entryBuilder();
        // Build order = category order: Client first, Common last.
        addSpec(builder, entries, Component.translatable("dog.config.section.client"), DogConfig.CLIENT_SPEC, false);
        // Whether Common shows the server's values is decided once, when the screen is built; a
        // sync that arrives later takes effect only on the next open.
        addSpec(builder, entries, Component.translatable("dog.config.section.common"), DogConfig.COMMON_SPEC,
                SyncedCommonConfig.isActive());
        return builder.build();
    }

    private static void addSpec(ConfigBuilder builder, ConfigEntryBuilder entries, Component categoryName,
            ModConfigSpec spec, boolean serverConfig) {
        ConfigCategory category = builder.getOrCreateCategory(categoryName);
        // Only the server-backed category gets the header, green for operators and yellow for
        // read-only viewers.
        if (serverConfig) {
            // Non-operators see the server's values locked; operators can edit the same rows.
            boolean editable = isLocalOperator();
            category.addEntry(entries.startTextDescription(
                    Component.translatable(editable ? "dog.config.server_op.header" : "dog.config.server_locked.header")
                            .withStyle(editable ? ChatFormatting.GREEN : ChatFormatting.YELLOW)).build());
        }
        // Starts from the root with an empty path; walk adds one key per nesting level.
        for (AbstractConfigListEntry row : walk(entries, spec, spec.getValues(), new ArrayList<>(), serverConfig)) {
            category.addEntry(row);
        }
    }

    /** True when the local player has permission level 2. */
    private static boolean isLocalOperator() {
        // With no player, for example on the title screen, the viewer counts as a non-operator.
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.hasPermissions(2);
    }

    private static List<AbstractConfigListEntry> walk(ConfigEntryBuilder entries, ModConfigSpec spec,
            UnmodifiableConfig values, List<String> path, boolean serverConfig) {
        List<AbstractConfigListEntry> built = new ArrayList<>();
        values.valueMap().forEach((key, value) -> {
            // A fresh copy per child, so siblings never share a path list and a key added here
            // cannot leak into another entry's lookup.
            List<String> childPath = new ArrayList<>(path);
            childPath.add(key);
            if (value instanceof UnmodifiableConfig) {
                // Each TOML section becomes a (collapsible) sub-category.
                SubCategoryBuilder sub = entries.startSubCategory(Component.literal(prettify(key))).setExpanded(true);
                sub.addAll(walk(entries, spec, (UnmodifiableConfig) value, childPath, serverConfig));
                built.add(sub.build());
            } else if (value instanceof ModConfigSpec.ConfigValue) {
                // The spec is looked up by the full key path, e.g. [general, shellSpeed].
                AbstractConfigListEntry row = row(entries, spec.getSpec().get(childPath),
                        (ModConfigSpec.ConfigValue<?>) value, key, serverConfig);
                // Rows of unsupported types come back null and are left out.
                if (row != null) {
                    // For a server config a non-operator can see the value but not change it.
                    if (serverConfig && !isLocalOperator()) row.setEditable(false);
                    built.add(row);
                }
            }
        });
        return built;
    }

    /**
     * Saves a value: sent to the server as a config-edit packet when editing remotely, otherwise
     * set directly on the local config value. A read-only server row saves nothing.
     */
    @SuppressWarnings("unchecked")
    private static void apply(ModConfigSpec.ConfigValue<?> configValue, Object value, boolean serverConfig,
            boolean editRemote) {
        // Remote edits only send the packet and leave the local value unchanged. The path is
        // dot-joined, e.g. [general, shellSpeed] becomes "general.shellSpeed".
        if (editRemote) {
            DogNetwork.sendToServer(new ServerboundConfigEditPacket(
                    String.join(".", configValue.getPath()), value));
        } else if (!serverConfig) {
            ((ModConfigSpec.ConfigValue<Object>) configValue).set(value);
        }
    }

    /**
     * What a server-config row displays: the server's synced value, or the local value when the
     * server sent none. Enums come back as their constant by NAME so the selector's identity
     * matching works; numbers are converted to the local value's type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object serverDisplay(ModConfigSpec.ConfigValue<?> configValue) {
        Object local = configValue.get();
        Object remote = SyncedCommonConfig.serverValue(configValue);
        // A value the server did not send falls back to the local one.
        if (remote == null) return local;
        if (local instanceof Enum<?> en && remote instanceof String name) {
            for (Object constant : en.getDeclaringClass().getEnumConstants()) {
                if (((Enum) constant).name().equals(name)) return constant;
            }
            // An enum name with no matching constant also falls back to the local value.
            return local;
        }
        // The widget is chosen by the displayed value's type, so a remote Long 5 shown for an
        // Integer setting must become Integer 5 to get an int widget.
        if (local instanceof Integer && remote instanceof Number n) return n.intValue();
        if (local instanceof Long && remote instanceof Number n) return n.longValue();
        if (local instanceof Double && remote instanceof Number n) return n.doubleValue();
        return remote;
    }

    /** One entry for a leaf value, or null for unsupported value types. */
    @SuppressWarnings("unchecked")
    @Nullable
    private static AbstractConfigListEntry row(ConfigEntryBuilder entries, ModConfigSpec.ValueSpec valueSpec,
            ModConfigSpec.ConfigValue<?> configValue, String key, boolean serverConfig) {
        Component name = Component.literal(prettify(key));
        // This value decides which widget type is built, so the server's value must already match
        // the local value's type.
        Object current = serverConfig ? serverDisplay(configValue) : configValue.get();
        Object defaultValue = valueSpec.getDefault();
        Component[] tip = tooltip(valueSpec);
        // Operator status is read once per row, at build time.
        boolean editRemote = serverConfig && isLocalOperator();

        if (current instanceof Boolean b) {
            return entries.startBooleanToggle(name, b)
                    .setDefaultValue((Boolean) defaultValue)
                    .setTooltip(tip)
                    .setSaveConsumer(value -> apply(configValue, value, serverConfig, editRemote))
                    .build();
        }

        if (current instanceof Enum<?> e) {
            return entries.<Enum>startEnumSelector(name, (Class<Enum>) e.getDeclaringClass(), (Enum) e)
                    .setDefaultValue((Enum) defaultValue)
                    .setTooltip(tip)
                    .setSaveConsumer(value -> apply(configValue, value, serverConfig, editRemote))
                    .build();
        }

        if (current instanceof Integer i) {
            Integer min = bound(valueSpec, true, Integer.class);
            Integer max = bound(valueSpec, false, Integer.class);
            // The subtraction is done in long, because a range like
            // Integer.MIN_VALUE..Integer.MAX_VALUE would overflow int. Spans of 0..600 get a
            // slider, 0..601 a field.
            if (min != null && max != null && (long) max - min <= MAX_SLIDER_INT_SPAN) {
                return entries.startIntSlider(name, i, min, max)
                        .setDefaultValue((Integer) defaultValue)
                        .setTooltip(tip)
                        .setSaveConsumer(value -> apply(configValue, value, serverConfig, editRemote))
                        .build();
            }
            IntFieldBuilder field = entries.startIntField(name, i)
                    .setDefaultValue((Integer) defaultValue)
                    .setTooltip(tip)
                    .setSaveConsumer(value -> apply(configValue, value, serverConfig, editRemote));
            // Missing or mistyped bounds leave that side of the field unbounded.
            if (min != null) field.setMin(min);
            if (max != null) field.setMax(max);
            return field.build();
        }

        if (current instanceof Double d) {
            Double min = bound(valueSpec, true, Double.class);
            Double max = bound(valueSpec, false, Double.class);
            if (min != null && max != null && (max - min) <= MAX_SLIDER_DOUBLE_SPAN) {
                // Doubles are shown as an int slider in 0.01 steps, counted from the minimum.
                int steps = (int) Math.round((max - min) * DOUBLE_SLIDER_STEPS);
                // With a minimum of 0.5, the value 1.25 maps to step 75. Values outside the range
                // are clamped to 0..steps below.
                int value = (int) Math.round((d - min) * DOUBLE_SLIDER_STEPS);
                // The minimum is held in a final local so the text getter and save consumer
                // convert from the same base. For example, step 75 shows "1.25" and saves 1.25.
                double base = min;
                return entries.startIntSlider(name, Math.max(0, Math.min(steps, value)), 0, steps)
                        .setDefaultValue((int) Math.round((((Double) defaultValue).doubleValue() - base) * DOUBLE_SLIDER_STEPS))
                        .setTextGetter(v -> Component.literal(String.format("%.2f", base + v / DOUBLE_SLIDER_STEPS)))
                        .setTooltip(tip)
                        .setSaveConsumer(v -> apply(configValue, base + v / DOUBLE_SLIDER_STEPS, serverConfig, editRemote))
                        .build();
            }
            DoubleFieldBuilder field = entries.startDoubleField(name, d)
                    .setDefaultValue((Double) defaultValue)
                    .setTooltip(tip)
                    .setSaveConsumer(v -> apply(configValue, v, serverConfig, editRemote));
            if (min != null) field.setMin(min);
            if (max != null) field.setMax(max);
            return field.build();
        }

        // Each list element is shown and saved as its String form, so non-string elements are
        // written back as strings.
        if (current instanceof List<?>) {
            List<String> value = new ArrayList<>();
            ((List<?>) current).forEach(v -> value.add(String.valueOf(v)));
            List<String> defaultList = new ArrayList<>();
            if (defaultValue instanceof List<?>) {
                ((List<?>) defaultValue).forEach(v -> defaultList.add(String.valueOf(v)));
            }
            return entries.startStrList(name, value)
                    .setDefaultValue(defaultList)
                    .setTooltip(tip)
                    .setSaveConsumer(list -> apply(configValue, list, serverConfig, editRemote))
                    .build();
        }

        return null; // unsupported value type
    }

    /**
     * The range min/max, provided it is of type T (null when absent) — so a `defineInRange(double)`
     * can never leak an Integer bound into a slider/field: a type mismatch is treated exactly like
     * "absent" and falls back to a plain, unbounded field.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    private static <T extends Comparable<? super T>> T bound(ModConfigSpec.ValueSpec valueSpec, boolean min, Class<T> type) {
        ModConfigSpec.Range<?> range = valueSpec.getRange();
        if (range == null) return null;
        Object bound = min ? range.getMin() : range.getMax();
        // A bound of another type, e.g. an Integer on a double setting, counts as absent.
        return type.isInstance(bound) ? type.cast(bound) : null;
    }

    private static Component[] tooltip(ModConfigSpec.ValueSpec valueSpec) {
        String comment = valueSpec.getComment();
        // A missing or blank comment gives no tooltip lines.
        if (comment == null || comment.isBlank()) return new Component[0];
        // One tooltip line per line of the spec comment.
        String[] lines = comment.split("\n");
        Component[] out = new Component[lines.length];
        for (int i = 0; i < lines.length; i++) out[i] = Component.literal(lines[i]);
        return out;
    }

    /** "shellSpeed" -> "Shell Speed", "hookRange" -> "Hook Range". */
    private static String prettify(String key) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            // Consecutive capitals stay together, so "maxHP" becomes "Max HP". An empty key gives
            // "".
            if (i == 0) out.append(Character.toUpperCase(c));
            else if (Character.isUpperCase(c) && !Character.isUpperCase(key.charAt(i - 1))) out.append(' ').append(c);
            else out.append(c);
        }
        return out.toString();
    }
}
