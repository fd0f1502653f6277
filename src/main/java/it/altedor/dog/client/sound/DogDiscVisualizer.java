package it.altedor.dog.client.sound;

import it.altedor.dog.DogConfig;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

/**
 * Drives the disc spectrum: starts an analysis voice on the disc's OGG the
 * instant the vanilla disc sound starts.
 *
 * <p>Lifecycle is tied to the vanilla sound: we watch {@link PlaySoundEvent}
 * for it and stop our voice the tick the vanilla sound is no longer active,
 * or when the visualizer is switched off in the config.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class DogDiscVisualizer {

    /**
     * Only a started sound reporting exactly this id begins a spectrum. Other sounds are ignored.
     */
    private static final ResourceLocation DISC_SOUND = ResourceLocation.fromNamespaceAndPath("dog", "music_disc.eulogy_for_the_ego");
    /** The OGG the analysis voice plays. */
    private static final ResourceLocation DISC_FILE =
            ResourceLocation.fromNamespaceAndPath("dog", "sounds/music/eulogy_for_the_ego.ogg");

    /**
     * The vanilla instance we tied our analysis voice to. Watched so the overlay
     * can END with the vanilla sound.
     */
    @Nullable
    private static volatile SoundInstance playing;
    /** The analysis voice driving the spectrum. */
    @Nullable
    private static volatile MusicVoice voice;

    private DogDiscVisualizer() {
    }

    /**
     * The analysis voice, or {@code null} when no spectrum is being driven.
     */
    @Nullable
    public static MusicVoice analysisVoice() {
        return voice;
    }

    /** Whether a disc spectrum is currently being driven. Used by the overlay. */
    public static boolean active() {
        return voice != null;
    }

    /** Start the analysis voice the instant Minecraft plays the disc. */
    @SubscribeEvent
    public static void onPlaySound(final PlaySoundEvent event) {
        if (!DogConfig.CLIENT.musicReactiveVfx.get()) {
            return;
        }
        final SoundInstance started = event.getSound();
        if (started == null || !DISC_SOUND.equals(started.getLocation())) {
            return;
        }
        // A second disc starting while a spectrum runs is not tracked, and the first instance
        // keeps controlling the lifecycle.
        if (voice != null) {
            return; // already driving a spectrum
        }
        // Remembered so that onClientTick ends the voice together with this instance.
        playing = started;
        voice = DogAudioEngine.play(null, DISC_FILE, 0F);
    }

    /**
     * End the analysis voice once the vanilla sound is no longer active in the
     * sound manager, or the visualizer has been disabled.
     */
    @SubscribeEvent
    public static void onClientTick(final ClientTickEvent.Post event) {
        // Read once into a local, since the volatile field can be cleared by stop().
        final MusicVoice current = voice;
        if (current == null) {
            return;
        }
        final SoundInstance sound = playing;
        // Turning the visualizer off in config also counts as not playing, which ends the voice on
        // the next tick.
        final boolean stillPlaying = sound != null
                && DogConfig.CLIENT.musicReactiveVfx.get()
                && Minecraft.getInstance().getSoundManager().isActive(sound);
        if (!stillPlaying) {
            stop();
        }
    }

    /**
     * Clears the fields before asking the voice to stop, so active() reports false at once and the
     * overlay starts fading. With no voice it only clears playing.
     */
    public static void stop() {
        final MusicVoice current = voice;
        voice = null;
        playing = null;
        if (current != null) {
            current.requestStop();
        }
    }
}
