package it.altedor.dog.client.screen;

import it.altedor.dog.client.overlay.BossQuoteOverlay;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;

/**
 * Screen that shows the death taunt overlay. It cannot be closed with Escape and does not
 * pause the game.
 */
public class DeathTauntScreen extends Screen {

    /**
     * The title is empty.
     */
    public DeathTauntScreen() {
        super(CommonComponents.EMPTY);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Only the taunt overlay is drawn; super.render is not called, so the screen draws no
        // background or widgets of its own.
        BossQuoteOverlay.renderDeathTauntOverScreen(g, this.width, this.height);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape cannot dismiss the taunt; the screen stays until another one replaces it.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
