package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J4, Cosmic Flame from a fireball: its damage ticks, the armour shred and CosmicFlameHandler's resistance cut. */
@HostTest.BootsItself
class CosmicFlameRuleTest extends HostTest {
    @BeforeAll
    static void prepareAndBoot() throws Exception {
        bootWithCommonConfig("""
                [combat]
                cosmicFlameArmorReduction = 4.0
                cosmicFlameResistanceReduction = 1
                cosmicFlameProcIntervalTicks = 10
                """);
    }

    @Test
    void fireballBurnsThroughShreddedArmourAndLoweredResistance() {
        type("/item replace entity @s armor.chest with minecraft:diamond_chestplate",
                "/effect give @s minecraft:resistance 60 1", "/summon dog:fireball ~ ~ ~", "/tick step 1",
                "/attribute @s minecraft:generic.armor get", "/attribute @s minecraft:generic.armor_toughness get");
        String out = printed();
        // The hit itself, before the flame: 7 against armour 8/toughness 2, Resistance II whole.
        assertTrue(out.contains("[damage] Dev took 3.33 dog:fireball (7.00 before armour)"), out);
        assertTrue(out.contains("generic.armor for @s is 4.0") && out.contains("armor_toughness for @s is 1.0"), out);

        // Ticks of 2, raised as if Resistance were I (2 * 0.8/0.6), against armour 4/toughness 1, every 10 ticks
        // (the one at once falls in the hit's invulnerability frames).
        type("/tick step 30");
        out = printed();
        assertEquals(2, out.split("took 1.42 dog:fireball \\(2.67 before armour\\)", -1).length - 1, out);

        type("/effect clear @s", "/tick step 1", "/attribute @s minecraft:generic.armor get");
        out = printed();
        assertTrue(out.contains("generic.armor for @s is 8.0"), out);
    }
}
