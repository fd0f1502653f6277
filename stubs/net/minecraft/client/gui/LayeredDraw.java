// Stand-in for Minecraft 1.21.1 (not the real class): an ordered list of HUD layers.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    private final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(Layer layer) {
        layers.add(layer);
        return this;
    }

    public LayeredDraw add(LayeredDraw draw, BooleanSupplier condition) {
        return add((graphics, deltaTracker) -> {
            if (condition.getAsBoolean()) {
                draw.render(graphics, deltaTracker);
            }
        });
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (Layer layer : layers) {
            graphics.pose().pushPose();
            layer.render(graphics, deltaTracker);
            graphics.pose().popPose();
            // The z step of 200 per layer stays on the pose after render returns, whereas the real
            // class restores the pose once all layers are drawn.
            graphics.pose().translate(0.0F, 0.0F, 200.0F);
        }
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
