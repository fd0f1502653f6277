// Stand-in host (not part of Minecraft): what the speakers play, printed after a console line when it changed: the
// OpenAL sources playing (the mod's music voices: gain, format) and the music analysis the visuals read.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import it.altedor.dog.client.sound.DogMusicAnalysis;

import org.lwjgl.openal.AL10;

final class Speakers {
    private static final String SHADES = " .:-=+*#%@";
    private static String last = "";

    private Speakers() {}

    static void report() {
        String now = sources() + " | analysis " + analysis();
        if (!now.equals(last)) System.out.println("[music] " + now);
        last = now;
    }

    /** The playing sources; OpenAL Soft numbers them from 1, so the first ids cover every voice. */
    private static String sources() {
        List<String> out = new ArrayList<>();
        try {
            for (int id = 1; id <= 64; id++) {
                if (!AL10.alIsSource(id) || AL10.alGetSourcei(id, AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING) continue;
                int buffer = AL10.alGetSourcei(id, AL10.AL_BUFFER);
                out.add(String.format(Locale.ROOT, "source %d gain %.2f (%s %d Hz)", id, AL10.alGetSourcef(id, AL10.AL_GAIN),
                        AL10.alGetBufferi(buffer, AL10.AL_CHANNELS) == 1 ? "mono" : "stereo", AL10.alGetBufferi(buffer, AL10.AL_FREQUENCY)));
            }
        } catch (IllegalStateException | LinkageError e) {
            return "no OpenAL device";
        }
        return out.isEmpty() ? "nothing playing" : String.join(", ", out);
    }

    /** The band levels, loudness and the spectrum bars (low to high, one character each) the HUD and sky read. */
    private static String analysis() {
        if (!DogMusicAnalysis.isActive()) return "idle";
        StringBuilder bars = new StringBuilder();
        for (int i = 0; i < DogMusicAnalysis.SPECTRUM_BARS; i++) {
            bars.append(SHADES.charAt(Math.round(DogMusicAnalysis.spectrum(i) * (SHADES.length() - 1))));
        }
        return String.format(Locale.ROOT, "bass %.2f mid %.2f treble %.2f loudness %.2f spectrum [%s]",
                DogMusicAnalysis.level(DogMusicAnalysis.Band.BASS), DogMusicAnalysis.level(DogMusicAnalysis.Band.MID),
                DogMusicAnalysis.level(DogMusicAnalysis.Band.TREBLE), DogMusicAnalysis.loudness(), bars);
    }
}
