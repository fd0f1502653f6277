// Stand-in for Minecraft 1.21.1 (not the real class): vanilla background music, which the stand-in never starts.
package net.minecraft.client.sounds;

public class MusicManager {
    private int stopRequests;

    public void stopPlaying() {
        stopRequests++;
    }

    /** Stand-in: how often the vanilla music was told to stop. */
    public int stopRequests() {
        return stopRequests;
    }
}
