// Stand-in for Cloth Config (not the real class): only the members this mod calls.
package me.shedaniel.clothconfig2.impl.builders;

import javax.annotation.Nullable;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.network.chat.Component;

public class DoubleFieldBuilder extends FieldBuilder<Double, DoubleFieldBuilder> {
    @Nullable
    private Double min;
    @Nullable
    private Double max;

    public DoubleFieldBuilder(Component fieldNameKey, double value) {
        super(fieldNameKey, value);
    }

    public DoubleFieldBuilder setMin(double min) {
        this.min = min;
        return this;
    }

    public DoubleFieldBuilder setMax(double max) {
        this.max = max;
        return this;
    }

    @Override
    public AbstractConfigListEntry<Double> build() {
        Double lo = min, hi = max;
        return entry(v -> range(v, lo, hi), v -> Component.literal(String.valueOf(v)), Double::parseDouble);
    }
}
