// Stand-in for NeoForge 21.1 (not the real class): only the members this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Keeps the GUI layers in draw order (first drawn first); vanilla layers may be passed in first. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    /** Stand-in: one named layer of the ordered list. */
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {}

    private final List<NamedLayer> layers;

    public RegisterGuiLayersEvent() {
        this(new ArrayList<>());
    }

    public RegisterGuiLayersEvent(List<NamedLayer> initial) {
        this.layers = new ArrayList<>(initial);
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        insert(layers.size(), id, layer);
    }

    /** Stand-in: the layers in draw order, for the host's frame. */
    public List<NamedLayer> getLayers() {
        return List.copyOf(layers);
    }

    private int indexOf(ResourceLocation name) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).name().equals(name)) return i;
        }
        throw new IllegalArgumentException("Attempted to order against an unregistered layer " + name);
    }

    private void insert(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        for (NamedLayer named : layers) {
            if (named.name().equals(id)) throw new IllegalArgumentException("Layer already registered: " + id);
        }
        layers.add(index, new NamedLayer(id, layer));
    }
}
