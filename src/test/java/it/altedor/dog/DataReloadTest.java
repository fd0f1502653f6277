/*
 * Counts the bundled laser patterns and tier-1 taunts. It then writes a world datapack holding one
 * invalid pattern, one truncated JSON file, one copied valid pattern and a replacing tier-1 taunt
 * list, and runs /reload. Afterwards only the valid new pattern is added, taking the count from 6
 * to 7, and the tier-1 taunt list is replaced whole.
 */
package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import it.altedor.dog.laser.LaserPatternLibrary;
import it.altedor.dog.taunt.TauntLibrary;

import net.minecraft.resources.ResourceLocation;

/** J11: patterns and taunts load at start and again on /reload, with the world's datapacks; bad files are skipped. */
class DataReloadTest extends HostTest {
    @Test
    void reloadReadsDatapacksAndSkipsMalformedPatterns() throws Exception {
        assertEquals(6, LaserPatternLibrary.count());
        assertEquals("dog.taunt.t1.worm", TauntLibrary.lines(TauntLibrary.Category.TIER1).get(0));
        Path data = Files.createDirectories(run.resolve("world/datapacks/mine/data/dog"));
        Path patterns = Files.createDirectories(data.resolve("dog_laser_patterns"));
        // This JSON parses but names an unknown emitter type, so byId finds no pattern under its
        // id.
        Files.writeString(patterns.resolve("broken.json"), "{\"spawn\":\"target\",\"emitters\":[{\"type\":\"nope\"}]}");
        // Cut-off JSON that cannot be parsed at all.
        Files.writeString(patterns.resolve("cut.json"), "{ \"weight\": ");
        Files.copy(LaserPatternLibrary.class.getResourceAsStream("/data/dog/dog_laser_patterns/ring_rain.json"),
                patterns.resolve("big_ring.json"));
        // With replace set to true, this list takes the place of the bundled tier-1 lines instead
        // of adding to them.
        Files.writeString(Files.createDirectories(data.resolve("dog_taunts")).resolve("tier1.json"),
                "{\"replace\": true, \"values\": [\"Mine now.\"]}");

        type("/reload", "/dog patterns");
        assertTrue(printed().contains("7 laser pattern(s) loaded:"));
        assertTrue(LaserPatternLibrary.ids().contains(ResourceLocation.fromNamespaceAndPath("dog", "big_ring")));
        assertNull(LaserPatternLibrary.byId(ResourceLocation.fromNamespaceAndPath("dog", "broken")));
        assertEquals(List.of("Mine now."), TauntLibrary.lines(TauntLibrary.Category.TIER1));
    }
}
