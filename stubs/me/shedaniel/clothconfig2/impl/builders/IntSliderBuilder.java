// Stand-in for Cloth Config (not the real class): only the members this mod calls.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.network.chat.Component;

/** A slider from min to max; text typed by the host is clamped into range, as a slider can only be. */
public class IntSliderBuilder extends FieldBuilder<Integer, IntSliderBuilder> {
    private final int min;
    private final int max;
    private Function<Integer, Component> textGetter = v -> Component.literal(String.valueOf(v));

    public IntSliderBuilder(Component fieldNameKey, int value, int min, int max) {
        super(fieldNameKey, value);
        this.min = min;
        this.max = max;
    }

    public IntSliderBuilder setTextGetter(Function<Integer, Component> textGetter) {
        this.textGetter = textGetter;
        return this;
    }

    @Override
    public AbstractConfigListEntry<Integer> build() {
        return entry(v -> range(v, min, max), textGetter, text -> Math.max(min, Math.min(max, Integer.parseInt(text))));
    }
}
