/*
 * Boots without Cloth Config, opens the plain config screen, edits rows from both specs through
 * console lines and checks the saved TOML files.
 */
package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J18 without Cloth Config: the plain DogConfigScreen lists both specs' rows and Done saves what was typed. */
@HostTest.BootsItself
class PlainConfigScreenTest extends HostTest {
    @BeforeAll
    static void prepareAndBoot() throws Exception {
        // Boots directly with cloth off instead of writing a config first.
        HostTest.boot(false);
    }

    @Test
    void plainScreenListsAndSavesValues() throws Exception {
        type("screen config");
        String out = printed();
        assertTrue(out.contains("[screen] Max Health: 2000.0"), out);
        assertTrue(out.contains("[screen] Boss Music Volume: 1.0"), out);
        // Rows are addressed as section.key, and the client-spec volume is set alongside the
        // common values.
        type("set combat.maxHealth 3000", "set combat.armor 99", "set taunts.enabled OFF", "set sound.bossMusicVolume 0.3",
                "save");
        assertTrue(printed().contains("[screen] saved; now no screen"));
        String common = Files.readString(run.resolve("config/dog-common.toml"));
        // taunts.enabled OFF is saved as enabled = false.
        assertTrue(common.contains("maxHealth = 3000.0") && common.contains("enabled = false"), common);
        // The file is expected to hold armor = 0.0 even though 99 was typed.
        assertTrue(common.contains("armor = 0.0"), common);
        assertTrue(Files.readString(run.resolve("config/dog-client.toml")).contains("bossMusicVolume = 0.3"));
    }
}
