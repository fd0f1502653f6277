// Stand-in for Cloth Config (not the real class): only the members this mod calls.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.network.chat.Component;

/** A list of strings; the host's text form is the elements separated by commas. */
public class StringListBuilder extends FieldBuilder<List<String>, StringListBuilder> {
    public StringListBuilder(Component fieldNameKey, List<String> value) {
        super(fieldNameKey, value);
    }

    @Override
    public AbstractConfigListEntry<List<String>> build() {
        return entry(v -> Optional.empty(), v -> Component.literal(String.join(", ", v)), text -> {
            List<String> out = new ArrayList<>();
            if (text.isEmpty()) return out;
            for (String part : text.split(",")) out.add(part.trim());
            return out;
        });
    }
}
