// Stand-in for Minecraft 1.21.1 (not the real class): vanilla background music, which the stand-in never starts.
package net.minecraft.client.sounds;

public class MusicManager {
    public void stopPlaying() {
    }
}
