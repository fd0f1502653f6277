/*
 * Boots the host with enchantment devouring enabled, a 1% minimum heal and contact damage off,
 * then has the head hit a player whose sword holds Sharpness V and a binding curse. The action
 * bar, heal and item lines are read back from printed output, and after cleanup the eaten level
 * must return.
 */
package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J4, EnchantDevourHandler: a head's hit eats a level of a held enchantment (never a curse), heals it, and gives it back. */
@HostTest.BootsItself
class EnchantDevourRuleTest extends HostTest {
    @BeforeAll
    static void prepareAndBoot() throws Exception {
        // The 1% minimum heal here yields the 20-point heal asserted below.
        bootWithCommonConfig("""
                [combat]
                enchantDevourEnabled = true
                enchantDevourHealMinPercent = 1.0
                contactDamageEnabled = false
                """);
    }

    @Test
    void headEatsALevelHealsAndGivesItBackOnceGone() {
        String head = "@e[type=dog:devourer_head,limit=1]";
        type("/item replace entity @s weapon.mainhand with minecraft:diamond_sword[enchantments={levels:{\"minecraft:sharpness\":5,"
                        + "\"minecraft:binding_curse\":1}}]",
                "/summon dog:devourer_head ~ ~10 ~20", "/tick step 3", "/damage " + head + " 500",
                "/damage @s 1 dog:laser by " + head, "/tick step 40", "/data get entity @s SelectedItem");
        String out = printed();
        // Sharpness has weight 10 (common): the minimum heal, 1% of 2000.
        assertTrue(out.contains("[actionbar] The Devourer ate your Sharpness"), out);
        // The earlier 500 damage leaves 1500 of 2000, so the 20-point heal reads 1500.00 ->
        // 1520.00.
        assertTrue(out.contains("[heal] dog:devourer_head #") && out.contains("20.00 of 20.00, health 1500.00 -> 1520.00"), out);
        // Only Sharpness drops a level; the curse stays at 1.
        assertTrue(out.contains("levels:{minecraft:sharpness:4,minecraft:binding_curse:1}"), out);

        // Cleanup removes the head, and the sword then gets its level back.
        type("/dog cleanup", "/tick step 40", "/data get entity @s SelectedItem");
        out = printed();
        assertTrue(out.contains("levels:{minecraft:sharpness:5,minecraft:binding_curse:1}"), out);
    }
}
