/*
 * Tests the Cosmic Worm summon through console commands. clear() leaves the player in the open
 * overworld with a worm and no leftover ritual or boss. The first test follows the ritual's crack
 * stages, time change and packets until the head spawns, then reloads the Devourer to check that
 * it is not summoned again. The second walks through each refusal and the consumeSummonItem
 * switch. Config changes are undone in finally blocks because the host is shared across the class.
 */
package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import it.altedor.dog.entity.CosmicWormRitualEntity;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.boss.DevourerPhase;
import it.altedor.dog.registry.ModEntities;
import it.altedor.dog.registry.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/** J2: using the Cosmic Worm, its refusals, the ritual's timeline and the Devourer's arrival. */
class SummonTest extends HostTest {
    /** In the open overworld holding a worm, with no ritual or Devourer left from another test. */
    private static ServerLevel clear() {
        // Killing rituals, running cleanup and stepping two ticks removes whatever an earlier test
        // left before the worm is given.
        type("/execute in minecraft:overworld run tp @s 0.5 64 0.5", "/kill @e[type=dog:cosmic_worm_ritual]",
                "/dog cleanup", "/tick step 2", "/give @s dog:cosmic_worm");
        printed();
        return host.player.serverLevel();
    }

    private static int worms() {
        // Sums the counts of every worm stack in the main inventory.
        return host.player.getInventory().items.stream().filter(s -> s.is(ModItems.COSMIC_WORM.get()))
                .mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void wormRunsTheRitualThenTheDevourerArrives() {
        ServerLevel level = clear();
        // A rain command makes the run of the summon commands visible through isRaining.
        DogConfig.COMMON.summonCommands.set(List.of("weather rain"));
        try {
            // The time starts at 1000, so the 18000 read later shows the ritual moved it.
            type("/time set 1000", "use", "/tick step 300");
            String out = printed();
            CosmicWormRitualEntity ritual = level.getEntities(ModEntities.RITUAL.get(), e -> true).get(0);
            assertEquals(5, ritual.getCrackStage());
            assertEquals(18000, level.getDayTime() % 24000, "the ritual slews the time toward summonTimeOfDay");
            assertTrue(out.contains("[packet] dog:phase2 -> Dev ClientboundPhase2Packet[stage=15")
                    && out.contains("[sound] dog:rift_crack") && out.contains("[sound] dog:rift_break"), out);

            // 120 more ticks, 420 in all, take the ritual to the head's arrival and the ritual's
            // removal.
            type("/tick step 120");
            out = printed();
            assertTrue(out.contains("[spawn] dog:devourer_head") && out.contains("[spawn] dog:devourer_tail")
                    && out.contains("[bossbar] The Devourer of Gods shown to Dev")
                    && out.contains("ClientboundPhase2Packet[stage=16") && out.contains("[remove] dog:cosmic_worm_ritual"), out);
            // More than 50 segments shows the body was built along with the head.
            assertTrue(level.getEntities(ModEntities.SEGMENT.get(), e -> true).size() > 50);
            assertTrue(level.isRaining(), "summonCommands ran");

            // Saved and loaded again, he is the same Devourer: his noSave body rebuilt once, no second summon.
            int body = level.getEntities(ModEntities.SEGMENT.get(), e -> true).size();
            // Clearing the weather lets the check after the reload tell whether the commands ran
            // again.
            type("/weather clear");
            DevourerHeadEntity head = reloadDevourer();
            type("/tick step 20");
            // An equal segment count shows the body was rebuilt once and not doubled.
            assertEquals(body, level.getEntities(ModEntities.SEGMENT.get(), e -> true).size());
            assertNotEquals(DevourerPhase.INTRO, head.getPhase());
            assertFalse(level.isRaining(), "summonCommands did not run again");
        } finally {
            // Reset so that later tests run no summon commands.
            DogConfig.COMMON.summonCommands.set(List.of());
        }
    }

    @Test
    void refusalsShowOnTheActionBarAndTheWormIsConsumedOnlyWhenConfigured() {
        clear();
        int worms = worms();
        type("/execute in minecraft:the_end run tp @s 0 64 0", "use");
        assertTrue(printed().contains("[actionbar] The worm does not answer in this dimension."));
        // Under the stand-in's ground (solid below y=64) there are blocks overhead.
        type("/execute in minecraft:overworld run tp @s 0.5 50 0.5", "use");
        assertTrue(printed().contains("[actionbar] The worm needs an open sky above you."));
        // The first use starts a ritual and the second is refused while it runs, so only one
        // ritual spawn line appears.
        type("/tp @s 0.5 64 0.5", "use", "use");
        String out = printed();
        assertEquals(1, out.split("\\[spawn] dog:cosmic_worm_ritual", -1).length - 1, out);
        assertTrue(out.contains("[actionbar] The Devourer is already here."), out);
        type("/tick step 420", "use");
        assertTrue(printed().contains("[actionbar] The Devourer is already here."), "a live head refuses too");
        // With consumption off, the refusals and the successful use leave the worm count
        // unchanged.
        assertEquals(worms, worms());

        type("/dog cleanup", "/tick step 2");
        // With consumeSummonItem on, one use takes one worm; the setting is turned back off in
        // finally.
        DogConfig.COMMON.consumeSummonItem.set(true);
        try {
            type("use");
            assertEquals(worms - 1, worms());
        } finally {
            DogConfig.COMMON.consumeSummonItem.set(false);
        }
    }
}
