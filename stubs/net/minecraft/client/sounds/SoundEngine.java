// Stand-in for Minecraft 1.21.1 (not the real class): opens OpenAL for real (as the game's sound library does), keeps the playing sounds and prints each one started or stopped.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;

public class SoundEngine {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final Map<SoundInstance, Long> endsAt = new HashMap<>();
    private final Map<ResourceLocation, Long> lengths = new HashMap<>();
    private long device;
    private long context;

    public SoundEngine() {
        // The game's own sound engine opens its sound library when resources are reloaded, not on
        // construction; here the OpenAL device is opened as soon as the engine is built.
        loadLibrary();
    }

    /** Opens the default OpenAL device and makes its context current for the whole process, as the game's sound library does. */
    private void loadLibrary() {
        try {
            device = ALC10.alcOpenDevice((ByteBuffer) null);
            if (device == 0L) {
                System.out.println("[sound] no OpenAL device: the music voices stay silent");
                return;
            }
            ALCCapabilities deviceCaps = ALC.createCapabilities(device);
            context = ALC10.alcCreateContext(device, (IntBuffer) null);
            ALC10.alcMakeContextCurrent(context);
            AL.setCurrentProcess(AL.createCapabilities(deviceCaps));
        } catch (Throwable t) {
            device = 0L;
            System.out.println("[sound] OpenAL unavailable (" + t + "): the music voices stay silent");
        }
    }

    /** Closes the OpenAL context and device. */
    public void destroy() {
        if (context != 0L) {
            ALC10.alcMakeContextCurrent(0L);
            ALC10.alcDestroyContext(context);
            context = 0L;
        }
        if (device != 0L) {
            ALC10.alcCloseDevice(device);
            device = 0L;
        }
    }

    public void play(SoundInstance sound) {
        // NeoForge lets listeners see and replace every sound before it starts.
        PlaySoundEvent event = new PlaySoundEvent(this, sound);
        NeoForge.EVENT_BUS.post(event);
        SoundInstance started = event.getSound();
        if (started == null) {
            return;
        }
        // Unlike the game, which opens a channel and streams or buffers the file, this only
        // records the sound and prints it, so no audio is played.
        long length = lengthNanos(started.getLocation());
        synchronized (playing) {
            playing.add(started);
            if (length >= 0 && !started.isLooping()) {
                endsAt.put(started, System.nanoTime() + length);
            }
        }
        System.out.println(String.format(Locale.ROOT, "[sound] %s @ %.1f %.1f %.1f %.2f %.2f", started.getLocation(),
                started.getX(), started.getY(), started.getZ(), started.getVolume(), started.getPitch()));
    }

    public void stop(SoundInstance sound) {
        boolean removed;
        synchronized (playing) {
            removed = playing.remove(sound);
            endsAt.remove(sound);
        }
        if (removed) {
            System.out.println("[sound] stop " + sound.getLocation());
        }
    }

    public void stopAll() {
        for (SoundInstance sound : playing()) {
            stop(sound);
        }
    }

    /** Stand-in for the channels ending: a sound stops once its file has played through (one whose file can't be read plays until stopped). */
    public void tick() {
        long now = System.nanoTime();
        for (SoundInstance sound : playing()) {
            Long end;
            synchronized (playing) {
                end = endsAt.get(sound);
            }
            // A sound ends here once its decoded length has passed on the wall clock, not when a
            // channel reports that it stopped, as in the game.
            if (end != null && now >= end) {
                stop(sound);
            }
        }
    }

    /** How long the sound event's first file in its sounds.json ({@code sounds/<name>.ogg}) plays, in nanoseconds; -1 when unknown. */
    private long lengthNanos(ResourceLocation event) {
        return lengths.computeIfAbsent(event, id -> {
            ResourceManager assets = Minecraft.getInstance().getResourceManager();
            try (InputStream json = assets.open(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "sounds.json"))) {
                // Only the event's first listed file is timed, whereas the game picks among an
                // event's files by weight each time the event plays.
                JsonElement first = JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject()
                        .getAsJsonObject(id.getPath()).getAsJsonArray("sounds").get(0);
                ResourceLocation name = ResourceLocation.parse(first.isJsonObject()
                        ? first.getAsJsonObject().get("name").getAsString() : first.getAsString());
                try (AudioStream stream = new JOrbisAudioStream(assets.open(
                        ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "sounds/" + name.getPath() + ".ogg")))) {
                    long bytes = 0;
                    for (ByteBuffer pcm; (pcm = stream.read(65536)).hasRemaining(); ) {
                        bytes += pcm.remaining();
                    }
                    AudioFormat format = stream.getFormat();
                    return (long) (bytes / (2.0 * format.getChannels()) / format.getSampleRate() * 1e9);
                }
            } catch (IOException | RuntimeException e) {
                return -1L;
            }
        });
    }

    public boolean isActive(SoundInstance sound) {
        synchronized (playing) {
            return playing.contains(sound);
        }
    }

    /** Stand-in: the sounds playing now. */
    public List<SoundInstance> playing() {
        synchronized (playing) {
            return new ArrayList<>(playing);
        }
    }
}
