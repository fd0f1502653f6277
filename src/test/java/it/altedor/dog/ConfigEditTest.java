/*
 * Edits config values through the screen, driven by typed commands, and through hand-built
 * ServerboundConfigEditPacket instances. Each edit is checked in the printed replies, in the TOML
 * files in the run folder and in SyncedCommonConfig's server copy. The first method needs the
 * player to be an operator. The second deops the player, then in finally restores op status and
 * closes the screen, so later methods on the shared host start from the same state.
 */
package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import it.altedor.dog.network.DogNetwork;
import it.altedor.dog.network.ServerboundConfigEditPacket;
import it.altedor.dog.network.SyncedCommonConfig;

/**
 * J10 and J18 with Cloth Config: the screen lists client and common values; an op's common edit goes to the server
 * as a config-edit packet, is saved and re-synced, a client edit is saved locally; the server checks every packet.
 */
class ConfigEditTest extends HostTest {
    /**
     * Output from the login, taken in BeforeAll so the view-distance notice is still there when
     * the first method reads it.
     */
    private static String boot;

    @BeforeAll
    static void login() {
        boot = printed();
    }

    private static String common() throws Exception {
        return Files.readString(run.resolve("config/dog-common.toml"));
    }

    @Test
    void opEditsFromTheClothScreenAreSentSavedAndResynced() throws Exception {
        assertTrue(boot.contains("Your view distance is 10 chunks (160 blocks)"), boot);
        type("screen config");
        String out = printed();
        assertTrue(out.contains("\"Boss Music Volume: 1.00\""), out);
        assertTrue(out.contains("These are the server's values; as an operator you can edit them."), out);
        // A maxHealth of 0 is out of range, so the screen refuses to save.
        type("set combat.maxHealth 0", "save");
        assertTrue(printed().contains("[screen] not saved"));

        // Two rows are saved at once. The common value goes to the server as a packet. The client
        // volume of 40 is saved as 0.4, a percent turned into a fraction.
        type("set combat.maxHealth 2500", "set sound.bossMusicVolume 40", "save");
        out = printed();
        assertTrue(out.contains("[packet] dog:config_edit <- Dev ServerboundConfigEditPacket[path=combat.maxHealth, value=2500.0]"), out);
        assertTrue(out.contains("Set combat.maxHealth and sent the config to every player."), out);
        assertTrue(common().contains("maxHealth = 2500.0"));
        assertEquals(2500.0, SyncedCommonConfig.serverValue("combat.maxHealth"));
        assertTrue(Files.readString(run.resolve("config/dog-client.toml")).contains("bossMusicVolume = 0.4"));
    }

    @Test
    void serverRejectsOutOfRangeAndNonOpEdits() throws Exception {
        // Sent straight to the server without the screen's range check, so the reply shows that
        // the server checks the value itself.
        DogNetwork.sendToServer(new ServerboundConfigEditPacket("combat.maxHealth", 0.0));
        assertTrue(printed().contains("Invalid value for combat.maxHealth; nothing was changed."));
        try {
            type("/deop Dev", "screen config", "set combat.maxHealth 3000");
            String out = printed();
            assertTrue(out.contains("only an operator can edit them."), out);
            assertTrue(out.contains("[screen] combat.maxHealth is read-only"), out);
            // The same direct packet from a non-op is refused for lack of permission, and the file
            // keeps its old value.
            DogNetwork.sendToServer(new ServerboundConfigEditPacket("combat.maxHealth", 3000.0));
            assertTrue(printed().contains("You need operator permission to change the server config."));
            assertTrue(!common().contains("maxHealth = 3000.0"));
            // Saving the read-only rows keeps the local values: the server's are not written over them.
            DogConfig.COMMON.maxHealth.set(2600.0);
            type("save");
            assertEquals(2600.0, DogConfig.COMMON.maxHealth.get());
        } finally {
            // Runs even when an assertion fails, because the other methods share this host and
            // expect an operator with no screen open.
            host.server.getPlayerList().op(host.player.getGameProfile());
            host.client.setScreen(null);
        }
    }
}
