// Stand-in for NeoForge 21.1 (not the real class): only the members this mod calls.
package net.neoforged.neoforge.client.event.sound;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

/** Fired when the sound engine is asked to play a sound; a listener may replace or drop it (null). */
public class PlaySoundEvent extends SoundEvent {
    private final String name;
    @Nullable
    private SoundInstance sound;

    public PlaySoundEvent(SoundEngine engine, SoundInstance sound) {
        super(engine);
        this.name = sound.getLocation().getPath();
        this.sound = sound;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public SoundInstance getSound() {
        return sound;
    }
}
