// Stand-in for Minecraft 1.21.1 (not the real class): the Music & Sounds screen, master volume, the other sources in pairs, then the other sound options.
package net.minecraft.client.gui.screens.options;

import java.util.Arrays;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;

/**
 * Draws its own background before the widgets, since Screen.render here, unlike Minecraft's, draws
 * widgets only.
 */
public class SoundOptionsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public SoundOptionsScreen(Screen lastScreen, Options options) {
        super(Component.translatable("options.sounds.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        OptionsList list = new OptionsList(minecraft, width, height - 64, 32);
        list.addBig(options.getSoundSourceOptionInstance(SoundSource.MASTER));
        list.addSmall(Arrays.stream(SoundSource.values())
                .filter(source -> source != SoundSource.MASTER)
                .map(options::getSoundSourceOptionInstance)
                .toArray(OptionInstance[]::new));
        list.addSmall(options.showSubtitles(), options.directionalAudio());
        addRenderableWidget(list);
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 12, 0xFFFFFF);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }
}
