package it.altedor.dog.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import it.altedor.dog.HostTest;

import net.minecraft.client.gui.screens.DeathScreen;

/** J19: killed by the boss, the death screen waits for the taunt, then fades in. */
class DeathScreenHoldTest extends HostTest {
    @Test
    void deathScreenIsHeldForTheTauntThenFadesIn() {
        type("/give @s dog:cosmic_worm", "use", "/tick step 600",
                "/damage @s 100 dog:laser by @e[type=dog:devourer_head,limit=1]", "frame 20");
        String held = printed();
        assertTrue(held.contains("mode=3"), held);
        assertFalse(held.contains("You Died!"), held);
        assertTrue(held.contains("[frame] screen: gui.fillGradient="), held);

        // the hold is 2.5 s (50 ticks); the death screen comes after it
        for (int tick = 20; tick < 80 && !(host.client.screen instanceof DeathScreen); tick++) {
            printed();
            type("frame 1");
        }
        String shown = printed();
        // the black fade fill over the death screen (its button is the other fill)
        assertTrue(host.client.screen instanceof DeathScreen, shown);
        assertTrue(shown.contains("screen: gui.fill=2") && shown.contains("\"You Died!\""), shown);
        type("frame 20");
        assertTrue(printed().contains("screen: gui.fill=1 "));
        type("respawn", "frame");
        assertFalse(printed().contains("You Died!"), "Respawn closes the death screen for good");
    }
}
