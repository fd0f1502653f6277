// Stand-in for Cloth Config (not the real class): only the members this mod calls.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.network.chat.Component;

/** A collapsible group; its value is its child rows, which it saves and checks together. */
public class SubCategoryListEntry extends AbstractConfigListEntry<List<AbstractConfigListEntry<?>>> {
    private boolean expanded;

    public SubCategoryListEntry(Component categoryName, List<AbstractConfigListEntry<?>> entries, boolean expanded) {
        super(categoryName, List.copyOf(entries), null, null, new Component[0], v -> Optional.empty(),
                v -> Component.literal(v.size() + " entries"), null);
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        for (AbstractConfigListEntry<?> entry : getValue()) entry.setEditable(editable);
    }

    @Override
    public boolean isEdited() {
        return getValue().stream().anyMatch(AbstractConfigListEntry::isEdited);
    }

    @Override
    public Optional<Component> getError() {
        for (AbstractConfigListEntry<?> entry : getValue()) {
            Optional<Component> error = entry.getError();
            if (error.isPresent()) return error;
        }
        return Optional.empty();
    }

    @Override
    public void save() {
        for (AbstractConfigListEntry<?> entry : getValue()) entry.save();
    }
}
