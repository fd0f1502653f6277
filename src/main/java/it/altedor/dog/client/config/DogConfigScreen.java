/*
 * Builds a scrollable config list, adding Common and then Client rows on every init. Each option
 * row registers a deferred write in pendingApplies, and Done runs those writes and saves both
 * specs. Leaving by Escape or onClose alone returns to the parent screen without writing. Boolean
 * rows read their toggle state when the write runs. Text rows are parsed according to the value's
 * type when the row was built, then checked with the spec's test; input that fails either step is
 * dropped without a message.
 */
package it.altedor.dog.client.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import it.altedor.dog.DogConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * A plain config screen: one scrollable list with a section per spec, a sub-header per TOML
 * section and one editable row per leaf value (booleans as on/off toggles, numbers, strings and
 * lists as text boxes validated against the spec).
 */
public class DogConfigScreen extends Screen {

    /**
     * Used as the list's item height; the 20-pixel widgets sit centred in it, with (24 - 20) / 2 =
     * 2 pixels above.
     */
    private static final int ROW_HEIGHT = 24;
    private static final int WIDGET_WIDTH = 110;
    /**
     * The list starts 32 pixels down and stops 40 above the bottom, leaving room for the Done
     * button at height - 28. With a height of 240, the list is 240 - 32 - 40 = 168 tall.
     */
    private static final int LIST_TOP = 32;
    private static final int LIST_BOTTOM_MARGIN = 40;

    @Nullable
    private final Screen parent;
    private EntryList list;

    /** Deferred writes, applied on "Done" so abandoning the screen changes nothing. */
    private final List<Runnable> pendingApplies = new ArrayList<>();

    /**
     * A null parent makes onClose call setScreen(null), which closes the menu back to the game.
     */
    public DogConfigScreen(@Nullable Screen parent) {
        super(Component.translatable("dog.config.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init runs again on every resize and builds fresh rows from the config's current values.
        // Clearing drops the old rows' writes, so unsaved edits are lost on resize instead of
        // being applied twice.
        pendingApplies.clear();
        this.list = new EntryList(minecraft, width, height - LIST_TOP - LIST_BOTTOM_MARGIN, LIST_TOP, ROW_HEIGHT);
        addSection(Component.translatable("dog.config.section.common"), DogConfig.COMMON_SPEC);
        addSection(Component.translatable("dog.config.section.client"), DogConfig.CLIENT_SPEC);
        // Registered for input only: render draws the list itself so that it sits under the title
        // and the Done button.
        addWidget(list);

        // Only this button applies the pending writes; every other way out goes through onClose
        // without them.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> {
            applyAll();
            onClose();
        }).bounds(width / 2 - 100, height - 28, 200, 20).build());
    }

    private void addSection(Component header, ModConfigSpec spec) {
        list.addEntry(new HeaderEntry(header));
        walk(spec, spec.getValues(), new ArrayList<>());
    }

    /**
     * Each child gets its own copy of the path, so siblings never share one list. The full path,
     * such as [section, key], is what looks up the ValueSpec.
     */
    private void walk(ModConfigSpec spec, UnmodifiableConfig values, List<String> path) {
        values.valueMap().forEach((key, value) -> {
            List<String> childPath = new ArrayList<>(path);
            childPath.add(key);
            if (value instanceof UnmodifiableConfig sub) {
                list.addEntry(new HeaderEntry(Component.literal(prettify(key)).withStyle(ChatFormatting.GRAY)));
                walk(spec, sub, childPath);
            } else if (value instanceof ModConfigSpec.ConfigValue<?> configValue) {
                // May be null when the path has no spec entry; OptionEntry then shows no tooltip
                // and applyText skips validation.
                ModConfigSpec.ValueSpec valueSpec = spec.getSpec().get(childPath);
                list.addEntry(new OptionEntry(configValue, valueSpec, key));
            }
            // Other node types are ignored.
        });
    }

    /** "shellSpeed" -> "Shell Speed", "hookRange" -> "Hook Range". */
    private static String prettify(String key) {
        // Splits only where a capital follows a non-capital, so "maxHPValue" becomes "Max
        // HPValue": the run of capitals is not split.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (i == 0) {
                out.append(Character.toUpperCase(c));
            } else if (Character.isUpperCase(c) && !Character.isUpperCase(key.charAt(i - 1))) {
                out.append(' ').append(c);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private void applyAll() {
        // Runs in row order, and each write may reject its own input. Both specs are saved even
        // when nothing changed.
        pendingApplies.forEach(Runnable::run);
        DogConfig.COMMON_SPEC.save();
        DogConfig.CLIENT_SPEC.save();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        list.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 12, 0xFFFFFF);
        // Draws the Done button last, on top of the list.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(parent);
    }

    // --- list scaffolding -------------------------------------------------------------------

    private class EntryList extends ContainerObjectSelectionList<Row> {
        EntryList(Minecraft mc, int width, int height, int y, int itemHeight) {
            super(mc, width, height, y, itemHeight);
        }

        @Override
        public int getRowWidth() {
            // Caps the row width at 340 and keeps 20 pixels each side on narrow screens; for
            // example, a width of 300 gives 260.
            return Math.min(width - 40, 340);
        }

        @Override
        protected int getScrollbarPosition() {
            // Half the 340-pixel maximum row width is 170, so the bar sits 10 pixels beyond the
            // widest rows.
            return this.width / 2 + 180;
        }

        @Override
        public int addEntry(Row entry) {
            return super.addEntry(entry);
        }
    }

    /**
     * Common base type, so that one list can hold both headers and option rows.
     */
    private abstract static class Row extends ContainerObjectSelectionList.Entry<Row> {}

    private class HeaderEntry extends Row {
        private final Component label;

        HeaderEntry(Component label) {
            this.label = label;
        }

        @Override
        public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean hovering, float partialTick) {
            // The - 4 roughly centres the text vertically in the row.
            graphics.drawCenteredString(font, label, left + width / 2, top + height / 2 - 4, 0xFFFFAA00);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            // With no children, headers take no focus or clicks.
            return List.of();
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of();
        }
    }

    private class OptionEntry extends Row {
        private final Component label;
        private final AbstractWidget widget;

        @SuppressWarnings("unchecked")
        OptionEntry(ModConfigSpec.ConfigValue<?> value, @Nullable ModConfigSpec.ValueSpec valueSpec, String key) {
            this.label = Component.literal(prettify(key));
            // Read once here, so later parsing follows this value's type, not whatever the config
            // holds when Done is pressed.
            Object current = value.get();
            // A multi-line spec comment becomes a single tooltip component.
            Tooltip tooltip = valueSpec == null || valueSpec.getComment() == null
                    ? null : Tooltip.create(Component.literal(valueSpec.getComment()));

            if (current instanceof Boolean bool) {
                ModConfigSpec.ConfigValue<Boolean> boolValue = (ModConfigSpec.ConfigValue<Boolean>) value;
                CycleButton<Boolean> toggle = CycleButton.onOffBuilder(bool)
                        .displayOnlyValue()
                        .create(0, 0, WIDGET_WIDTH, 20, label, (button, state) -> {});
                toggle.setTooltip(tooltip);
                this.widget = toggle;
                pendingApplies.add(() -> boolValue.set(toggle.getValue()));
            } else {
                EditBox editBox = new EditBox(font, 0, 0, WIDGET_WIDTH, 20, label);
                // Raises the length limit so that a long joined list is not cut off by setValue.
                editBox.setMaxLength(512);
                editBox.setValue(asText(current));
                editBox.setTooltip(tooltip);
                this.widget = editBox;
                pendingApplies.add(() -> applyText((ModConfigSpec.ConfigValue<Object>) value, valueSpec, current,
                        editBox.getValue()));
            }
        }

        @Override
        public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean hovering, float partialTick) {
            graphics.drawString(font, label, left, top + height / 2 - 4, 0xFFFFFF);
            // Positioned on every frame, because the row's top changes as the list scrolls.
            widget.setX(left + width - WIDGET_WIDTH);
            widget.setY(top + (height - 20) / 2);
            widget.render(graphics, mouseX, mouseY, partialTick);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of(widget);
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return List.of(widget);
        }
    }

    // --- text <-> value conversion ----------------------------------------------------------

    private static String asText(Object value) {
        if (value instanceof List<?> list) {
            // [a, b] becomes "a, b", which applyText splits back on commas.
            return String.join(", ", list.stream().map(String::valueOf).toList());
        }
        return String.valueOf(value);
    }

    /** Converts the typed text back per the CURRENT value's type and validates against the spec. */
    @SuppressWarnings("unchecked")
    private static void applyText(ModConfigSpec.ConfigValue<Object> value, @Nullable ModConfigSpec.ValueSpec valueSpec,
                                  Object current, String text) {
        // Examples: " 12 " becomes the Integer 12 for an Integer value; "Foo, ,Bar" becomes [foo,
        // bar] for a list value.
        Object parsed;
        try {
            if (current instanceof Integer) {
                parsed = Integer.parseInt(text.trim());
            } else if (current instanceof Long) {
                parsed = Long.parseLong(text.trim());
            } else if (current instanceof Double) {
                parsed = Double.parseDouble(text.trim());
            } else if (current instanceof List) {
                // Comma-separated entries, trimmed and lower-cased; empty entries are dropped.
                parsed = Arrays.stream(text.split(","))
                        .map(String::trim)
                        .filter(s -> !s.isEmpty())
                        .map(s -> s.toLowerCase(Locale.ROOT))
                        .toList();
            } else {
                // Any other type keeps the raw text unchanged.
                parsed = text;
            }
        } catch (NumberFormatException e) {
            return; // unparsable numbers are silently rejected.
        }
        if (valueSpec != null && !valueSpec.test(parsed)) {
            return; // out of range / wrong shape: also rejected.
        }
        // Reached only after parsing and the spec's test have both passed.
        value.set(parsed);
    }
}
