package it.altedor.dog.client.sound;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;

/**
 * Streaming audio engine for the boss music. Each {@link MusicVoice} plays an optional intro
 * followed by a loop; a single background pump thread starts and refills every active voice.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class DogAudioEngine {

    static final Logger LOGGER = LogUtils.getLogger();

    /** Pause between two pump passes. */
    private static final long PUMP_INTERVAL_MS = 10L;

    /** Active voices, serviced by the pump thread. */
    private static final List<MusicVoice> VOICES = new CopyOnWriteArrayList<>();

    @Nullable
    private static Thread pumpThread;

    private static volatile boolean running = false;

    private static volatile boolean paused = false;

    private DogAudioEngine() {
    }

    /** Registers a new music voice and starts the shared pump thread if needed. */
    public static MusicVoice play(@Nullable ResourceLocation intro, ResourceLocation loop, float gain) {
        MusicVoice voice = new MusicVoice(intro, loop);
        // Set the gain before the pump starts the voice.
        voice.setGain(gain);
        VOICES.add(voice);
        ensurePumpRunning();
        return voice;
    }

    /** Requests every active voice to stop. */
    public static void stopAll() {
        for (MusicVoice voice : VOICES) {
            voice.requestStop();
        }
    }

    private static synchronized void ensurePumpRunning() {
        // Synchronized, so concurrent play calls start at most one pump thread.
        if (running) {
            return;
        }
        running = true;
        Thread thread = new Thread(DogAudioEngine::pumpLoop, "DoG Audio Pump");
        // A daemon thread does not keep the JVM alive on exit.
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY + 1);
        pumpThread = thread;
        thread.start();
    }

    private static void pumpLoop() {
        while (running) {
            try {
                // CopyOnWriteArrayList iterates a snapshot, so removing here and adding from other
                // threads during the pass is allowed. A voice added mid-pass is handled on the
                // next pass.
                for (MusicVoice voice : VOICES) {
                    if (voice.isFinished()) {
                        VOICES.remove(voice);
                        continue;
                    }
                    // A new voice starts on the pump thread on its first pass, not on the thread
                    // that called play.
                    if (!voice.isStarted()) {
                        voice.start();
                    } else {
                        voice.pump();
                    }
                }
            } catch (Throwable t) {
                // Keep the pump thread alive when a voice fails.
                LOGGER.error("DoG audio pump error", t);
            }

            try {
                Thread.sleep(PUMP_INTERVAL_MS);
            } catch (InterruptedException e) {
                // Restore the interrupt flag and end the loop.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Pauses every live voice while the game is paused and resumes them afterwards. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // With no voices, paused is left as it was. A voice that appears later still gets pause or
        // resume on the next tick where the two differ.
        if (VOICES.isEmpty()) {
            return;
        }
        boolean shouldPause = Minecraft.getInstance().isPaused();
        // Acts only when the paused state changes, so pause and resume are called once per change,
        // not every tick.
        if (shouldPause == paused) {
            return;
        }
        paused = shouldPause;
        for (MusicVoice voice : VOICES) {
            if (shouldPause) {
                voice.pause();
            } else {
                voice.resume();
            }
        }
    }

    /** Stops every voice when leaving a world. */
    @SubscribeEvent
    public static void onLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        stopAll();
    }
}
