package it.altedor.dog.client.atmosphere;

import it.altedor.dog.entity.CosmicWormRitualEntity;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.boss.DevourerPhase;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Atmosfera client-side: colore e distanza della nebbia, colore della nebulosa
 * e stato della crepa nel cielo.
 *
 * Lo stato è guidato da due fonti: (1) il boss Devourer, se vicino e vivo, e
 * (2) il rituale del baratro, col suo `crackStage` 0-5. Il boss ha la priorità.
 * Tutto è cosmetico e calcolato sul client.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class DogAtmosphere {

    private static final int SCAN_INTERVAL_TICKS = 20;
    /** Raggio entro cui il client cerca il boss. */
    private static final double BOSS_RANGE = 256.0D;
    /** Passo per tick dell'intensità verso il target. */
    private static final float INTENSITY_STEP = 0.016f;
    /** Fattore per tick dell'interpolazione della palette verso il target di fase. */
    private static final float PALETTE_SLEW = 0.11f;
    /** Quanto velocemente si spegne il lampo bianco al cambio di colore di fase. */
    private static final float SWAP_FLASH_DECAY = 0.94f;

    // Palette (RGB, 0-1) della nebbia per fase.
    private static final float[] FOG_PASSIVE    = {0.015f, 0.055f, 0.105f};
    private static final float[] FOG_AGGRESSIVE = {0.095f, 0.012f, 0.075f};
    private static final float[] FOG_LASER      = {0.040f, 0.008f, 0.080f};
    private static final float[] FOG_TRANSITION = {0.008f, 0.004f, 0.018f};
    private static final int NEBULA_PASSIVE    = 0x3FC2FF; // azzurro
    private static final int NEBULA_AGGRESSIVE = 0xF23FD4; // magenta
    private static final int NEBULA_LASER      = 0x7A22E0; // viola
    private static final int NEBULA_TRANSITION = 0xD9C8FF; // lilla chiaro
    // Tinta verso cui vira la nebulosa quando il boss è enraged.
    private static final int NEBULA_ENRAGE_TINT = 0xFF2A2A;
    private static final float[] FOG_ENRAGE_TINT = {0.110f, 0.008f, 0.020f};
    private static final float ENRAGE_SHIFT = 0.45f;
    // Tinta della nebulosa in fase 2 del boss.
    private static final int NEBULA_P2_TINT = 0xFF35B8;
    private static final float P2_NEBULA_SHIFT = 0.45f;
    // Tinta e distanza della nebbia in fase 2.
    private static final float[] FOG_P2_TINT = {0.102f, 0.020f, 0.071f};
    private static final float P2_FOG_SHIFT = 0.55f;
    private static final float P2_FOG_FAR_MULT = 0.85f;
    // Distanza della nebbia per fase: più la fase è intensa, più la nebbia è vicina.
    private static final float FOG_FAR_PASSIVE    = 160f;
    private static final float FOG_FAR_AGGRESSIVE = 135f;
    private static final float FOG_FAR_LASER      = 100f;
    private static final float FOG_FAR_TRANSITION = 80f;
    private static final float FOG_FAR_SLEW = 0.04f;

    // Stato del boss tracciato (null = nessun boss).
    @Nullable
    private static DevourerHeadEntity boss = null;
    // Rituale del baratro, driver indipendente dal boss.
    @Nullable
    private static CosmicWormRitualEntity ritual = null;
    private static int scanCooldown = 0;
    private static float intensity = 0f;
    // Palette corrente animata verso il target di fase.
    private static final float[] fogCurrent = {FOG_PASSIVE[0], FOG_PASSIVE[1], FOG_PASSIVE[2]};
    // Canali della nebulosa in scala 0-255, partendo da NEBULA_PASSIVE.
    private static final float[] nebulaCurrent = {0x3F, 0xC2, 0xFF};
    @Nullable
    private static DevourerPhase lastPhase = null;
    private static float swapFlash = 0f;
    /** 0 = normale, 1 = laser. */
    private static float laserBlend = 0f;
    // Distanza corrente della nebbia.
    private static float fogFarCurrent = FOG_FAR_PASSIVE;
    // Stadio e foro della crepa, animati verso il target.
    private static float crackStage = 0f;
    private static float crackHole = 0f;

    private DogAtmosphere() {}

    // ===== Tick client: ricerca tracker + slew di intensità/palette/distanza =====
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The trackers and animated values are reset when there is no level. The palette arrays
        // keep their last colours and slide on from there.
        if (mc.level == null || mc.player == null) {
            boss = null;
            lastPhase = null;
            intensity = 0f;
            swapFlash = 0f;
            laserBlend = 0f;
            fogFarCurrent = FOG_FAR_PASSIVE;
            crackStage = 0f;
            crackHole = 0f;
            ritual = null;
            return;
        }

        // Rivalidazione economica ogni tick: droppa tracker rimossi/morti.
        if (boss != null && (boss.isRemoved() || !boss.isAlive())) {
            boss = null;
            // The palette goes back to the passive one rather than the dead boss's last phase.
            lastPhase = null;
        }
        // The ritual is dropped only once removed. Unlike the boss, it is not dropped for being
        // dead.
        if (ritual != null && ritual.isRemoved()) {
            ritual = null;
        }

        if (--scanCooldown <= 0) {
            scanCooldown = SCAN_INTERVAL_TICKS;
            // A scan runs only while one of the trackers is empty. The first boss and ritual met
            // in iteration order are kept.
            if (boss == null || ritual == null) {
                for (Entity entity : mc.level.entitiesForRendering()) {
                    // Un boss in fase DEVOUR non guida l'atmosfera.
                    if (boss == null && entity instanceof DevourerHeadEntity head
                            && head.isAlive()
                            && head.getPhase() != DevourerPhase.DEVOUR
                            && head.distanceTo(mc.player) < BOSS_RANGE) {
                        boss = head;
                        // Recording the phase at acquisition means first sighting a boss never
                        // triggers the swap flash.
                        lastPhase = head.getPhase();
                        // A matched boss is not also tested as a ritual.
                        continue;
                    }
                    if (ritual == null && entity instanceof CosmicWormRitualEntity r) {
                        ritual = r;
                    }
                }
            }
        }

        // Intensità: piena col boss, altrimenti proporzionale allo stadio del rituale.
        float intensityTarget;
        if (boss != null) {
            intensityTarget = 1.0f;
        } else if (ritual != null) {
            // Stages 0-5 map to intensity 0-1; stage 3 gives 0.6.
            intensityTarget = ritual.getCrackStage() / 5.0f;
        } else {
            intensityTarget = 0f;
        }
        if (intensity < intensityTarget) {
            // A linear step of 0.016 per tick takes about 63 ticks to go from 0 to full intensity.
            intensity = Math.min(intensityTarget, intensity + INTENSITY_STEP);
        } else if (intensity > intensityTarget) {
            intensity = Math.max(intensityTarget, intensity - INTENSITY_STEP);
        }

        // Stadio + foro della crepa, animati dolcemente. Col boss sono al massimo.
        float crackTarget = boss != null ? 5.0f : (ritual != null ? ritual.getCrackStage() : 0f);
        float holeTarget = boss != null ? 1f : (ritual != null ? ritual.getHoleProgress() : 0f);
        // Each tick closes 8% of the remaining gap, so the value approaches the target smoothly
        // and never overshoots it.
        crackStage += (crackTarget - crackStage) * 0.08f;
        crackHole += (holeTarget - crackHole) * 0.10f;

        // Rileva l'ingresso in una fase di COLORE diverso per accendere il lampo.
        if (boss != null) {
            DevourerPhase phase = boss.getPhase();
            if (phase != lastPhase) {
                // The flash fires only when the nebula colour actually changes. AGGRESSIVE and
                // MAELSTROM share a colour, so switching between them gives no flash.
                if (lastPhase != null && targetNebula(phase) != targetNebula(lastPhase)) {
                    swapFlash = 1.0f;
                }
                lastPhase = phase;
            }
        }

        // Slew della palette verso il target di fase, tintato in fase 2 e se enraged.
        DevourerPhase active = lastPhase;
        float[] fogTarget = targetFog(active);
        int nebulaTarget = targetNebula(active);
        boolean phaseTwoOn = isPhaseTwo();
        float p2T = phaseTwoOn ? P2_NEBULA_SHIFT : 0f;
        if (p2T > 0f) {
            nebulaTarget = blendRgb(nebulaTarget, NEBULA_P2_TINT, p2T);
        }
        boolean enraged = isEnraged();
        float enrageT = enraged ? ENRAGE_SHIFT : 0f;
        if (enrageT > 0f) {
            nebulaTarget = blendRgb(nebulaTarget, NEBULA_ENRAGE_TINT, enrageT);
        }
        for (int c = 0; c < 3; c++) {
            float fogChannel = fogTarget[c];
            // Fog uses its own phase-2 weight (0.55), while the nebula uses 0.45. The enrage tint
            // is applied after the phase-2 tint, on top of it.
            if (p2T > 0f) fogChannel = Mth.lerp(P2_FOG_SHIFT, fogChannel, FOG_P2_TINT[c]);
            if (enrageT > 0f) fogChannel = Mth.lerp(enrageT, fogChannel, FOG_ENRAGE_TINT[c]);
            fogCurrent[c] += (fogChannel - fogCurrent[c]) * PALETTE_SLEW;
            // c = 0, 1, 2 shifts by 16, 8, 0 to read red, green and blue.
            int channel = (nebulaTarget >> (16 - c * 8)) & 0xFF;
            nebulaCurrent[c] += (channel - nebulaCurrent[c]) * PALETTE_SLEW;
        }
        // Il lampo decade lasciando il nuovo palette a riposo.
        swapFlash *= SWAP_FLASH_DECAY;

        // Blend del laser, con slew per un passaggio graduale.
        float laserTarget = active == DevourerPhase.LASER && boss != null ? 1f : 0f;
        laserBlend += (laserTarget - laserBlend) * 0.08f;

        fogFarCurrent += (targetFogFar(active) - fogFarCurrent) * FOG_FAR_SLEW;
    }

    /** Distanza della nebbia per la fase attiva, ridotta in fase 2 e se enraged. */
    private static float targetFogFar(@Nullable DevourerPhase phase) {
        // The explicit null case is required: a switch without it throws NullPointerException on a
        // null selector.
        float far = switch (phase) {
            case null -> FOG_FAR_PASSIVE;
            case AGGRESSIVE, MAELSTROM -> FOG_FAR_AGGRESSIVE;
            case LASER -> FOG_FAR_LASER;
            case TRANSITION, DYING -> FOG_FAR_TRANSITION;
            default -> FOG_FAR_PASSIVE;
        };
        if (isPhaseTwo()) far *= P2_FOG_FAR_MULT;
        // The enrage cut comes after the phase-2 multiplier. For example, LASER in phase 2 while
        // enraged gives 100 × 0.85 − 15 = 70.
        return isEnraged() ? far - 15f : far;
    }

    /** Colore della nebbia per la fase attiva. */
    private static float[] targetFog(@Nullable DevourerPhase phase) {
        return switch (phase) {
            case null -> FOG_PASSIVE;
            case AGGRESSIVE, MAELSTROM -> FOG_AGGRESSIVE;
            case LASER -> FOG_LASER;
            case TRANSITION, DYING -> FOG_TRANSITION;
            default -> FOG_PASSIVE;
        };
    }

    private static int targetNebula(@Nullable DevourerPhase phase) {
        return switch (phase) {
            case null -> NEBULA_PASSIVE;
            case AGGRESSIVE, MAELSTROM -> NEBULA_AGGRESSIVE;
            case LASER -> NEBULA_LASER;
            case TRANSITION, DYING -> NEBULA_TRANSITION;
            default -> NEBULA_PASSIVE;
        };
    }

    // ===== API pubblica =====

    public static float getIntensity() {
        return intensity;
    }

    public static float getCrackStage() {
        return crackStage;
    }

    public static float getCrackHole() {
        return crackHole;
    }

    public static float getSwapFlash() {
        return swapFlash;
    }

    /** Colore nebulosa corrente, schiarito verso il bianco dal lampo di cambio fase. */
    public static int getNebulaColor() {
        // The channels slew between byte targets, so they stay within 0-255. The cast truncates
        // them.
        int base = ((int) nebulaCurrent[0] << 16) | ((int) nebulaCurrent[1] << 8) | (int) nebulaCurrent[2];
        // At full flash the colour moves 60% of the way toward white.
        return blendRgb(base, 0xFFFFFF, swapFlash * 0.60f);
    }

    /** TRUE quando il boss tracciato è in fase LASER. */
    public static boolean isLaserPhase() {
        return boss != null && boss.getPhase() == DevourerPhase.LASER;
    }

    /** Blend del laser 0 (normale)→1 (laser pieno), con slew esponenziale. */
    public static float getLaserBlend() {
        return laserBlend;
    }

    public static boolean isEnraged() {
        return boss != null && boss.isEnraged();
    }

    /** TRUE quando il boss tracciato è in fase 2. */
    public static boolean isPhaseTwo() {
        return boss != null && boss.isPhaseTwo();
    }

    /** Il boss tracciato, o null. */
    @Nullable
    public static DevourerHeadEntity trackedBoss() {
        return boss;
    }

    /** Frazione di vita del boss tracciato (0-1). Senza boss, o con maxHealth 0, torna 1. */
    public static float getBossHealthFraction() {
        if (boss == null || boss.getMaxHealth() <= 0f) return 1f;
        return Mth.clamp(boss.getHealth() / boss.getMaxHealth(), 0f, 1f);
    }

    // ===== Nebbia: tinta dai colori correnti, distanza che cala con l'intensità =====

    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        // At zero intensity the vanilla fog colour is left untouched.
        if (intensity <= 0f) return;
        float r = fogCurrent[0];
        float g = fogCurrent[1];
        float b = fogCurrent[2];
        // Il lampo bianco del cambio di fase schiarisce il cielo un istante.
        float lift = swapFlash * 0.35f;
        // Intensity blends from the vanilla colour to the mod's colour. The flash lift is capped
        // at 1 per channel.
        event.setRed(Mth.lerp(intensity, event.getRed(), Math.min(1f, r + lift)));
        event.setGreen(Mth.lerp(intensity, event.getGreen(), Math.min(1f, g + lift)));
        event.setBlue(Mth.lerp(intensity, event.getBlue(), Math.min(1f, b + lift)));
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        // Solo nella nebbia normale (non sott'acqua, lava, ecc.).
        if (intensity <= 0f || event.getType() != FogType.NONE) return;
        // Taking the minimum means this can only pull the fog closer, never push it further out.
        // For example, vanilla far 192, fogFarCurrent 100 and intensity 0.5 give 146.
        float far = Math.min(event.getFarPlaneDistance(),
                Mth.lerp(intensity, event.getFarPlaneDistance(), fogFarCurrent));
        event.setFarPlaneDistance(far);
        // The near plane is kept at no more than 35% of the new far plane.
        event.setNearPlaneDistance(Math.min(event.getNearPlaneDistance(), far * 0.35f));
        // Cancelling the event is what makes the changed plane distances take effect.
        event.setCanceled(true);
    }

    /** Mescola due RGB (0xRRGGBB) di factor 0-1. */
    public static int blendRgb(int from, int to, float factor) {
        // Clamping the factor keeps every channel within 0-255, so the packed result stays a valid
        // 0xRRGGBB.
        float f = Mth.clamp(factor, 0f, 1f);
        int r = (int) Mth.lerp(f, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
        int g = (int) Mth.lerp(f, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
        int b = (int) Mth.lerp(f, from & 0xFF, to & 0xFF);
        return (r << 16) | (g << 8) | b;
    }

}
