// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    CommandSource NULL = new CommandSource() {
        @Override public void sendSystemMessage(Component message) {}

        @Override public boolean acceptsSuccess() { return false; }

        @Override public boolean acceptsFailure() { return false; }

    };

    void sendSystemMessage(Component message);

    boolean acceptsSuccess();

    boolean acceptsFailure();
}
