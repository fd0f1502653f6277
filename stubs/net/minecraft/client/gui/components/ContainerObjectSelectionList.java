// Stand-in for Minecraft 1.21.1 (not the real class; the real one sits on AbstractSelectionList): a scroll list of rows holding widgets.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's list, nothing here changes scrollAmount, so rows never scroll, and no
 * scrollbar, background or selection is drawn. A click is offered to each row's widgets in order
 * until one takes it.
 */
public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;

    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    /** The rows, in order; changes to this list change the rows. */
    public List<E> children() {
        return children;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2 + 2;
    }

    protected int getScrollbarPosition() {
        return getX() + width / 2 + 124;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (E entry : children) {
            for (GuiEventListener child : entry.children()) {
                if (child.mouseClicked(mouseX, mouseY, button)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = getRowLeft();
        int rowWidth = getRowWidth();
        for (int i = 0; i < children.size(); i++) {
            int top = getY() + 4 + i * itemHeight - (int) scrollAmount;
            int bottom = top + itemHeight;
            if (bottom < getY() || top > getY() + height) {
                continue; // scrolled out of view
            }
            boolean hovering = mouseX >= left && mouseX < left + rowWidth && mouseY >= top && mouseY < bottom;
            children.get(i).render(graphics, i, top, left, rowWidth, itemHeight - 4, mouseX, mouseY, hovering, partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> {
        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovering, float partialTick);

        public abstract List<? extends GuiEventListener> children();

        public abstract List<? extends NarratableEntry> narratables();
    }
}
