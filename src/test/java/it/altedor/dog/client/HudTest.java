package it.altedor.dog.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import it.altedor.dog.HostTest;
import it.altedor.dog.client.atmosphere.DogAtmosphere;
import it.altedor.dog.client.overlay.BossRadarOverlay;
import it.altedor.dog.entity.boss.DevourerHeadEntity;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.DrawRecord;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;

/** J15: the HUD during a fight, from no boss to phase 2. */
class HudTest extends HostTest {
    @Test
    void hudFollowsTheFight() {
        printed();
        type("frame");
        assertFalse(printed().contains("gui:"), "no boss, no HUD");

        type("/give @s dog:cosmic_worm", "use", "frame 365");
        String intro = printed();
        assertTrue(intro.contains("stage=16"), intro);
        // the rift opening flashes the screen; the title card names the boss
        assertTrue(intro.contains("[frame] gui:dog:space_fracture: gui.fill=1"), intro);
        type("frame 95");
        String title = printed();
        assertTrue(title.contains("gui:dog:boss_quote:") && title.contains("\"The Cosmic Serpent\""), title);
        assertTrue(title.contains("gui:dog:void_vignette: draws=1"), title);

        type("/tick step 300", "frame 60");
        String fight = printed();
        assertTrue(fight.contains("gui:dog:cosmic_boss_bar:") && fight.contains("\"The Devourer of Gods\"")
                && fight.contains("\"2,000 / 2,000\""), fight);
        assertFalse(fight.contains("gui:boss_bars"), "the cosmic bar replaces vanilla's row");
        assertTrue(fight.contains("[frame] gui:dog:boss_radar: draws=1"), fight);
        // The radar turns with the view: a Devourer straight ahead shows above the centre.
        DevourerHeadEntity boss = DogAtmosphere.trackedBoss();
        LocalPlayer me = host.client.player;
        me.setYRot((float) Math.toDegrees(Math.atan2(me.getX() - boss.getX(), boss.getZ() - me.getZ())));
        GuiGraphics g = new GuiGraphics(host.client, new MultiBufferSource.BufferSource());
        host.client.level.run(() -> BossRadarOverlay.INSTANCE.render(g, DeltaTracker.ONE));
        List<Vector3f> mesh = DrawRecord.lastMesh();
        // The head dot is the last quad; its opposite corners give its centre.
        float dotX = (mesh.get(mesh.size() - 4).x + mesh.get(mesh.size() - 2).x) / 2 - g.guiWidth() / 2f;
        float dotY = (mesh.get(mesh.size() - 4).y + mesh.get(mesh.size() - 2).y) / 2 - g.guiHeight() / 2f;
        assertTrue(dotY < 0 && Math.abs(dotX) < -dotY / 10, dotX + ", " + dotY);
        assertFalse(fight.contains("gui:dog:cosmic_flame"), fight);

        type("/effect give @s dog:cosmic_flame 10", "frame 2");
        assertTrue(printed().contains("gui.blit:dog:textures/gui/cosmic_flame_hud.png=1"));

        // phase 2: the taunt shows and the bar is the cracked phase-2 plate, still without the vanilla row
        type("/effect give @s minecraft:resistance 10000 4", "/damage @e[type=dog:devourer_head,limit=1] 800",
                "frame 20");
        String taunt = printed();
        assertTrue(taunt.contains("translationKey=dog.taunt.hp75") && taunt.contains("[frame] gui:dog:boss_quote:"), taunt);
        type("/tick step 450", "frame 5");
        String phase2 = printed();
        assertTrue(phase2.contains("(phase 2)") && phase2.contains("\"1,200 / 2,000\""), phase2);
        assertFalse(phase2.contains("gui:boss_bars"), phase2);
    }
}
