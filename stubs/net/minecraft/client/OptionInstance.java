// Stand-in for Minecraft 1.21.1 (not the real class): an option value with its caption, value set and change callback.
package net.minecraft.client;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public final class OptionInstance<T> {
    private final Component caption;
    private final TooltipSupplier<T> tooltip;
    private final CaptionBasedToString<T> toString;
    private final ValueSet<T> values;
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(String captionKey, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString,
            ValueSet<T> values, T initialValue, Consumer<T> onValueUpdate) {
        this.caption = Component.translatable(captionKey);
        this.tooltip = tooltip;
        this.toString = toString;
        this.values = values;
        this.value = initialValue;
        this.onValueUpdate = onValueUpdate;
    }

    public static <T> TooltipSupplier<T> noTooltip() {
        return value -> null;
    }

    public static OptionInstance<Boolean> createBoolean(String captionKey, boolean initialValue) {
        return new OptionInstance<>(captionKey, noTooltip(),
                (caption, value) -> value ? Component.translatable("options.on") : CommonComponents.OPTION_OFF,
                BoolValues.INSTANCE, initialValue, value -> {});
    }

    public T get() {
        return value;
    }

    public void set(T newValue) {
        Optional<T> valid = values.validateValue(newValue);
        if (valid.isEmpty()) {
            return; // the real game logs "Illegal option value" and keeps the old one
        }
        if (!Objects.equals(value, valid.get())) {
            value = valid.get();
            onValueUpdate.accept(value);
        }
    }

    public Component describe() {
        return toString.toString(caption, value);
    }

    @SuppressWarnings("unchecked")
    public AbstractWidget createButton(Options options, int x, int y, int width) {
        AbstractWidget widget;
        if (values instanceof BoolValues) {
            OptionInstance<Boolean> self = (OptionInstance<Boolean>) this;
            CycleButton<Boolean> button = CycleButton.onOffBuilder(self.get())
                    .create(x, y, width, 20, caption, (b, state) -> self.set(state));
            widget = button;
        } else {
            // Every value set other than the on/off one gets the 0..1 slider here, whereas the
            // real class lets its value set build the widget.
            widget = new SliderButton<>(this, x, y, width);
        }
        widget.setTooltip(tooltip.apply(value));
        return widget;
    }

    @FunctionalInterface
    public interface TooltipSupplier<T> {
        @Nullable
        Tooltip apply(T value);
    }

    @FunctionalInterface
    public interface CaptionBasedToString<T> {
        Component toString(Component caption, T value);
    }

    public interface ValueSet<T> {
        Optional<T> validateValue(T value);
    }

    public enum UnitDouble implements ValueSet<Double> {
        INSTANCE;

        @Override
        public Optional<Double> validateValue(Double value) {
            return value >= 0.0 && value <= 1.0 ? Optional.of(value) : Optional.empty();
        }
    }

    enum BoolValues implements ValueSet<Boolean> {
        INSTANCE;

        @Override
        public Optional<Boolean> validateValue(Boolean value) {
            return Optional.ofNullable(value);
        }
    }

    /** The slider for a 0..1 option; moving it sets the option. */
    public static final class SliderButton<N> extends AbstractWidget {
        private final OptionInstance<N> option;

        SliderButton(OptionInstance<N> option, int x, int y, int width) {
            super(x, y, width, 20, option.describe());
            this.option = option;
        }

        @SuppressWarnings("unchecked")
        public void setValue(double sliderValue) {
            // The clamped position becomes the value directly as a Double, whereas the real slider
            // converts it through the option's value set.
            option.set((N) Double.valueOf(Math.max(0.0, Math.min(1.0, sliderValue))));
            setMessage(option.describe());
        }

        public N getValue() {
            return option.get();
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Only a black box and the centred caption are drawn here, not the real slider's
            // sprites and handle.
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
            graphics.drawCenteredString(net.minecraft.client.Minecraft.getInstance().font, getMessage(),
                    getX() + width / 2, getY() + (height - 8) / 2, 0xFFFFFFFF);
        }
    }
}
