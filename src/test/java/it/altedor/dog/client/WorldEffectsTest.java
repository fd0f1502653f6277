package it.altedor.dog.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import it.altedor.dog.HostTest;

/** J16: sky, fog, camera shake and the effects the stage packets drive, and the entity renderers. */
class WorldEffectsTest extends HostTest {
    private static void quality(String value) throws Exception {
        Path file = run.resolve("config/dog-client.toml");
        Files.writeString(file, Files.readString(file).replaceAll("effectQuality = \"\\w+\"", "effectQuality = \"" + value + "\""));
    }

    @Test
    void worldEffectsFollowTheRitualAndTheFight() throws Exception {
        type("/give @s dog:cosmic_worm", "use", "frame 365");
        String rift = printed();
        // the ritual's sky rip and tether, the fog darkened, the camera kicked by the intro stage
        assertTrue(rift.contains("[frame] stage:after_sky: draws=3"), rift);
        assertTrue(rift.contains("entity:CosmicWormRitualRenderer=1") && rift.contains("vertices:dog_additive_beam="), rift);
        assertFalse(rift.contains("fog=(default)"), rift);
        assertFalse(rift.contains("pitch=0.00 roll=0.00 fov=70.0"), rift);

        type("/effect give @s minecraft:resistance 10000 4", "/tick step 400", "/dog volley dog:ring_rain",
                "/summon dog:draconic_soul_fragment 3 65 3", "frame 5");
        String fight = printed();
        for (String r : new String[] {"DevourerHeadRenderer=1", "DevourerSegmentRenderer=", "DevourerTailRenderer=1",
                "LaserVolleyRenderer=1", "DraconicSoulFragmentRenderer=1"}) {
            assertTrue(fight.contains("entity:" + r), r + " in " + fight);
        }

        // the phase-2 transition draws its vortex; then the maelstrom's rifts (stage 9) with effects OFF
        type("/damage @e[type=dog:devourer_head,limit=1] 800", "frame 100");
        assertTrue(printed().contains("[frame] stage:after_particles: draws="));
        quality("OFF");
        type("/tick step 370", "/damage @e[type=dog:devourer_head,limit=1] 750", "frame 200");
        String maelstrom = printed();
        assertTrue(maelstrom.contains("MAELSTROM") && maelstrom.contains("stage=9"), maelstrom);

        // the death effects stay after the body is gone
        quality("HIGH");
        type("/damage @e[type=dog:devourer_head,limit=1] 1000", "/tick step 210", "frame 1");
        String death = printed();
        assertTrue(death.contains("stage=13") && !death.contains("entity:DevourerHeadRenderer"), death);
        assertTrue(death.contains("[frame] stage:after_particles: draws="), death);
    }
}
