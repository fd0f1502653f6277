/*
 * Receives the three clientbound payloads and hands each one's work to the client main thread with
 * context.enqueueWork, so overlay, effect and config state are only changed there. Quote packets
 * are dispatched by mode to BossQuoteOverlay triggers. Phase-2 packets are routed by stage range
 * to one of three effect classes. Config packets pass their values to SyncedCommonConfig.
 */
package it.altedor.dog.client;

import it.altedor.dog.client.overlay.BossQuoteOverlay;
import it.altedor.dog.client.render.DogDeathEffects;
import it.altedor.dog.client.render.DogIntroEffects;
import it.altedor.dog.client.render.Phase2TransitionEffects;
import it.altedor.dog.client.sound.DogBossMusic;
import it.altedor.dog.network.ClientboundBossQuotePacket;
import it.altedor.dog.network.ClientboundConfigSyncPacket;
import it.altedor.dog.network.ClientboundPhase2Packet;
import it.altedor.dog.network.SyncedCommonConfig;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side handlers for the clientbound payloads:
 * {@link ClientboundBossQuotePacket}, {@link ClientboundPhase2Packet} and
 * {@link ClientboundConfigSyncPacket}. Each handler runs its work on the main thread.
 */
public final class DogClientPayloadHandler {

    private DogClientPayloadHandler() {}

    public static void bossQuote(ClientboundBossQuotePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only summon, title card and death taunt get their own branches. Every other mode
            // value, including impact taunt, falls through to the generic taunt branch.
            if (packet.mode() == ClientboundBossQuotePacket.MODE_SUMMON) {
                BossQuoteOverlay.trigger();
            } else if (packet.mode() == ClientboundBossQuotePacket.MODE_TITLE_CARD) {
                BossQuoteOverlay.triggerTitleCard();
            } else if (packet.mode() == ClientboundBossQuotePacket.MODE_DEATH_TAUNT) {
                // The key is resolved to a string in the client's own language. The overlay is
                // triggered before arm(), so the taunt screen's first render already has a line to
                // draw.
                BossQuoteOverlay.triggerDeathTaunt(
                        Component.translatable(packet.translationKey()).getString());
                // Arm the gloat hold: the quote stays between the kill and the death screen.
                DeathTauntController.arm();
                // Fade the boss theme out instead of cutting it.
                DogBossMusic.fadeOut();
            } else {
                // The second argument is true only for MODE_IMPACT_TAUNT. The third is true only
                // when the key is exactly "dog.taunt.hp25".
                BossQuoteOverlay.triggerTaunt(
                        Component.translatable(packet.translationKey()).getString(),
                        packet.mode() == ClientboundBossQuotePacket.MODE_IMPACT_TAUNT,
                        "dog.taunt.hp25".equals(packet.translationKey()));
            }
        });
    }

    public static void phase2(ClientboundPhase2Packet packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Both range checks use inclusive bounds on the stage constants. Any stage outside
            // both ranges, including an unknown value, goes to Phase2TransitionEffects, with the
            // coordinates passed along unchanged.
            if (packet.stage() >= ClientboundPhase2Packet.STAGE_RITUAL_VANISH
                    && packet.stage() <= ClientboundPhase2Packet.STAGE_INTRO_END) {
                DogIntroEffects.onStage(packet.stage(), packet.x(), packet.y(), packet.z());
            } else if (packet.stage() >= ClientboundPhase2Packet.STAGE_DEATH_BEGIN
                    && packet.stage() <= ClientboundPhase2Packet.STAGE_EULOGY_START) {
                DogDeathEffects.onStage(packet.stage(), packet.x(), packet.y(), packet.z());
            } else {
                Phase2TransitionEffects.onStage(packet.stage(), packet.x(), packet.y(), packet.z());
            }
        });
    }

    /** Applies the clientbound config snapshot on the main thread. */
    public static void configSync(ClientboundConfigSyncPacket packet, IPayloadContext context) {
        // The whole value snapshot is handed over as received; SyncedCommonConfig decides how it
        // is applied.
        context.enqueueWork(() -> SyncedCommonConfig.accept(packet.values()));
    }
}
