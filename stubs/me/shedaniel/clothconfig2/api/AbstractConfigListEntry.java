// Stand-in for Cloth Config (not the real class): only the members this mod calls.
package me.shedaniel.clothconfig2.api;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/**
 * One row of a config screen: its value, default, tooltip, error check and the saver run on save.
 * Stand-in hooks for the host: setValue / setValueFromText (as a player editing the widget),
 * getDisplayedValue (what the widget shows).
 */
public abstract class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private final T original;
    private T value;
    @Nullable
    private final Supplier<T> defaultValue;
    @Nullable
    private final Consumer<T> saveConsumer;
    private final Component[] tooltip;
    private final Function<T, Optional<Component>> errorSupplier;
    private final Function<T, Component> textGetter;
    @Nullable
    private final Function<String, T> parser;
    private boolean editable = true;

    protected AbstractConfigListEntry(Component fieldName, T value, @Nullable Supplier<T> defaultValue,
            @Nullable Consumer<T> saveConsumer, Component[] tooltip, Function<T, Optional<Component>> errorSupplier,
            Function<T, Component> textGetter, @Nullable Function<String, T> parser) {
        this.fieldName = fieldName;
        this.original = value;
        this.value = value;
        this.defaultValue = defaultValue;
        this.saveConsumer = saveConsumer;
        this.tooltip = tooltip;
        this.errorSupplier = errorSupplier;
        this.textGetter = textGetter;
        this.parser = parser;
    }

    public Component getFieldName() {
        return fieldName;
    }

    public T getValue() {
        return value;
    }

    public Optional<T> getDefaultValue() {
        return defaultValue == null ? Optional.empty() : Optional.ofNullable(defaultValue.get());
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEdited() {
        return !Objects.equals(original, value);
    }

    public Optional<Component> getError() {
        return errorSupplier.apply(value);
    }

    /** Runs the saver with the current value. */
    public void save() {
        if (saveConsumer != null) saveConsumer.accept(value);
    }

    /** Stand-in: what the widget shows. */
    public Component getDisplayedValue() {
        return textGetter.apply(value);
    }

    /** Stand-in: the player sets the widget's value; refused on a read-only row. */
    public void setValue(T value) {
        if (!editable) throw new IllegalStateException("Entry is not editable: " + fieldName.getString());
        this.value = value;
    }

    /** Stand-in: the player types a value; false when the row is read-only or has no text form, or the text does not parse. */
    public boolean setValueFromText(String text) {
        if (!editable || parser == null) return false;
        T parsed;
        try {
            parsed = parser.apply(text.trim());
        } catch (RuntimeException e) {
            return false;
        }
        if (parsed == null) return false;
        this.value = parsed;
        return true;
    }
}
