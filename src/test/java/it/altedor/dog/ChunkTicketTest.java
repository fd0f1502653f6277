/*
 * Drives a live host through the worm item and tick stepping, then checks the head's forced chunks
 * through DogChunkTickets.CONTROLLER and the printed ticket lines. The head is followed from its
 * spawn, to a teleport far from the player, to its removal by /dog cleanup. Every step reads the
 * same head object, fetched once from the level, so the steps must run in this order.
 */
package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/** J12: the head forces the chunks along its path, is ticked by hand where the level skips it, and lets go when removed. */
class ChunkTicketTest extends HostTest {
    /**
     * Packs the head's block column into the chunk key the forced-chunk set holds; shifting by 4
     * floors a division by 16, so x 3000 gives chunk 187.
     */
    private static long chunkOf(DevourerHeadEntity head) {
        return ChunkPos.asLong(head.blockPosition().getX() >> 4, head.blockPosition().getZ() >> 4);
    }

    @Test
    void headForcesChunksKeepsTickingAwayFromPlayersAndReleasesThem() {
        type("/give @s dog:cosmic_worm", "use", "/tick step 425");
        ServerLevel level = host.player.serverLevel();
        // get(0) needs at least one head in the level once the 425 ticks have passed.
        DevourerHeadEntity head = level.getEntities(ModEntities.HEAD.get(), e -> true).get(0);
        assertTrue(DogChunkTickets.CONTROLLER.getForcedChunks(level, true).contains(chunkOf(head)));
        assertTrue(printed().contains("[tickets] dog:devourer forces chunks for dog:devourer_head #" + head.getId()));

        type("/tp @e[type=dog:devourer_head] 3000 100 3000");
        assertFalse(level.isEntityTicking(head), "far from the player and from its own tickets");
        type("/tick step 1");
        assertEquals(level.getGameTime(), head.lastServerTickGameTime(), "DogForcedTickHandler ticked it");
        type("/tick step 10");
        // Ten ticks later the head has moved off x 3000 and its new chunk is forced, so the ticket
        // follows it away from any player.
        assertTrue(head.getX() != 3000 && DogChunkTickets.CONTROLLER.getForcedChunks(level, true).contains(chunkOf(head)));

        type("/dog cleanup", "/tick step 1");
        assertTrue(DogChunkTickets.CONTROLLER.getForcedChunks(level, true).isEmpty());
        assertTrue(printed().contains("[tickets] dog:devourer released the last chunk of dog:devourer_head #" + head.getId()));
    }
}
