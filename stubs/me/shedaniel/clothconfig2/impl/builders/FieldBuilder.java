// Stand-in for Cloth Config (not the real class): only the members this mod calls.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nullable;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.network.chat.Component;

/** What every typed field builder shares: default, saver and tooltip. */
public abstract class FieldBuilder<T, SELF extends FieldBuilder<T, SELF>> {
    protected final Component fieldNameKey;
    protected final T value;
    @Nullable
    protected T defaultValue;
    @Nullable
    protected Consumer<T> saveConsumer;
    protected Component[] tooltip = new Component[0];

    protected FieldBuilder(Component fieldNameKey, T value) {
        this.fieldNameKey = fieldNameKey;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    private SELF self() {
        return (SELF) this;
    }

    public SELF setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return self();
    }

    public SELF setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return self();
    }

    public SELF setTooltip(Component... tooltip) {
        this.tooltip = tooltip;
        return self();
    }

    public abstract AbstractConfigListEntry<T> build();

    /** The entry, with the widget's own check (range, ...). */
    protected AbstractConfigListEntry<T> entry(Function<T, Optional<Component>> ownError, Function<T, Component> textGetter,
            @Nullable Function<String, T> parser) {
        T def = defaultValue;
        return new AbstractConfigListEntry<T>(fieldNameKey, value, def == null ? null : () -> def, saveConsumer, tooltip,
                ownError, textGetter, parser) {};
    }

    /** The bound check the number widgets share. */
    protected static <N extends Comparable<N>> Optional<Component> range(N v, @Nullable N min, @Nullable N max) {
        if (min != null && v.compareTo(min) < 0) return Optional.of(Component.translatable("text.cloth-config.error.too_small", min));
        if (max != null && v.compareTo(max) > 0) return Optional.of(Component.translatable("text.cloth-config.error.too_large", max));
        return Optional.empty();
    }
}
