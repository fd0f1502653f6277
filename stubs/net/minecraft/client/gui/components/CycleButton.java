// Stand-in for Minecraft 1.21.1 (not the real class): a button that steps through a list of values.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Draws a flat rectangle in place of Minecraft's button sprites and takes no tooltip.
 */
public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final boolean displayOnlyValue;
    private final OnValueChange<T> onValueChange;
    private int index;

    CycleButton(int x, int y, int width, int height, Component name, List<T> values, int index,
            Function<T, Component> valueStringifier, boolean displayOnlyValue, OnValueChange<T> onValueChange) {
        super(x, y, width, height, Component.empty());
        this.name = name;
        this.values = values;
        this.index = index;
        this.valueStringifier = valueStringifier;
        this.displayOnlyValue = displayOnlyValue;
        this.onValueChange = onValueChange;
        updateMessage();
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        return new Builder<Boolean>(value -> value ? Component.translatable("options.on") : CommonComponents.OPTION_OFF,
                List.of(Boolean.TRUE, Boolean.FALSE)).withInitialValue(initialValue);
    }

    private void updateMessage() {
        Component value = valueStringifier.apply(getValue());
        setMessage(displayOnlyValue ? value : Component.translatable("options.generic_value", name, value));
    }

    public T getValue() {
        return values.get(index);
    }

    public void setValue(T value) {
        int i = values.indexOf(value);
        if (i >= 0) {
            index = i;
            updateMessage();
        }
    }

    /** Steps to the next value and reports it, as a click does. */
    public void onPress() {
        // A press always steps forward and wraps to the first value, while Minecraft steps back
        // when shift is held and also cycles on mouse scroll.
        index = (index + 1) % values.size();
        updateMessage();
        onValueChange.onValueChange(this, getValue());
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF6F6F6F);
        graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + width / 2,
                getY() + (height - 8) / 2, 0xFFFFFFFF);
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private final List<T> values;
        private T initialValue;
        private boolean displayOnlyValue;

        Builder(Function<T, Component> valueStringifier, List<T> values) {
            this.valueStringifier = valueStringifier;
            this.values = values;
        }

        public Builder<T> withInitialValue(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        public Builder<T> displayOnlyValue() {
            this.displayOnlyValue = true;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            int index = Math.max(0, values.indexOf(initialValue));
            return new CycleButton<>(x, y, width, height, name, values, index, valueStringifier, displayOnlyValue,
                    onValueChange);
        }
    }
}
