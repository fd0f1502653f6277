package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J4, DogPierceHandler: the boss's damage types pierce armour, toughness and protection; other damage does not. */
@HostTest.BootsItself
class PierceRuleTest extends HostTest {
    @BeforeAll
    static void prepareAndBoot() throws Exception {
        bootWithCommonConfig("[combat]\narmorPierce = 4.0\nenchantmentPierce = 2.0\n");
    }

    @Test
    void laserPiercesArmourToughnessAndProtection() {
        type("/item replace entity @s armor.chest with minecraft:diamond_chestplate[enchantments={levels:{\"minecraft:protection\":4}}]",
                "/tick step 1", "/damage @s 4 dog:laser");
        // Armour 8 -> 4, toughness 2 -> 2 - 4/2 = 0, Protection IV counted as II: 4 * (1 - (4 - 4/2)/25) * (1 - 2/25).
        String out = printed();
        assertTrue(out.contains("[damage] Dev took 3.39 dog:laser"), out);
        // Vanilla's own math for the same hit: 4 * (1 - (8 - 4/2.5)/25) * (1 - 4/25).
        type("/tick step 20", "/damage @s 4 minecraft:generic");
        out = printed();
        assertTrue(out.contains("[damage] Dev took 2.50 minecraft:generic"), out);
    }
}
