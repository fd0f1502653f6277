package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * J17: the boss music picks its track by phase, streams it through OpenAL and the FFT analysis hears it. The test
 * resources shadow the blank tracks with tones: Scourge 150/110 Hz (bass), Collapse 440/880 Hz (mid), Eulogy 6 kHz (treble).
 */
class BossMusicTest extends HostTest {
    /** The last "[music]" line printed: the playing OpenAL sources and the analysis. */
    static String music(String printed) {
        int at = printed.lastIndexOf("[music] ");
        assertTrue(at >= 0, printed);
        return printed.substring(at, printed.indexOf('\n', at));
    }

    /** The band a line's analysis hears: the one level near 1 while the other two are low. */
    static String band(String music) {
        Matcher m = Pattern.compile("bass ([\\d.]+) mid ([\\d.]+) treble ([\\d.]+)").matcher(music);
        assertTrue(m.find(), music);
        String[] names = {"bass", "mid", "treble"};
        for (int i = 0; i < 3; i++) {
            boolean others = true;
            for (int j = 0; j < 3; j++) others &= j == i || Double.parseDouble(m.group(j + 1)) < 0.3;
            if (Double.parseDouble(m.group(i + 1)) > 0.9 && others) return names[i];
        }
        return music;
    }

    @Test
    void scourgeThenCollapseFollowingTheSliderUntilItIsOff() throws Exception {
        type("/summon dog:devourer_head ~ ~10 ~5", "wait 6");
        String scourge = music(printed());
        assertTrue(scourge.contains("source 1 gain 1.00"), scourge);
        assertTrue(band(scourge).equals("bass"), scourge);

        // Phase two (65% health): the transition's third stage cross-fades into Universal Collapse.
        type("/damage @e[type=dog:devourer_head] 800", "wait 12");
        String collapse = music(printed());
        assertTrue(band(collapse).equals("mid"), collapse);

        type("screen sound", "set bossmusic 50%", "save", "wait 2");
        String half = printed();
        assertTrue(half.contains("[screen] Boss Music: 50%"), half);
        assertTrue(music(half).matches(".*source \\d+ gain 0\\.[45]\\d \\(.*"), music(half));
        assertTrue(Files.readString(run.resolve("config/dog-client.toml")).contains("bossMusicVolume = 0.5"));

        type("screen sound", "set bossmusic 0", "save", "wait 5");
        String off = printed();
        assertTrue(off.contains("[screen] Boss Music: OFF"), off);
        assertTrue(music(off).contains("nothing playing"), music(off));
    }
}
