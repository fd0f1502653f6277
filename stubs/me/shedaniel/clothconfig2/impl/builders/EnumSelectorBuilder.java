// Stand-in for Cloth Config (not the real class): only the members this mod calls.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.network.chat.Component;

public class EnumSelectorBuilder<T extends Enum<?>> extends FieldBuilder<T, EnumSelectorBuilder<T>> {
    private final Class<T> clazz;

    public EnumSelectorBuilder(Component fieldNameKey, Class<T> clazz, T value) {
        super(fieldNameKey, value);
        this.clazz = clazz;
    }

    @Override
    public AbstractConfigListEntry<T> build() {
        // Shows toString as literal text, unlike Cloth Config, which passes it through
        // Component.translatable by default.
        return entry(v -> Optional.empty(), v -> Component.literal(v.toString()), text -> {
            for (T constant : clazz.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(text) || constant.toString().equalsIgnoreCase(text)) return constant;
            }
            return null;
        });
    }
}
