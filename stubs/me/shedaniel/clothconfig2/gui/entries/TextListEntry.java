// Stand-in for Cloth Config (not the real class): only the members this mod calls.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.network.chat.Component;

/** A line of text; nothing to edit or save. */
public class TextListEntry extends AbstractConfigListEntry<Component> {
    public TextListEntry(Component text) {
        super(text, text, null, null, new Component[0], v -> Optional.empty(), v -> v, null);
        setEditable(false);
    }
}
