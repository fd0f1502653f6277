/*
 * Summons a Devourer under changed common config, drives deaths, teleports and ticks, and checks
 * the departure. The departure is read from the printed packets and boss-bar lines, the game
 * rules, the weather and the forced chunks. Config is changed directly on DogConfig.COMMON and
 * reset after every method. The departure is started either by deaths spending the death budget or
 * by the abandoned check, and the vortex shows up as ClientboundPhase2Packet stages.
 */
package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.boss.DevourerPhase;
import it.altedor.dog.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameRules;

/** J6: the Devourer departs through a vortex when the party's death budget is spent or when he is abandoned. */
class DespawnTest extends HostTest {
    private static ServerLevel level() {
        return host.server.overworld();
    }

    /** A Devourer, alone in the world, the player alive beside the spawn; {@code ticks} after it appears. */
    private static DevourerHeadEntity summon(String how, int ticks) {
        // Respawn, cleanup and a fixed spot leave the new head alone and the player alive beside
        // it, whatever the last method left behind.
        type("respawn", "/dog cleanup", "/tp @s 0.5 64 0.5");
        // "worm" uses the item as a player would; any other value summons the head directly, 40
        // blocks up.
        type(how.equals("worm") ? new String[] {"/give @s dog:cosmic_worm", "use"} : new String[] {"/summon dog:devourer_head ~ ~40 ~"});
        type("/tick step " + ticks);
        // Drains the spawn output; get(0) relies on the earlier cleanup having left only this
        // head.
        printed();
        return level().getEntities(ModEntities.HEAD.get(), e -> true).get(0);
    }

    @AfterEach
    void defaults() {
        // The values every method starts from; a method that changes others relies on this reset.
        DogConfig.COMMON.despawnMode.set(DogConfig.DespawnMode.DEATH_COUNTDOWN);
        DogConfig.COMMON.setWeatherOnSummon.set(false);
        DogConfig.COMMON.departureCommands.set(List.of());
        DogConfig.COMMON.deathBudgetPerPlayer.set(2);
        DogConfig.COMMON.deathBudgetMultiplier.set(1.0);
    }

    @Test
    void spentDeathBudgetSendsHimThroughTheVortexAndPutsTheWorldBack() {
        DogConfig.COMMON.setWeatherOnSummon.set(true);
        // 780: he is removed at the end of the departure on a chunk-ticket tick (a multiple of 5).
        DevourerHeadEntity head = summon("worm", 780);
        DogConfig.COMMON.departureCommands.set(List.of("summon minecraft:zombie"));
        GameRules rules = level().getGameRules();
        // setWeatherOnSummon has frozen the daylight and weather cycles and made it thunder; both
        // are checked again once he is gone.
        assertFalse(rules.getBoolean(GameRules.RULE_DAYLIGHT) || rules.getBoolean(GameRules.RULE_WEATHER_CYCLE));
        assertTrue(level().isThundering());
        assertEquals(2, head.getDeathBudget(), "1 player x 2 deaths x 1.0");

        // Two deaths near him spend a budget of 2. The first leaves 1, and the second starts the
        // departure.
        type("/kill @s", "respawn", "/kill @s");
        String out = printed();
        assertTrue(out.contains("[chat] Dev was devoured. 1 more deaths and the Devourer leaves.")
                && out.contains("[chat] The Devourer has fed enough and departs."), out);
        type("/tick step 20");
        assertTrue(head.isDeparting());
        assertTrue(printed().contains("[bossbar] The Devourer of Gods hidden from Dev"), "a dead player's removed entity sees nothing");
        type("respawn");
        out = printed();
        assertTrue(out.contains("-> Dev ClientboundPhase2Packet[stage=0,") && out.contains("[bossbar] The Devourer of Gods shown to Dev"),
                "a player respawning is shown the vortex and the boss again");

        // The 400 ticks cover the rest of the departure. The head and its segments are gone, and
        // the game rules and weather come back.
        type("/tick step 400");
        out = printed();
        assertTrue(head.isRemoved() && out.contains("ClientboundPhase2Packet[stage=19,"), out);
        assertTrue(level().getEntities(ModEntities.SEGMENT.get(), e -> true).isEmpty());
        assertTrue(rules.getBoolean(GameRules.RULE_DAYLIGHT) && rules.getBoolean(GameRules.RULE_WEATHER_CYCLE));
        assertFalse(level().isRaining());
        assertEquals(1, level().getEntities(EntityType.ZOMBIE, e -> true).size(), "departureCommands ran");
        assertTrue(DogChunkTickets.CONTROLLER.getForcedChunks(level(), true).isEmpty(), "no ticket forced again for the removed head");
    }

    @Test
    void abandonedHeDepartsAfterTheGraceWithNobodyNearAndAReturnStartsItOver() {
        DogConfig.COMMON.despawnMode.set(DogConfig.DespawnMode.ABANDONED);
        DevourerHeadEntity head = summon("worm", 700);
        // Grace 3 s, radius 256: checked once a second, so three checks in a row with nobody near.
        type("/tp @s 2000 64 2000", "/tick step 40", "/tp @s 0.5 64 0.5", "/tick step 20", "/tp @s 2000 64 2000",
                "/tick step 40");
        assertFalse(head.isDeparting());
        // Below the phase-2 threshold while idle: the departure still goes ahead, not the transition.
        type("/damage @e[type=dog:devourer_head,limit=1] 800", "/tick step 20");
        assertTrue(head.isDeparting());
        assertTrue(printed().contains("ClientboundPhase2Packet[stage=0,"));
        type("/tick step 2");
        assertEquals(DevourerPhase.DEPARTING, head.getPhase());
    }

    @Test
    void deathBudgetRoundsTheProductKeepsTheMinimumAndCountsOnlyDeathsNearHim() {
        DogConfig.COMMON.deathBudgetPerPlayer.set(3);
        DogConfig.COMMON.deathBudgetMultiplier.set(1.5);
        assertEquals(5, summon("summon", 1).getDeathBudget(), "1 x 3 x 1.5 = 4.5, rounded");
        DogConfig.COMMON.deathBudgetMultiplier.set(0.1);
        DevourerHeadEntity head = summon("summon", 1);
        assertEquals(2, head.getDeathBudget(), "0.3 rounds to 0: deathBudgetMinimum wins");

        // The teleport puts the death far from him, so no chat line counts it against the budget.
        type("/tp @s 2000 64 2000", "/kill @s");
        assertFalse(printed().contains("more deaths"));
        assertEquals(2, head.getDeathBudget(), "a death outside despawnRadius is not in the fight");
    }
}
