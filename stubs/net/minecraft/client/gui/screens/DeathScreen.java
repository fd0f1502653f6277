// Stand-in for Minecraft 1.21.1 (not the real class): "You Died!" with the cause and a Respawn button.
package net.minecraft.client.gui.screens;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Offers only Respawn, enabled at once and left out in hardcore, where Minecraft also offers a
 * title screen button, shows the score and delays enabling its buttons.
 */
public class DeathScreen extends Screen {
    @Nullable
    private final Component causeOfDeath;
    private final boolean hardcore;

    public DeathScreen(@Nullable Component causeOfDeath, boolean hardcore) {
        super(Component.translatable(hardcore ? "deathScreen.title.hardcore" : "deathScreen.title"));
        this.causeOfDeath = causeOfDeath;
        this.hardcore = hardcore;
    }

    @Override
    protected void init() {
        if (!hardcore) {
            addRenderableWidget(Button.builder(Component.translatable("deathScreen.respawn"), button -> {
                if (minecraft.player != null) {
                    minecraft.player.respawn();
                }
                minecraft.setScreen(null);
            }).bounds(width / 2 - 100, height / 4 + 72, 200, 20).build());
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0x60500000, 0xA0803030);
        graphics.pose().pushPose();
        graphics.pose().scale(2.0F, 2.0F, 2.0F);
        graphics.drawCenteredString(font, title, width / 2 / 2, 30, 0xFFFFFF);
        graphics.pose().popPose();
        if (causeOfDeath != null) {
            graphics.drawCenteredString(font, causeOfDeath, width / 2, 85, 0xFFFFFF);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
