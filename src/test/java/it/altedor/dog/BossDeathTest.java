/*
 * Drives a hosted server with typed commands and checks how the Devourer dies. A lethal player hit
 * first puts him in the DYING phase; over the next ticks the phase 2 packet stages 10 to 13, the
 * explosion sound and the advancement are printed, and then head and segments are gone. Only the
 * first kill drops the glowing disc, and that kill is saved in the world's data. The three tests
 * share one server, so each starts from summon(), which first clears any Devourer and dropped
 * items left by an earlier test.
 */
package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.boss.DevourerPhase;
import it.altedor.dog.registry.ModEntities;
import it.altedor.dog.registry.ModItems;
import it.altedor.dog.world.DevourerWorldData;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;

/** J5: the Devourer's death: the DYING sequence, the funeral, the reward, and the kill kept in the world's data. */
class BossDeathTest extends HostTest {
    /** A Devourer past its intro, with no other Devourer or dropped item left from another test. */
    private static DevourerHeadEntity summon() {
        // The worm is used at a fixed spot, and 500 ticks are stepped so the ritual can finish and
        // the head can spawn before it is looked up.
        type("/dog cleanup", "/kill @e[type=minecraft:item]", "/tp @s 0.5 64 0.5", "/give @s dog:cosmic_worm", "use",
                "/tick step 500");
        printed();
        // get(0) relies on the cleanup above, which leaves the newly summoned head as the only
        // one.
        return level().getEntities(ModEntities.HEAD.get(), e -> true).get(0);
    }

    private static ServerLevel level() {
        return host.server.overworld();
    }

    private static List<? extends ItemEntity> drops() {
        return level().getEntities(EntityType.ITEM, e -> true);
    }

    @Test
    void slainHeDiesInStagesAndLeavesTheDiscOnTheFirstKill() throws Exception {
        type("/dog disc reset");
        DevourerHeadEntity head = summon();
        // 2000 damage is enough to kill him, yet he stays alive, because the death is carried out
        // through the DYING phase.
        type("/damage @e[type=dog:devourer_head] 2000 minecraft:player_attack by @s", "/tick step 100");
        assertEquals(DevourerPhase.DYING, head.getPhase());
        assertTrue(head.isAlive(), "the death is deferred into the DYING sequence");

        // Together with the 100 ticks above, 210 ticks after the hit are enough for stages 10 to
        // 13 and the removal.
        type("/tick step 110");
        String out = printed();
        for (int stage : new int[] {10, 11, 12, 13}) {
            assertTrue(out.contains("ClientboundPhase2Packet[stage=" + stage + ","), "stage " + stage + "\n" + out);
        }
        assertTrue(out.contains("[sound] dog:death_explosion") && out.contains("[advancement] Dev dog:slayer_of_god"), out);
        assertTrue(head.isRemoved() && level().getEntities(ModEntities.SEGMENT.get(), e -> true).isEmpty());
        ItemEntity disc = drops().get(0);
        assertEquals(1, drops().size());
        assertTrue(disc.getItem().is(ModItems.MUSIC_DISC_EULOGY.get()) && disc.hasGlowingTag());

        // 6001 ticks is one tick past 5 minutes at 20 ticks per second, which is when a plain
        // dropped item would despawn.
        type("/tick step 6001");
        assertFalse(disc.isRemoved(), "a drop of his outlasts the 5 minutes after which items despawn");
        assertTrue(DevourerWorldData.get(host.server).hasSlainDevourerBefore());
        // The world's data on disk: a server started on the same run folder reads the kill back.
        assertTrue(DevourerWorldData.get(new MinecraftServer(run)).hasSlainDevourerBefore());
    }

    @Test
    void savedWhileDyingHeDiesAfterTheReload() {
        summon();
        type("/damage @e[type=dog:devourer_head] 2000 minecraft:player_attack by @s", "/tick step 50");
        DevourerHeadEntity head = reloadDevourer();
        assertEquals(DevourerPhase.DYING, head.getPhase());
        // 50 ticks before the save plus 210 after the reload: the sequence only has to end within
        // this time.
        type("/tick step 210");
        assertTrue(head.isRemoved(), "the dying sequence plays again and ends in his death");
    }

    @Test
    void laterKillDropsNoDiscAndKillSkipsTheFuneral() {
        // Records an earlier kill, so that the first-kill rule withholds the disc in this test.
        DevourerWorldData.get(host.server).recordDevourerSlain();
        DevourerHeadEntity head = summon();
        // /kill's damage type gets through invulnerability: vanilla death at once, no DYING sequence.
        type("/kill @e[type=dog:devourer_head]", "/tick step 25");
        String out = printed();
        assertTrue(head.isRemoved(), out);
        assertFalse(out.contains("stage=10,") || out.contains("slayer_of_god"), out);
        assertTrue(drops().isEmpty(), "dog:first_kill withholds the disc once he was slain before");
    }
}
