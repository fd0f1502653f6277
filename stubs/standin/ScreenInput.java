// Stand-in host (not part of Minecraft): what a player does in an open config screen, typed at the console:
// "set <path> <value>" (type into / click a row's widget), "save", "click <button>"; a list screen's rows are printed.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;

import net.minecraft.client.DrawRecord;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;

final class ScreenInput {
    private ScreenInput() {}

    /** A row is named by its section and its label, e.g. "combat.maxHealth" for "Combat" / "Max Health". */
    private static boolean matches(List<String> names, String path) {
        String[] parts = path.split("\\.");
        if (parts.length > names.size()) return false;
        for (int i = 0; i < parts.length; i++) {
            if (!norm(parts[parts.length - 1 - i]).equals(norm(names.get(names.size() - 1 - i)))) return false;
        }
        return true;
    }

    private static String norm(String name) {
        return name.replace(" ", "").toLowerCase(Locale.ROOT);
    }

    /** Prints every row of a list screen (the rows a player scrolls through), one line each. */
    static void printRows(Screen screen) {
        for (List<String> row : rows(screen)) System.out.println("[screen] " + String.join(": ", row));
    }

    /** The text each row of the screen's scroll lists draws. */
    private static List<List<String>> rows(Screen screen) {
        List<List<String>> out = new ArrayList<>();
        for (ContainerObjectSelectionList.Entry<?> row : listRows(screen)) out.add(drawn(row));
        return out;
    }

    private static List<ContainerObjectSelectionList.Entry<?>> listRows(Screen screen) {
        List<ContainerObjectSelectionList.Entry<?>> out = new ArrayList<>();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof ContainerObjectSelectionList<?> list) out.addAll(list.children());
        }
        return out;
    }

    private static List<String> drawn(ContainerObjectSelectionList.Entry<?> row) {
        DrawRecord.reset();
        row.render(new GuiGraphics(Minecraft.getInstance(), new MultiBufferSource.BufferSource()), 0, 0, 0, 340, 20,
                -1, -1, false, 0f);
        List<String> texts = DrawRecord.texts();
        DrawRecord.reset();
        return texts;
    }

    static void set(Screen screen, String path, String value) {
        if (screen instanceof ClothConfigScreen cloth) {
            for (ConfigCategory category : cloth.getCategories()) {
                AbstractConfigListEntry<?> entry = find(category.getEntries(), new ArrayList<>(), path);
                if (entry == null) continue;
                if (!entry.isEditable()) System.out.println("[screen] " + path + " is read-only");
                else if (!entry.setValueFromText(value)) System.out.println("[screen] " + path + ": not accepted: " + value);
                System.out.println("[screen] " + entry.getFieldName().getString() + ": " + entry.getDisplayedValue().getString()
                        + entry.getError().map(e -> " (" + e.getString() + ")").orElse(""));
                return;
            }
        } else {
            String section = "";
            for (ContainerObjectSelectionList.Entry<?> row : listRows(screen)) {
                List<String> text = drawn(row);
                if (row.children().isEmpty()) {
                    if (!text.isEmpty()) section = text.get(0);
                    continue;
                }
                GuiEventListener widget = row.children().get(0);
                // A slider shows "<caption>: <value>"; it is named by its caption.
                if (text.isEmpty() || !matches(List.of(section, widget instanceof OptionInstance.SliderButton<?>
                        ? text.get(0).split(": ")[0] : text.get(0)), path)) continue;
                if (widget instanceof EditBox box) {
                    box.setValue(value);
                } else if (widget instanceof OptionInstance.SliderButton<?> slider) {
                    // Dragged to the value, typed as 0..1 or as a percent ("45%").
                    try {
                        slider.setValue(value.endsWith("%") ? Double.parseDouble(value.replace("%", "")) / 100.0 : Double.parseDouble(value));
                    } catch (NumberFormatException e) {
                        System.out.println("[screen] " + path + ": not accepted: " + value);
                    }
                } else if (widget instanceof CycleButton<?> button) {
                    // Clicked until it shows the value, as a player clicks a toggle.
                    for (int i = 0; i < 16 && !button.getMessage().getString().equalsIgnoreCase(value); i++) button.onPress();
                }
                System.out.println("[screen] " + String.join(": ", drawn(row)));
                return;
            }
        }
        System.out.println("[screen] no row " + path);
    }

    private static AbstractConfigListEntry<?> find(List<AbstractConfigListEntry<?>> entries, List<String> names, String path) {
        for (AbstractConfigListEntry<?> entry : entries) {
            List<String> chain = new ArrayList<>(names);
            chain.add(entry.getFieldName().getString());
            AbstractConfigListEntry<?> found = entry instanceof SubCategoryListEntry sub ? find(sub.getValue(), chain, path)
                    : matches(chain, path) ? entry : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The screen's save: Cloth's Save button (refused while a row shows an error), else its Done button. */
    static void save(Minecraft client, Screen screen) {
        if (screen instanceof ClothConfigScreen cloth) {
            if (!cloth.getErrors().isEmpty()) {
                System.out.println("[screen] not saved: " + cloth.getErrors().stream().map(c -> c.getString()).toList());
                return;
            }
            cloth.saveAll(true);
        } else if (!click(screen, "Done")) {
            return;
        }
        System.out.println("[screen] saved; now " + (client.screen == null ? "no screen" : client.screen.getTitle().getString()));
    }

    /** Clicks the screen's button with that label. */
    static boolean click(Screen screen, String label) {
        for (GuiEventListener child : new ArrayList<>(screen.children())) {
            if (child instanceof AbstractWidget w && w.getMessage().getString().equalsIgnoreCase(label)
                    && w.mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0)) {
                return true;
            }
        }
        System.out.println("[screen] no button " + label);
        return false;
    }
}
