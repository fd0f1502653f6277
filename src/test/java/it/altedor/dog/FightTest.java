/*
 * Drives a Devourer fight through console commands and checks the printed phase, packet, spawn and
 * sound lines. summon clears any earlier boss and raises a fresh one over a player with resistance
 * 255; the tests then step ticks and damage the head to move through the phases. The last test
 * calls LaserPatternLibrary.pick directly with a seeded random to check which patterns each phase
 * yields.
 */
package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.boss.DevourerPhase;
import it.altedor.dog.laser.LaserPatternLibrary;
import it.altedor.dog.laser.LaserPatternSpec;
import it.altedor.dog.registry.ModEntities;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** J3: with the player near, the phase goal runs the fight from the intro to the Maelstrom. */
class FightTest extends HostTest {
    /** A fresh Devourer just out of the ritual, over a player the fight cannot kill. */
    private static DevourerHeadEntity summon() {
        // Cleanup comes first because the tests in this class share one host and world; 420 ticks
        // carry the ritual through to the head's arrival.
        type("/dog cleanup", "/tp @s 0.5 64 0.5", "/effect give @s minecraft:resistance 100000 255",
                "/give @s dog:cosmic_worm", "use", "/tick step 420");
        assertPrinted(printed(), "[bossbar] The Devourer of Gods shown to Dev", "INTRO, health 2000/2000");
        // The head is taken from the live level so that tests can set its health directly.
        return host.player.serverLevel().getEntities(ModEntities.HEAD.get(), e -> true).get(0);
    }

    private static void assertPrinted(String out, String... lines) {
        // Each missing line fails the test with the whole output attached.
        for (String line : lines) assertTrue(out.contains(line), line + " missing in:\n" + out);
    }

    @Test
    void fightRunsThroughBothPhases() {
        summon();
        type("/tick step 400");
        assertPrinted(printed(), "ClientboundPhase2Packet[stage=18", "PASSIVE, health 2000/2000");
        // 300 damage leaves 1700 of 2000, still above 65%, so the fight stays in phase one.
        type("/damage @e[type=dog:devourer_head] 300", "/tick step 900");
        assertPrinted(printed(), "AGGRESSIVE, health 1700", "LASER, health 1700", "[spawn] dog:laser_volley",
                "[sound] dog:laser_hit");
        // 500 more brings him to 1200, which is 60% and below 65%, so the transition and its taunt
        // follow.
        type("/damage @e[type=dog:devourer_head] 500", "/tick step 900");
        assertPrinted(printed(), "TRANSITION, health 1200", "translationKey=dog.taunt.p2]", "AGGRESSIVE (phase 2)",
                "[spawn] dog:fireball");
        // 800 more leaves 400, which is 20%, where the Maelstrom is expected in phase 2.
        type("/damage @e[type=dog:devourer_head] 800", "/tick step 1200");
        assertPrinted(printed(), "MAELSTROM (phase 2), health 400", "[packet] dog:boss_quote -> Dev");
    }

    @Test
    void phaseTwoStartsAtSixtyFivePercent() {
        DevourerHeadEntity head = summon();
        type("/tick step 400");
        // At 0.66 of max health the phase stays PASSIVE; at 0.65 it switches on the next tick.
        head.setHealth(head.getMaxHealth() * 0.66F);
        type("/tick step 5");
        assertEquals(DevourerPhase.PASSIVE, head.getPhase());
        head.setHealth(head.getMaxHealth() * 0.65F);
        type("/tick step 1");
        assertEquals(DevourerPhase.TRANSITION, head.getPhase());
        assertFalse(head.isPhaseTwo(), "phase 2 begins when the transition unleashes him");
    }

    private static Set<LaserPatternSpec> patterns(String... ids) {
        return Stream.of(ids).map(id -> LaserPatternLibrary.byId(ResourceLocation.fromNamespaceAndPath("dog", id)))
                .collect(Collectors.toSet());
    }

    @Test
    void patternPickKeepsToThePhaseAndNeverRepeatsTheLast() {
        // Seed 7 makes the 200 picks repeatable, and the same 0.5F is passed in both phases.
        RandomSource random = RandomSource.create(7);
        for (boolean phaseTwo : new boolean[] {false, true}) {
            Set<LaserPatternSpec> seen = new HashSet<>();
            LaserPatternSpec last = null;
            for (int i = 0; i < 200; i++) {
                // Passing the previous pick as last checks that no pattern comes twice in a row,
                // while seen collects every pattern the phase gives.
                LaserPatternSpec picked = LaserPatternLibrary.pick(random, phaseTwo, 0.5F, last);
                assertNotSame(last, picked);
                seen.add(last = picked);
            }
            // Phase two adds converge_cross and shell_storm and drops lattice_grid.
            assertEquals(phaseTwo ? patterns("cone_breath", "converge_cross", "ring_rain", "shell_storm", "spiral_repeat")
                    : patterns("cone_breath", "lattice_grid", "ring_rain", "spiral_repeat"), seen);
        }
    }
}
