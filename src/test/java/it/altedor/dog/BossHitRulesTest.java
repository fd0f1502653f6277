package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.boss.DevourerPhase;
import it.altedor.dog.registry.ModEntities;

/**
 * J4, hits on the boss: one claimed hit per window across head and segments, segment hits passed on at the ratio,
 * the player damage multiplier, nothing landing in TRANSITION. (The click relay itself is MeleeRelayTest's.)
 */
@HostTest.BootsItself
class BossHitRulesTest extends HostTest {
    @BeforeAll
    static void prepareAndBoot() throws Exception {
        bootWithCommonConfig("""
                [combat]
                playerDamageMultiplier = 2.0
                segmentDamageToHeadRatio = 0.5
                bossHitCooldownTicks = 2
                """);
    }

    @Test
    void hitsAreClaimedScaledAndRefusedInTransition() {
        String head = "/damage @e[type=dog:devourer_head,limit=1] 7 minecraft:player_attack by @s";
        String segment = "/damage @e[type=dog:devourer_segment,limit=1] 7 minecraft:player_attack by @s";
        type("/summon dog:devourer_head ~ ~10 ~20", "/tick step 3");
        printed();
        type(head, segment);
        String out = printed();
        assertTrue(out.contains("took 14.00 minecraft:player_attack"), out);
        assertEquals(2, out.split("\\[damage\\] dog:devourer_head", -1).length, out);

        type("/tick step 2", segment);
        out = printed();
        assertTrue(out.contains("took 7.00 minecraft:player_attack (7.00 before armour), health 1986.00 -> 1979.00"), out);

        // Below 65%: TRANSITION, where neither the head nor a segment takes a hit.
        type("/damage @e[type=dog:devourer_head,limit=1] 700", "/tick step 15");
        DevourerHeadEntity dog = host.player.serverLevel().getEntities(ModEntities.HEAD.get(), e -> true).get(0);
        assertEquals(DevourerPhase.TRANSITION, dog.getPhase());
        printed();
        type(head, segment);
        out = printed();
        assertFalse(out.contains("[damage] dog:devourer_head"), out);
    }
}
