// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls, over the stand-in SoundEngine.
package net.minecraft.client.sounds;

import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine();

    public void play(SoundInstance sound) {
        soundEngine.play(sound);
    }

    public void stop(SoundInstance sound) {
        soundEngine.stop(sound);
    }

    public void stop() {
        soundEngine.stopAll();
    }

    /** Stand-in: a client tick ends the sounds that have played through. */
    public void tick() {
        soundEngine.tick();
    }

    public boolean isActive(SoundInstance sound) {
        return soundEngine.isActive(sound);
    }

    /** Stand-in: the sounds playing now. */
    public List<SoundInstance> playing() {
        return soundEngine.playing();
    }
}
