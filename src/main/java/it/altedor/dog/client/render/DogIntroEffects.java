package it.altedor.dog.client.render;

import it.altedor.dog.client.overlay.SpaceFractureOverlay;
import it.altedor.dog.client.sound.DogBossMusic;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.boss.DevourerPhase;
import it.altedor.dog.network.ClientboundPhase2Packet;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client handling of the intro stage events, and hiding of entities above a
 * given height while the intro is playing.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class DogIntroEffects {

    private static boolean introHiding = false;
    private static double hideAboveY = 0;

    private DogIntroEffects() {
    }

    /**
     * Only stages 15 to 18 do anything, and any other value is ignored.
     */
    public static void onStage(byte stage, double x, double y, double z) {
        switch (stage) {
            case ClientboundPhase2Packet.STAGE_RITUAL_VANISH -> {
                Phase2TransitionEffects.worldBurst(x, y, z, 14F, 2, 0.7F);
                ScreenShaker.tremor(0.6F, 12);
            }
            case ClientboundPhase2Packet.STAGE_RITUAL_RIP -> {
                Phase2TransitionEffects.worldBurst(x, y, z, 42F, 3, 0.95F);
                SpaceFractureOverlay.flash();
                ScreenShaker.kick(2.4F, 40);
            }
            case ClientboundPhase2Packet.STAGE_INTRO_HOLE -> {
                introHiding = true;
                // Everything above the y of stage 17 stays hidden until stage 18 or the tick check
                // below ends the hiding.
                hideAboveY = y;
                DogBossMusic.requestIntroStart();
            }
            case ClientboundPhase2Packet.STAGE_INTRO_END -> introHiding = false;
            default -> {
            }
        }
    }

    /** @return true if this entity must not render at all right now. */
    public static boolean hidesInSky(Entity entity) {
        // The test is strict, so an entity exactly at hideAboveY still renders.
        return introHiding && entity.getY() > hideAboveY;
    }

    /** Safety net: once no head in the intro phase is left in the client level, re-show everything. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (!introHiding) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // With no level left, hiding is dropped so it cannot carry over into the next world.
        if (mc.level == null) {
            introHiding = false;
            return;
        }
        // One head still in the intro phase is enough to keep hiding, and this is checked every
        // tick.
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof DevourerHeadEntity head && head.getPhase() == DevourerPhase.INTRO) {
                return;
            }
        }
        introHiding = false;
    }
}
