/*
 * Adds a boss music volume slider to the vanilla Sound Options screen and holds its value until
 * that screen closes. When the screen finishes initializing, a big row is appended to its options
 * list and moved up beside the per-source volume sliders. Dragging the slider stores the value in
 * a shared volatile field, which currentVolume prefers over the config. Closing the Sound screen
 * writes that value to the config, saves it and clears the field.
 */
package it.altedor.dog.client.sound;

import it.altedor.dog.DogConfig;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.options.SoundOptionsScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Stores and applies the boss music volume slider shown under Sound Options.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class BossMusicSoundOption {

    /** Live slider value while the screen is open; null once it is committed to config. */
    @Nullable
    private static volatile Double unsavedVolume;

    private BossMusicSoundOption() {
    }

    /** Effective volume: live slider while the Sound screen is open, otherwise the config. */
    public static double currentVolume() {
        // The volatile field is read once, so the null check and the returned value see the same
        // slider value.
        Double unsaved = unsavedVolume;
        return unsaved != null ? unsaved : DogConfig.CLIENT.bossMusicVolume.get();
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof SoundOptionsScreen screen)) {
            return;
        }
        for (GuiEventListener child : screen.children()) {
            if (child instanceof OptionsList list) {
                list.addBig(createVolumeOption());
                moveNewRowBelowVolumeSliders(list);
                // Only the first options list gets the row.
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onScreenClosing(ScreenEvent.Closing event) {
        Double slider = unsavedVolume;
        // A null value means the slider was not moved, so there is nothing to save.
        if (slider == null || !(event.getScreen() instanceof SoundOptionsScreen)) {
            return;
        }
        // Cleared first so later reads fall back to the config value that is set next.
        unsavedVolume = null;
        DogConfig.CLIENT.bossMusicVolume.set(slider);
        DogConfig.CLIENT_SPEC.save();
    }

    /** Moves the newly added last row directly below the vanilla per-source volume sliders. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void moveNewRowBelowVolumeSliders(OptionsList list) {
        List rows = list.children();
        // Sources other than master are laid out two per row, rounded up; for example, ten sources
        // leave nine, giving (9 + 1) / 2 = 5 rows and an insert index of 6.
        int secondColumnHeight = (SoundSource.values().length - 1 + 1) / 2;
        int insertAt = 1 + secondColumnHeight; // master row + the remaining sources in pairs
        // With fewer rows than that, the new row stays last.
        if (insertAt < rows.size()) {
            rows.add(insertAt, rows.remove(rows.size() - 1));
        }
    }

    private static OptionInstance<Double> createVolumeOption() {
        // The label reads Off at zero and otherwise a truncated percent, so 0.457 shows 45%; each
        // change only updates the unsaved value.
        return new OptionInstance<>(
                "options.dog.boss_music_volume",
                OptionInstance.noTooltip(),
                (caption, value) -> value <= 0.0
                        ? Component.translatable("options.generic_value", caption, CommonComponents.OPTION_OFF)
                        : Component.translatable("options.percent_value", caption, (int) (value * 100.0)),
                OptionInstance.UnitDouble.INSTANCE,
                currentVolume(),
                value -> unsavedVolume = value
        );
    }
}
