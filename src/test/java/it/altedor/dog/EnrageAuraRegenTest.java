package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.registry.ModEntities;

/** J3: the summon quote; regen and the gravity aura wait for the intro to end, then run; enrage comes at 30% health and shows. */
@HostTest.BootsItself
class EnrageAuraRegenTest extends HostTest {
    @BeforeAll
    static void prepareAndBoot() throws Exception {
        bootWithCommonConfig("[combat]\nregenAmount = 5.0\n");
    }

    @Test
    void regenAndAuraAfterTheIntroThenEnrage() {
        type("/tp @s 0.5 64 0.5", "/effect give @s minecraft:resistance 100000 4", "/give @s dog:cosmic_worm", "use",
                "/tick step 420", "/damage @e[type=dog:devourer_head,limit=1] 100", "/tick step 100");
        String intro = printed();
        // the summon quote reaches the summoner, ~137 blocks from where the head comes out of the sky
        assertTrue(intro.contains("INTRO, health 2000/2000") && !intro.contains("PASSIVE")
                && intro.contains("ClientboundBossQuotePacket[mode=0"), intro);
        assertFalse(intro.contains("[heal] dog:devourer_head") || intro.contains("slowness"), intro);

        type("/tick step 300");
        String fight = printed();
        assertTrue(fight.contains("PASSIVE, health 1900/2000")
                && fight.contains("[heal] dog:devourer_head #4 5.00 of 5.00, health 1900.00 -> 1905.00")
                && fight.contains("[effect] Dev: effect.minecraft.slowness x 1, Duration: 80"), fight);

        DevourerHeadEntity head = host.player.serverLevel().getEntities(ModEntities.HEAD.get(), e -> true).get(0);
        head.setHealth(head.getMaxHealth() * 0.31F);
        type("/tick step 1");
        assertFalse(head.isEnraged());
        head.setHealth(head.getMaxHealth() * 0.29F);
        type("/tick step 1", "frame");
        assertTrue(head.isEnraged() && printed().contains("anim:enrage=1"));
    }
}
