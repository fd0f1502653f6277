// Stand-in for Minecraft 1.21.1 (not the real class): rows of option widgets, one wide or two side by side.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

/**
 * Rows inherit the base list here, so unlike Minecraft's options list they never scroll.
 */
public class OptionsList extends ContainerObjectSelectionList<OptionsList.Entry> {
    public OptionsList(Minecraft minecraft, int width, int height, int y) {
        super(minecraft, width, height, y, 25);
    }

    public void addBig(OptionInstance<?> option) {
        addEntry(new Entry(List.of(option.createButton(minecraft.options, width / 2 - 155, 0, 310))));
    }

    public void addSmall(OptionInstance<?> first, @Nullable OptionInstance<?> second) {
        List<AbstractWidget> widgets = new ArrayList<>();
        widgets.add(first.createButton(minecraft.options, width / 2 - 155, 0, 150));
        if (second != null) {
            widgets.add(second.createButton(minecraft.options, width / 2 + 5, 0, 150));
        }
        addEntry(new Entry(widgets));
    }

    public void addSmall(OptionInstance<?>[] options) {
        for (int i = 0; i < options.length; i += 2) {
            addSmall(options[i], i + 1 < options.length ? options[i + 1] : null);
        }
    }

    @Override
    public int getRowWidth() {
        return 310;
    }

    public static class Entry extends ContainerObjectSelectionList.Entry<Entry> {
        private final List<AbstractWidget> children;

        protected Entry(List<AbstractWidget> children) {
            this.children = List.copyOf(children);
        }

        @Override
        public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovering, float partialTick) {
            for (AbstractWidget widget : children) {
                widget.setY(top);
                widget.render(graphics, mouseX, mouseY, partialTick);
            }
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return children;
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return children;
        }
    }
}
