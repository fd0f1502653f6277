// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod and the stand-in screens call.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    boolean isFocused();
}
