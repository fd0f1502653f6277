package it.altedor.dog.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import it.altedor.dog.HostTest;

/** J15: the HUD during a fight, from no boss to phase 2. */
class HudTest extends HostTest {
    @Test
    void hudFollowsTheFight() {
        printed();
        type("frame");
        assertFalse(printed().contains("gui:"), "no boss, no HUD");

        type("/give @s dog:cosmic_worm", "use", "frame 365");
        String intro = printed();
        assertTrue(intro.contains("stage=16"), intro);
        // the rift opening flashes the screen; the title card names the boss
        assertTrue(intro.contains("[frame] gui:dog:space_fracture: gui.fill=1"), intro);
        type("frame 95");
        String title = printed();
        assertTrue(title.contains("gui:dog:boss_quote:") && title.contains("\"The Cosmic Serpent\""), title);
        assertTrue(title.contains("gui:dog:void_vignette: draws=1"), title);

        type("/tick step 300", "frame 60");
        String fight = printed();
        assertTrue(fight.contains("gui:dog:cosmic_boss_bar:") && fight.contains("\"The Devourer of Gods\"")
                && fight.contains("\"2,000 / 2,000\""), fight);
        assertFalse(fight.contains("gui:boss_bars"), "the cosmic bar replaces vanilla's row");
        assertTrue(fight.contains("[frame] gui:dog:boss_radar: draws=1"), fight);
        assertFalse(fight.contains("gui:dog:cosmic_flame"), fight);

        type("/effect give @s dog:cosmic_flame 10", "frame 2");
        assertTrue(printed().contains("gui.blit:dog:textures/gui/cosmic_flame_hud.png=1"));

        // phase 2: the taunt shows and the bar is the cracked phase-2 plate, still without the vanilla row
        type("/effect give @s minecraft:resistance 10000 4", "/damage @e[type=dog:devourer_head,limit=1] 800",
                "frame 20");
        String taunt = printed();
        assertTrue(taunt.contains("translationKey=dog.taunt.hp75") && taunt.contains("[frame] gui:dog:boss_quote:"), taunt);
        type("/tick step 450", "frame 5");
        String phase2 = printed();
        assertTrue(phase2.contains("(phase 2)") && phase2.contains("\"1,200 / 2,000\""), phase2);
        assertFalse(phase2.contains("gui:boss_bars"), phase2);
    }
}
