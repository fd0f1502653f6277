// Stand-in for Cloth Config (not the real class): only the members this mod calls.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;

import net.minecraft.network.chat.Component;

/**
 * Unlike Cloth Config's class, which is itself a List of entries, this stub keeps them privately
 * and offers only addAll.
 */
public class SubCategoryBuilder {
    private final Component fieldNameKey;
    private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();
    private boolean expanded;

    public SubCategoryBuilder(Component fieldNameKey) {
        this.fieldNameKey = fieldNameKey;
    }

    public SubCategoryBuilder setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    public boolean addAll(Collection<? extends AbstractConfigListEntry> toAdd) {
        for (AbstractConfigListEntry<?> entry : toAdd) entries.add(entry);
        return !toAdd.isEmpty();
    }

    public SubCategoryListEntry build() {
        return new SubCategoryListEntry(fieldNameKey, entries, expanded);
    }
}
