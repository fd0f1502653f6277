/*
 * Checks the melee relay. An attack on the head or on a segment reaches the server as
 * ServerboundDogAttackPacket and damages the head once, while far or wrong targets are refused.
 * head() summons a Devourer only when none is alive, so both tests can share one, and it waits out
 * the hit cooldown. count tallies the occurrences of a line in the output.
 */
package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.segment.DevourerSegmentEntity;
import it.altedor.dog.network.DogNetwork;
import it.altedor.dog.network.ServerboundDogAttackPacket;
import it.altedor.dog.registry.ModEntities;

/** J13: a left-click on the head or a segment is relayed as ServerboundDogAttackPacket, validated, and counts once. */
class MeleeRelayTest extends HostTest {
    private static DevourerHeadEntity head() {
        if (host.player.serverLevel().getEntities(ModEntities.HEAD.get(), e -> true).isEmpty()) {
            // 425 ticks cover the ritual and the head's arrival.
            type("/give @s dog:cosmic_worm", "use", "/tick step 425");
        }
        type("/tick step 20"); // past the last hit's cooldown
        // Discards earlier output so the assertions see only this test's lines.
        printed();
        return host.player.serverLevel().getEntities(ModEntities.HEAD.get(), e -> true).get(0);
    }

    private static int count(String out, String line) {
        // A limit of -1 keeps trailing empty parts, so n matches give n+1 pieces, as "a[x]b[x]"
        // gives a, b and "" for 2. Quoting makes brackets match literally.
        return out.split(java.util.regex.Pattern.quote(line), -1).length - 1;
    }

    @Test
    void clickOnHeadOrSegmentIsRelayedAndHitsOnce() {
        DevourerHeadEntity head = head();
        float health = head.getHealth();
        type("/tp @s @e[type=dog:devourer_head]", "attack @e[type=dog:devourer_head]");
        String out = printed();
        assertTrue(out.contains("[packet] dog:dog_attack <- Dev ServerboundDogAttackPacket[targetId=" + head.getId() + "]"), out);
        // Exactly one head damage line, so the relayed hit does not land twice.
        assertEquals(1, count(out, "[damage] dog:devourer_head"), out);
        assertTrue(head.getHealth() < health);

        // The wait clears the cooldown from the first hit before the segment is struck.
        type("/tick step 20", "/tp @s @e[type=dog:devourer_segment,limit=1]");
        // The segment within 1 block of the player is the one the teleport picked.
        DevourerSegmentEntity segment = (DevourerSegmentEntity) host.player.serverLevel().getEntities(
                ModEntities.SEGMENT.get(), e -> e.distanceToSqr(host.player) < 1).get(0);
        printed();
        health = head.getHealth();
        type("attack @e[type=dog:devourer_segment,limit=1]");
        out = printed();
        assertTrue(out.contains("ServerboundDogAttackPacket[targetId=" + segment.getId() + "]"), out);
        // A hit on a segment is still taken from the head's health.
        assertEquals(1, count(out, "[damage] dog:devourer_head"), out);
        assertTrue(head.getHealth() < health);
    }

    @Test
    void serverRefusesRelayedAttacksOutOfRangeOrOnOtherEntities() {
        DevourerHeadEntity head = head();
        float health = head.getHealth();
        // At 30 blocks the client reports out of reach and sends no packet.
        type("/tp @s @e[type=dog:devourer_head]", "/tp @s ~30 ~ ~", "attack @e[type=dog:devourer_head]");
        String out = printed();
        assertTrue(out.contains("is out of reach") && !out.contains("[packet]"), out);
        // These packets bypass the client: the first is too far away and the second targets the
        // player, so neither changes health.
        DogNetwork.sendToServer(new ServerboundDogAttackPacket(head.getId()));
        DogNetwork.sendToServer(new ServerboundDogAttackPacket(host.player.getId()));
        assertEquals(health, head.getHealth());
        assertFalse(printed().contains("[damage]"));

        // Moving back 10 leaves about 20 blocks, inside the 24-block range named below.
        type("/tp @s ~-10 ~ ~");
        DogNetwork.sendToServer(new ServerboundDogAttackPacket(head.getId()));
        assertTrue(head.getHealth() < health, "within 24 blocks the relay alone lands the hit");
    }
}
