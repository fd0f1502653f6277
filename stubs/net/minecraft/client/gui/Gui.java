// Stand-in for Minecraft 1.21.1 (not the real class): the HUD, drawing the boss bars and the GUI layers registered with it, in order.
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.resources.ResourceLocation;

public class Gui {
    private final Minecraft minecraft;
    private final BossHealthOverlay bossOverlay;
    private final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.bossOverlay = new BossHealthOverlay(minecraft);
    }

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }

    /** Stand-in: adds a HUD layer above the ones already there (what RegisterGuiLayersEvent.registerAboveAll leads to). */
    public void addLayer(ResourceLocation id, LayeredDraw.Layer layer) {
        layers.remove(id);
        layers.put(id, layer);
    }

    /** Stand-in: the HUD layers, bottom first. */
    public Map<ResourceLocation, LayeredDraw.Layer> layers() {
        return new LinkedHashMap<>(layers);
    }

    /** Vanilla's boss bars (unless the GUI is hidden), then the registered layers. */
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (!minecraft.options.hideGui) {
            bossOverlay.render(graphics);
        }
        for (LayeredDraw.Layer layer : layers.values()) {
            graphics.pose().pushPose();
            layer.render(graphics, deltaTracker);
            graphics.pose().popPose();
        }
    }
}
