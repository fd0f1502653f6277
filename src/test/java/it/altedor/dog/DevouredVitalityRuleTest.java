package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J4, Devoured Vitality: a boss hit scales heals by the configured level and cancels them at level 5. */
@HostTest.BootsItself
class DevouredVitalityRuleTest extends HostTest {
    private static final String CONFIG = "[combat]\nregenHaltSeconds = 10\nregenHaltCooldownSeconds = 0\nregenHaltLevel = ";

    @BeforeAll
    static void prepareAndBoot() throws Exception {
        bootWithCommonConfig(CONFIG + "3\n");
    }

    @Test
    void healsAreHalvedAtLevelThreeAndCancelledAtLevelFive() throws Exception {
        type("/damage @s 6 dog:laser", "/effect give @s minecraft:regeneration 5 3", "/tick step 12");
        String out = printed();
        assertTrue(out.contains("[heal] Dev 0.50 of 1.00"), out);

        // The file edited while the game runs is read again, as NeoForge's config watcher does.
        Files.writeString(run.resolve("config/dog-common.toml"), CONFIG + "5\n");
        type("/tick step 20");
        printed();
        type("/damage @s 1 dog:laser", "/tick step 12");
        out = printed();
        assertTrue(out.contains("[heal] Dev cancelled of 1.00") && !out.contains("[heal] Dev 0.50"), out);
    }
}
