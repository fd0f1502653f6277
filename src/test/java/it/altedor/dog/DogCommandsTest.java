/*
 * Runs each /dog subcommand as an operator and checks its reply, the entities it spawns and the
 * DevourerWorldData flags it resets. The player is then deopped and the subcommands are run again.
 * Eight of the commands typed after /deop are /dog commands, and each one fails with the Unknown
 * or incomplete command error. The last one shows the HERE marker at the end of its input.
 */
package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import it.altedor.dog.registry.ModEntities;
import it.altedor.dog.world.DevourerWorldData;

/** J9: every /dog subcommand answers an op as DogCommands says; after /deop each one is refused. */
class DogCommandsTest extends HostTest {
    @Test
    void subcommandsRunForAnOpAndAreRefusedAfterDeop() {
        var level = host.server.overworld();
        // suggest asks for completions of the partial id. dog:nope is unknown, so the reply lists
        // the ids that are loaded.
        type("/dog patterns", "suggest /dog volley dog:r", "/dog volley dog:ring_rain", "/dog volley dog:nope");
        String out = printed();
        assertTrue(out.contains("6 laser pattern(s) loaded:"), out);
        assertTrue(out.contains("dog:ring_rain  weight=3  spawn=target  phase1=true  phase2=true"), out);
        assertTrue(out.contains("[suggest] [dog:ring_rain]"), out);
        assertTrue(out.contains("Fired dog:ring_rain: "), out);
        assertTrue(out.contains("No laser pattern dog:nope. Loaded: [dog:cone_breath"), out);
        // Only the ring_rain volley exists, since the unknown id fired nothing.
        assertEquals(1, level.getEntities(ModEntities.VOLLEY.get(), e -> true).size());

        DevourerWorldData data = DevourerWorldData.get(host.server);
        // Both flags are set first so the two reset commands have something to clear. The true
        // return of witnessFirstDragonKill after the resets shows that the first-kill record was
        // cleared.
        data.recordDevourerSlain();
        data.witnessFirstDragonKill();
        type("/dog disc reset", "/dog devour reset", "/dog config defaults", "/dog devour play false");
        assertFalse(data.hasSlainDevourerBefore());
        assertTrue(data.witnessFirstDragonKill());
        out = printed();
        // The config already holds the defaults, so config defaults has nothing to change.
        assertTrue(out.contains("Nothing to update."), out);
        assertTrue(out.contains("Playing devour cameo."), out);
        assertEquals(1, level.getEntities(ModEntities.HEAD.get(), e -> true).size());
        type("/dog cleanup");
        assertTrue(printed().contains("Removed 1 Devourer(s) from this dimension."));

        type("/deop Dev", "/dog cleanup", "/dog patterns", "/dog volley dog:ring_rain", "/dog config defaults",
                "/dog disc reset", "/dog devour reset", "/dog devour play", "/dog devour play true");
        out = printed();
        // One refusal for each of the eight /dog commands; the /deop line itself ran.
        assertEquals(8, out.split("Unknown or incomplete command", -1).length - 1, out);
        assertTrue(out.contains("dog devour play true<--[HERE]"), out);
    }
}
