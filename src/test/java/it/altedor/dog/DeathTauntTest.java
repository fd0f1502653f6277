/*
 * Kills the player with and without the Devourer as the damage source, then checks the printed
 * mode-3 quote packet and the client's current screen. Each method starts with respawn and /dog
 * cleanup and ends with respawn, so the methods can run in any order.
 */
package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import it.altedor.dog.client.screen.DeathTauntScreen;

/** J7: a player killed by the Devourer's damage is taunted (boss quote mode 3) and the client holds the death screen. */
class DeathTauntTest extends HostTest {
    @Test
    void killedByHisLaserThePlayerIsTauntedAndTheDeathScreenHeld() {
        type("respawn", "/dog cleanup", "/summon dog:devourer_head ~ ~40 ~", "/tick step 1");
        // Drains the summon output, so the checks that follow see only what the killing blow
        // printed.
        printed();
        type("/damage @s 100 dog:laser by @e[type=dog:devourer_head]");
        String out = printed();
        assertTrue(out.contains("-> Dev ClientboundBossQuotePacket[mode=3, translationKey=dog.death.taunt."), out);
        assertInstanceOf(DeathTauntScreen.class, host.client.screen);
        type("respawn");
    }

    @Test
    void otherDeathsAreNotTaunted() {
        type("respawn", "/dog cleanup", "/summon dog:devourer_head ~ ~40 ~", "/tick step 1", "/kill @s");
        assertFalse(printed().contains("mode=3"));
        type("respawn");
    }
}
