// Stand-in for Minecraft 1.21.1 (not the real class): keeps the playing sounds and prints each one started or stopped.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

public class SoundEngine {
    private final List<SoundInstance> playing = new ArrayList<>();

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
