// Stand-in for Cloth Config (not the real class): only the members this mod calls.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.network.chat.Component;

public class BooleanToggleBuilder extends FieldBuilder<Boolean, BooleanToggleBuilder> {
    public BooleanToggleBuilder(Component fieldNameKey, boolean value) {
        super(fieldNameKey, value);
    }

    @Override
    public AbstractConfigListEntry<Boolean> build() {
        // Shows literal Yes or No, unlike Cloth Config, which shows translated boolean text by
        // default.
        return entry(v -> Optional.empty(), v -> Component.literal(v ? "Yes" : "No"), text -> switch (text.toLowerCase()) {
            case "true", "yes", "on" -> Boolean.TRUE;
            case "false", "no", "off" -> Boolean.FALSE;
            default -> null;
        });
    }
}
