// Stand-in for Cloth Config (not the real class): only the members this mod calls.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import me.shedaniel.clothconfig2.gui.entries.TextListEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The screen ConfigBuilder.build() returns: its categories and rows. render draws the title, the
 * category names and each row as "name: value" text; saveAll runs every row's saver, then the
 * saving runnable (refused while any row shows an error, as the real Save button is disabled).
 */
public class ClothConfigScreen extends Screen {
    @Nullable
    private final Screen parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ClothConfigScreen(@Nullable Screen parent, Component title, List<ConfigCategory> categories,
            Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = List.copyOf(categories);
        this.savingRunnable = savingRunnable;
    }

    @Nullable
    public Screen getParent() {
        return parent;
    }

    public List<ConfigCategory> getCategories() {
        return categories;
    }

    public boolean isEdited() {
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                if (entry.isEdited()) return true;
            }
        }
        return false;
    }

    /** Each row's error, as "field: message". */
    public List<Component> getErrors() {
        List<Component> errors = new ArrayList<>();
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                Optional<Component> error = entry.getError();
                error.ifPresent(e -> errors.add(Component.literal(entry.getFieldName().getString() + ": " + e.getString())));
            }
        }
        return errors;
    }

    /** Saves every row, then runs the saving runnable; with openOtherScreens it returns to the parent. */
    public void saveAll(boolean openOtherScreens) {
        if (!getErrors().isEmpty()) return;
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) entry.save();
        }
        savingRunnable.run();
        if (openOtherScreens) Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        Font font = Minecraft.getInstance().font;
        int[] y = {8};
        guiGraphics.drawString(font, getTitle(), 8, y[0], 0xFFFFFF);
        for (ConfigCategory category : categories) {
            y[0] += 12;
            guiGraphics.drawString(font, category.getCategoryKey(), 8, y[0], 0xFFFF55);
            for (AbstractConfigListEntry<?> entry : category.getEntries()) drawRow(guiGraphics, font, entry, 16, y);
        }
    }

    private static void drawRow(GuiGraphics g, Font font, AbstractConfigListEntry<?> entry, int x, int[] y) {
        y[0] += 12;
        boolean plain = entry instanceof SubCategoryListEntry || entry instanceof TextListEntry;
        String line = plain ? entry.getFieldName().getString()
                : entry.getFieldName().getString() + ": " + entry.getDisplayedValue().getString();
        int colour = entry.getError().isPresent() ? 0xFF5555 : entry.isEditable() ? 0xFFFFFF : 0xAAAAAA;
        g.drawString(font, line, x, y[0], colour);
        if (entry instanceof SubCategoryListEntry sub && sub.isExpanded()) {
            for (AbstractConfigListEntry<?> child : sub.getValue()) drawRow(g, font, child, x + 8, y);
        }
    }
}
