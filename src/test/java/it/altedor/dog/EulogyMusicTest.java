package it.altedor.dog;

import static it.altedor.dog.BossMusicTest.band;
import static it.altedor.dog.BossMusicTest.music;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J17: a boss brought down in phase one swaps to Eulogy for the Ego (the 6 kHz tone, treble); it fades once he is gone. */
class EulogyMusicTest extends HostTest {
    @Test
    void dyingBossPlaysEulogyThenFades() {
        type("/summon dog:devourer_head ~ ~10 ~5", "wait 6");
        assertEquals("bass", band(music(printed())));
        type("/damage @e[type=dog:devourer_head] 5000", "wait 6");
        String dying = printed();
        assertTrue(dying.contains("DYING"), dying);
        assertEquals("treble", band(music(dying)));
        type("wait 15");
        assertTrue(music(printed()).contains("nothing playing"));
    }
}
