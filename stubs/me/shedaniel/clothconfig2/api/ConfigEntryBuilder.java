// Stand-in for Cloth Config (not the real class): only the members this mod calls.
package me.shedaniel.clothconfig2.api;

import java.util.List;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.DoubleFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder;
import me.shedaniel.clothconfig2.impl.builders.StringListBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextDescriptionBuilder;

import net.minecraft.network.chat.Component;

public class ConfigEntryBuilder {
    private ConfigEntryBuilder() {}

    public static ConfigEntryBuilder create() {
        return new ConfigEntryBuilder();
    }

    public TextDescriptionBuilder startTextDescription(Component value) {
        return new TextDescriptionBuilder(value);
    }

    public SubCategoryBuilder startSubCategory(Component fieldNameKey) {
        return new SubCategoryBuilder(fieldNameKey);
    }

    public BooleanToggleBuilder startBooleanToggle(Component fieldNameKey, boolean value) {
        return new BooleanToggleBuilder(fieldNameKey, value);
    }

    public <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(Component fieldNameKey, Class<T> clazz, T value) {
        return new EnumSelectorBuilder<>(fieldNameKey, clazz, value);
    }

    public IntSliderBuilder startIntSlider(Component fieldNameKey, int value, int min, int max) {
        return new IntSliderBuilder(fieldNameKey, value, min, max);
    }

    public IntFieldBuilder startIntField(Component fieldNameKey, int value) {
        return new IntFieldBuilder(fieldNameKey, value);
    }

    public DoubleFieldBuilder startDoubleField(Component fieldNameKey, double value) {
        return new DoubleFieldBuilder(fieldNameKey, value);
    }

    public StringListBuilder startStrList(Component fieldNameKey, List<String> value) {
        return new StringListBuilder(fieldNameKey, value);
    }
}
