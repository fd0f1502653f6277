// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.network.chat;

public final class CommonComponents {
    private CommonComponents() {}

    public static final Component EMPTY = Component.empty();
    public static final Component GUI_DONE = Component.translatable("gui.done");
    public static final Component OPTION_OFF = Component.translatable("options.off");
}
