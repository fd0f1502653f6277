// Stand-in for Minecraft 1.21.1 (not the real class): opens OpenAL for real (as the game's sound library does), keeps the playing sounds and prints each one started or stopped.
package net.minecraft.client.sounds;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;

public class SoundEngine {
    private final List<SoundInstance> playing = new ArrayList<>();
    private long device;
    private long context;

    public SoundEngine() {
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
        synchronized (playing) {
            playing.add(started);
        }
        System.out.println(String.format(Locale.ROOT, "[sound] %s @ %.1f %.1f %.1f %.2f %.2f", started.getLocation(),
                started.getX(), started.getY(), started.getZ(), started.getVolume(), started.getPitch()));
    }

    public void stop(SoundInstance sound) {
        boolean removed;
        synchronized (playing) {
            removed = playing.remove(sound);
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
