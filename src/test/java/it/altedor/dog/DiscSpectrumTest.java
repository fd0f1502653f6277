package it.altedor.dog;

import static it.altedor.dog.BossMusicTest.music;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J20: the eulogy disc's sound starts the analysis voice; the spectrum strip draws while it plays and ends with it. */
class DiscSpectrumTest extends HostTest {
    @Test
    void discSoundDrivesTheSpectrumStripUntilItEnds() {
        type("/playsound dog:music_disc.eulogy_for_the_ego record @s", "wait 0.7", "frame");
        String playing = printed();
        assertTrue(music(playing).contains("gain 0.00"), playing);
        assertTrue(playing.contains("gui:dog:disc_spectrum: gui.fill="), playing);

        // The tone is one second long: the disc sound ends, the analysis voice with it, the strip fades out.
        type("wait 2", "frame");
        String ended = printed();
        assertTrue(ended.contains("[sound] stop dog:music_disc.eulogy_for_the_ego"), ended);
        assertTrue(music(ended).contains("nothing playing"), ended);
        assertFalse(ended.contains("disc_spectrum"), ended);
    }
}
