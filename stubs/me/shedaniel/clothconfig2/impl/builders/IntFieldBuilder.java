// Stand-in for Cloth Config (not the real class): only the members this mod calls.
package me.shedaniel.clothconfig2.impl.builders;

import javax.annotation.Nullable;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.network.chat.Component;

public class IntFieldBuilder extends FieldBuilder<Integer, IntFieldBuilder> {
    @Nullable
    private Integer min;
    @Nullable
    private Integer max;

    public IntFieldBuilder(Component fieldNameKey, int value) {
        super(fieldNameKey, value);
    }

    public IntFieldBuilder setMin(int min) {
        this.min = min;
        return this;
    }

    public IntFieldBuilder setMax(int max) {
        this.max = max;
        return this;
    }

    @Override
    public AbstractConfigListEntry<Integer> build() {
        Integer lo = min, hi = max;
        return entry(v -> range(v, lo, hi), v -> Component.literal(String.valueOf(v)), Integer::parseInt);
    }
}
