/*
 * Kills dragons in the End and the overworld, and zombies when their type is listed, then checks
 * the printed cutscene lines, the soul-fragment entity and the player's inventory. freshEnd starts
 * each method in the End with the first-kill record reset. The methods also discard leftover
 * fragments and restore the config list and the server, so they can run in any order on the shared
 * host. The first kill after a reset gets the title; later kills get only the fragment, and /dog
 * devour play false replays the cameo without the title.
 */
package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import it.altedor.dog.entity.DraconicSoulFragmentEntity;
import it.altedor.dog.registry.ModEntities;
import it.altedor.dog.registry.ModItems;

import net.minecraft.world.item.ItemStack;

/** J8: a dragon dying in the End is devoured (cutscene on the world's first kill) and its reward is picked up. */
class DragonDevourTest extends HostTest {
    /**
     * Summoned 10 blocks above the player and killed at once, so each use adds one dragon death in
     * the current dimension.
     */
    private static final String[] KILL_DRAGON = {"/summon minecraft:ender_dragon ~ ~10 ~", "/kill @e[type=minecraft:ender_dragon]"};

    /** Into the End with no first kill recorded and no dragon, cutscene or reward left over from another test. */
    private static void freshEnd() {
        // The 400 ticks let anything an earlier method started run out before the reset state is
        // used.
        type("/execute in minecraft:the_end run tp @s 0 64 0", "/dog devour reset", "/tick step 400");
        printed();
    }

    private static List<? extends DraconicSoulFragmentEntity> fragments() {
        return host.player.serverLevel().getEntities(ModEntities.SOUL_FRAGMENT.get(), e -> true);
    }

    @Test
    void firstKillPlaysTheCutsceneAndLaterKillsDoNot() {
        freshEnd();
        type(KILL_DRAGON);
        // 25 ticks after the kill, the dragon's death sound has been stopped and the head, rift
        // sound, title and hide lines have been printed.
        type("/tick step 25");
        String out = printed();
        assertTrue(out.contains("[stopsound] minecraft:entity.ender_dragon.death"), out);
        assertTrue(out.contains("[spawn] dog:devourer_head"), out);
        assertTrue(out.contains("[sound] dog:rift_break"), out);
        assertTrue(out.contains("[title] The Devourer of Gods"), out);
        assertTrue(out.contains("[hide] ["), out);
        type("frame"); // the eat stage packet's space-fracture flash
        assertTrue(printed().contains("[frame] gui:dog:space_fracture"));
        type("/tick step 400");
        assertTrue(printed().contains("[remove] dog:devourer_head"));

        // The first kill is now recorded, so the second dragon brings no head, only the fragment.
        type(KILL_DRAGON);
        type("/tick step 400");
        out = printed();
        assertFalse(out.contains("dog:devourer_head"), out);
        assertTrue(out.contains("[spawn] dog:draconic_soul_fragment"), out);

        // play false still prints the rift sound and the head's removal, but not the title.
        type("/dog devour play false", "/tick step 300");
        out = printed();
        assertTrue(out.contains("[sound] dog:rift_break") && out.contains("[remove] dog:devourer_head"), out);
        assertFalse(out.contains("[title]"), out);
    }

    @Test
    void rewardSinksHoversAndIsPickedUp() {
        freshEnd();
        fragments().forEach(f -> f.discard());
        type(KILL_DRAGON);
        // 202 ticks after the kill the single fragment exists above y 76. Another 130 ticks let it
        // sink to exactly y 66, out of the player's reach.
        type("/tick step 202");
        List<? extends DraconicSoulFragmentEntity> spawned = fragments();
        assertEquals(1, spawned.size());
        DraconicSoulFragmentEntity fragment = spawned.get(0);
        assertTrue(fragment.getY() > 76, "spawns high: " + fragment.getY());
        type("/tick step 130");
        assertEquals(66.0, fragment.getY(), 1e-6);
        assertFalse(fragment.isRemoved(), "out of reach, it stays");

        // Standing on it picks it up within one tick. It is removed, the orb pickup sound plays,
        // and the inventory holds exactly one fragment.
        type("/tp @s @e[type=dog:draconic_soul_fragment,limit=1]", "/tick step 1");
        assertTrue(fragment.isRemoved());
        assertTrue(printed().contains("[sound] minecraft:entity.experience_orb.pickup"));
        assertEquals(1, host.player.getInventory().items.stream()
                .filter(s -> s.is(ModItems.DRACONIC_SOUL_FRAGMENT.get())).mapToInt(ItemStack::getCount).sum());
    }

    @Test
    void aRewardStillWaitingDropsWhenTheWorldCloses() {
        freshEnd();
        fragments().forEach(f -> f.discard());
        type(KILL_DRAGON);
        // At 150 ticks the fragment has not spawned yet, so the reward is still pending when the
        // server stops.
        type("/tick step 150");
        assertTrue(fragments().isEmpty());
        try {
            // Stopping the server must drop the pending reward as an entity, which is why one
            // fragment exists afterwards.
            host.server.stopServer();
            assertEquals(1, fragments().size(), "dropped before the world is saved");
        } finally {
            // The world opened again, for the other tests.
            host.player.unsetRemoved();
            // Stopping the server removed the player; unsetRemoved and placeNewPlayer put it back
            // for the other methods.
            host.server.getPlayerList().placeNewPlayer(host.player);
        }
    }

    @Test
    void onlyDeathsInTheEndOfDragonsOrListedTypesAreDevoured() {
        freshEnd();
        // A zombie that is not listed dies in the End and nothing is devoured.
        type("/summon minecraft:zombie ~ ~ ~5", "/kill @e[type=minecraft:zombie]", "/tick step 2");
        assertFalse(printed().contains("dog:devourer_head"));

        DogConfig.COMMON.extraDragonEntityTypes.set(List.of("minecraft:zombie"));
        try {
            // A listed type triggers on death, without waiting for the body to dissolve.
            type("/summon minecraft:zombie ~ ~ ~5", "/kill @e[type=minecraft:zombie]");
            assertTrue(printed().contains("[spawn] dog:devourer_head"));
            type("/tick step 400");
            printed();

            // In the overworld, neither a dragon nor a listed type is devoured, even with the
            // first-kill record reset.
            type("/execute in minecraft:overworld run tp @s 0 64 0", "/dog devour reset");
            type(KILL_DRAGON);
            type("/summon minecraft:zombie ~ ~ ~5", "/kill @e[type=minecraft:zombie]", "/tick step 400");
            String out = printed();
            assertFalse(out.contains("dog:devourer_head") || out.contains("[stopsound]")
                    || out.contains("dog:draconic_soul_fragment"), out);
        } finally {
            // Emptying the list in finally keeps zombie deaths from triggering a devour in the
            // other methods, even when an assertion fails.
            DogConfig.COMMON.extraDragonEntityTypes.set(List.of());
        }
    }
}
