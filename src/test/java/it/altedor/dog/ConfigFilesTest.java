/*
 * Writes client and common TOML files into the run folder, then boots the host. It checks that the
 * values were read and that the common snapshot reached the client, then that /dog config defaults
 * rewrote the outdated values, saved them and re-synced them. The class is marked BootsItself and
 * its BeforeAll calls HostTest.boot only after writing the files, so the files are in place when
 * the config is first loaded.
 */
package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import it.altedor.dog.network.SyncedCommonConfig;

/**
 * J10: values come from the TOML files in the run folder (written here before the start, like an old config kept
 * from 1.0), the common snapshot reaches the client at login, the outdated-defaults notice speaks and
 * /dog config defaults moves the values, saves and re-syncs; lowViewDistanceNotice = NEVER silences the warning.
 */
@HostTest.BootsItself
class ConfigFilesTest extends HostTest {
    private static String boot;

    @BeforeAll
    static void prepareAndBoot() throws Exception {
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/dog-client.toml"), "[sound]\nbossMusicVolume = 0.25\n");
        // There are nine values above the [server] table, which matches the nine old defaults the
        // boot notice counts. The NEVER entry under [server] is why no view-distance warning
        // appears at boot.
        Files.writeString(run.resolve("config/dog-common.toml"), """
                [taunts]
                tier2Hits = 18
                tier3Hits = 30
                [combat]
                maxHealth = 1500.0
                segmentDamageToHeadRatio = 1.0
                bossHitCooldownTicks = 0
                cosmicFlameResistanceReduction = 0
                [coopScaling]
                coopDamageMultiplierPerPlayer = 1.0
                [despawn]
                despawnMode = "ABANDONED"
                deathBudgetPerPlayer = 3
                [server]
                lowViewDistanceNotice = "NEVER"
                """);
        HostTest.boot(true);
        // The boot output is kept here so the method can check the outdated-defaults notice after
        // later printed() calls.
        boot = printed();
    }

    @Test
    void filesAreReadSyncedAtLoginAndOutdatedDefaultsUpdated() throws Exception {
        assertEquals(0.25, DogConfig.CLIENT.bossMusicVolume.get());
        assertEquals(1500.0, DogConfig.COMMON.maxHealth.get());
        assertEquals(1500.0, SyncedCommonConfig.serverValue("combat.maxHealth"));
        assertEquals("ABANDONED", SyncedCommonConfig.serverValue("despawn.despawnMode"));
        assertTrue(boot.contains("still has the old defaults for 9 settings. Run /dog config defaults"), boot);
        assertFalse(boot.contains("Your view distance is"), boot);

        type("/dog config defaults");
        String out = printed();
        assertTrue(out.contains("Updated 9 setting(s) to the 1.1.0 defaults:"), out);
        assertTrue(out.contains("despawn.despawnMode -> DEATH_COUNTDOWN"), out);
        // 2000 is the new maxHealth default. It is now in the server snapshot and written to the
        // file as well.
        assertEquals(2000.0, SyncedCommonConfig.serverValue("combat.maxHealth"));
        assertTrue(Files.readString(run.resolve("config/dog-common.toml")).contains("maxHealth = 2000.0"));
    }
}
