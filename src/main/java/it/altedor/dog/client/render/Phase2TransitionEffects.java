package it.altedor.dog.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.altedor.dog.DogConfig;
import it.altedor.dog.client.atmosphere.CloudNoiseTexture;
import it.altedor.dog.client.atmosphere.SoftGlowTexture;
import it.altedor.dog.client.overlay.SpaceFractureOverlay;
import it.altedor.dog.client.sound.DogBossMusic;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.boss.DevourerPhase;
import it.altedor.dog.network.ClientboundPhase2Packet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Client VFX for the Devourer's phase 2 transition: the vortex, its cracks and shockwaves,
 * the Unleash burst with its ripples, and the mini-rifts.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class Phase2TransitionEffects {
    private Phase2TransitionEffects() {}

    // ==== TUNING ====

    private static final float VORTEX_RADIUS = 30.0F;
    private static final float VORTEX_GROW_TICKS = 30.0F;
    private static final float VORTEX_COLLAPSE_TICKS = 10.0F;
    private static final float VORTEX_SPIN_RAD_PER_TICK = 0.045F;
    private static final int VORTEX_ARMS = 4;
    private static final int ARM_POINTS = 22;
    private static final double HIDE_RADIUS = 7.0;
    private static final int SUCTION_STREAKS = 14;
    /**
     * Indexed by crack stage - 1, so all three arrays need one entry for each stage 1–3.
     */
    private static final float[] CRACK_REACH = {6.0F, 12.0F, 25.0F};
    private static final int[] CRACK_SEAMS = {4, 6, 9};
    private static final float[] CRACK_LIFE_TICKS = {50.0F, 60.0F, 400.0F};
    private static final float CRACK_SHOCKWAVE_RADIUS = 15.0F;
    private static final float CRACK_SHOCKWAVE_LIFE = 10.0F;
    private static final float UNLEASH_RING_RADIUS = 80.0F;
    private static final float UNLEASH_RING_LIFE = 22.0F;
    private static final int UNLEASH_STREAKS = 26;
    private static final float UNLEASH_STREAK_LIFE = 18.0F;
    private static final float UNLEASH_SHAKE_DEG = 3.2F;
    private static final int UNLEASH_SHAKE_TICKS = 50;
    private static final int RIPPLE_WAVES = 3;
    private static final int RIPPLES_PER_WAVE = 10;
    private static final float RIPPLE_WAVE_DELAY = 7.0F;
    private static final float RIPPLE_BASE_DISTANCE = 22.0F;
    private static final float RIPPLE_WAVE_SPACING = 24.0F;
    private static final float RIPPLE_LIFE_TICKS = 26.0F;
    private static final int MAX_MINI_RIFTS = 8;
    private static final float MINI_RIFT_LIFE_TICKS = 32.0F;
    private static final float MINI_RIFT_BIG_LIFE_TICKS = 55.0F;
    private static final float MINI_RIFT_RADIUS = 7.0F;
    /**
     * 3 stages × 6 ticks = 18 ticks of growth, shorter than both rift lifetimes.
     */
    private static final float MINI_RIFT_STAGE_TICKS = 6.0F;

    // ==== SERVER STAGES ====

    public static void onStage(byte stage, double x, double y, double z) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        float now = mc.level.getGameTime();
        Vec3 pos = new Vec3(x, y, z);
        switch (stage) {
            case ClientboundPhase2Packet.STAGE_VORTEX_OPEN -> {
                VORTEX_POS = pos;
                VORTEX_OPENED_AT = now;
                // Resets the sentinels and drops cracks from any earlier transition.
                VORTEX_COLLAPSED_AT = 0;
                TRANSITION_ACTIVE = true;
                UNLEASH_AT = -1;
                CRACKS.clear();
            }
            case ClientboundPhase2Packet.STAGE_HEAD_IN -> SHOCKWAVES.add(new Shockwave(now, 10F, 8F, 0.5F));
            case ClientboundPhase2Packet.STAGE_MUSIC_SWAP -> DogBossMusic.swapToPhase2();
            // Stages 4–6 open cracks of stage 1–3, and the crack stage indexes the CRACK_* arrays
            // at stage - 1.
            case ClientboundPhase2Packet.STAGE_CRACK_1 -> addCrack(1, pos, now);
            case ClientboundPhase2Packet.STAGE_CRACK_2 -> addCrack(2, pos, now);
            case ClientboundPhase2Packet.STAGE_CRACK_3 -> {
                addCrack(3, pos, now);
                // The last crack also starts the vortex collapse.
                VORTEX_COLLAPSED_AT = now;
            }
            case ClientboundPhase2Packet.STAGE_UNLEASH -> {
                // UNLEASH_AT ≥ 0 marks the burst as playing. It caps crack lives, blocks the
                // orphan clear and gates the burst and ripple draws until expire resets it to -1.
                UNLEASH_AT = now;
                UNLEASH_SEED = mc.level.random.nextLong();
                // Ending TRANSITION_ACTIVE stops entity hiding and the ambient ramp. The Unleash
                // keeps the main layer drawn through UNLEASH_AT.
                TRANSITION_ACTIVE = false;
                // Shockwave cascade: the reveal sweeps over the map in waves.
                SHOCKWAVES.add(new Shockwave(now, UNLEASH_RING_RADIUS, UNLEASH_RING_LIFE, 1.0F));
                SHOCKWAVES.add(new Shockwave(now + 5, UNLEASH_RING_RADIUS * 0.7F, UNLEASH_RING_LIFE, 0.8F));
                SHOCKWAVES.add(new Shockwave(now + 11, UNLEASH_RING_RADIUS * 1.15F, UNLEASH_RING_LIFE * 1.2F, 0.6F));
                // Glowing ripples erupt in successive waves.
                RandomSource rnd = mc.level.random;
                for (int wave = 0; wave < RIPPLE_WAVES; wave++) {
                    for (int i = 0; i < RIPPLES_PER_WAVE; i++) {
                        // Wave centers at 22, 46 and 70, each jittered by up to ±5.
                        float dist = RIPPLE_BASE_DISTANCE + wave * RIPPLE_WAVE_SPACING + (rnd.nextFloat() - 0.5F) * 10;
                        // Base size shrinks per wave (7, 5.8, 4.6), then is scaled by 0.75–1.25.
                        float size = (7 - wave * 1.2F) * (0.75F + rnd.nextFloat() * 0.5F);
                        // Waves start 7 ticks apart, beginning 3 ticks after the Unleash, with up
                        // to 3 ticks of jitter each. That makes 30 ripples in all.
                        RIPPLES.add(new Ripple(now + 3 + wave * RIPPLE_WAVE_DELAY + rnd.nextFloat() * 3,
                                rnd.nextFloat() * Math.PI * 2, dist, size, rnd.nextLong()));
                    }
                }
                ScreenShaker.kick(UNLEASH_SHAKE_DEG, UNLEASH_SHAKE_TICKS);
                SpaceFractureOverlay.flash();
            }
            case ClientboundPhase2Packet.STAGE_MAELSTROM_RIFT -> {
                // Stage 8 rifts don't hide entities. Stage 9 rifts live longer and do.
                addMiniRift(new MiniRift(now, pos, mc.level.random.nextLong(),
                        MINI_RIFT_LIFE_TICKS, false));
                ScreenShaker.tremor(0.4F, 10);
            }
            case ClientboundPhase2Packet.STAGE_MAELSTROM_RIFT_BIG -> {
                addMiniRift(new MiniRift(now, pos, mc.level.random.nextLong(),
                        MINI_RIFT_BIG_LIFE_TICKS, true));
                ScreenShaker.tremor(0.4F, 10);
            }
            case ClientboundPhase2Packet.STAGE_DEPARTED -> {
                // The vortex collapses and the transition ends.
                VORTEX_COLLAPSED_AT = now;
                TRANSITION_ACTIVE = false;
                orphanTicks = 0;
            }
            default -> {}
        }
    }

    /**
     * Burst of expanding shockwave rings centered on ({@code x,y,z}), reusing the ring
     * engine without showing the vortex itself.
     */
    public static void worldBurst(double x, double y, double z, float maxRadius, int rings, float strength) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        float now = mc.level.getGameTime();
        VORTEX_POS = new Vec3(x, y, z);
        // Pushes the vortex opening far into the future so its envelope stays at zero.
        VORTEX_OPENED_AT = now + 1E06F;
        VORTEX_COLLAPSED_AT = 0;
        TRANSITION_ACTIVE = false;
        for (int i = 0; i < rings; i++) {
            // Each ring starts 4 ticks after the previous one, and drawShockwaves skips it until
            // then.
            float spawn = now + i * 4F;
            // Rings spread evenly from 55% to 100% of maxRadius; rings 3 with maxRadius 40 gives
            // 22, 31 and 40. Math.max keeps rings = 1 from dividing by zero and gives a single
            // ring at 55%.
            float radius = maxRadius * (0.55F + 0.45F * i / Math.max(1, rings - 1));
            // Strength drops by 0.18 per ring, so from the seventh ring on it is zero or below and
            // the ring's alpha falls under the draw threshold.
            SHOCKWAVES.add(new Shockwave(spawn, radius, UNLEASH_RING_LIFE * (1F + 0.2F * i),
                    strength * (1F - i * 0.18F)));
        }
    }

    /**
     * Death finale: an Unleash burst with its own, larger shockwave cascade and ripple
     * waves, without the vortex, screen shake or flash.
     */
    public static void deathFinale(double x, double y, double z) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        float now = mc.level.getGameTime();
        VORTEX_POS = new Vec3(x, y, z);
        VORTEX_OPENED_AT = now + 1E06F;
        VORTEX_COLLAPSED_AT = 0;
        TRANSITION_ACTIVE = false;
        UNLEASH_AT = now;
        UNLEASH_SEED = mc.level.random.nextLong();
        // Wider and stronger wave cascade than the normal Unleash.
        SHOCKWAVES.add(new Shockwave(now, 60F, UNLEASH_RING_LIFE, 1.0F));
        // Lifetimes step by 0.2 × UNLEASH_RING_LIFE: 22, 26.4, 30.8 and 35.2 ticks.
        SHOCKWAVES.add(new Shockwave(now + 4, 95F, UNLEASH_RING_LIFE * 1.2F, 0.85F));
        SHOCKWAVES.add(new Shockwave(now + 9, 130F, UNLEASH_RING_LIFE * 1.4F, 0.7F));
        SHOCKWAVES.add(new Shockwave(now + 15, 170F, UNLEASH_RING_LIFE * 1.6F, 0.55F));
        RandomSource rnd = mc.level.random;
        for (int wave = 0; wave < 5; wave++) {
            for (int i = 0; i < 12; i++) {
                // Five waves 26 apart, centered at 18, 44, 70, 96 and 122 and jittered by up to
                // ±6. Base size shrinks from 8 to 4 before the 0.7–1.3 random factor.
                float dist = 18 + wave * 26 + (rnd.nextFloat() - 0.5F) * 12;
                float size = (8 - wave) * (0.7F + rnd.nextFloat() * 0.6F);
                // Waves start 6 ticks apart with up to 3 ticks of jitter. With a 26-tick life, the
                // last ripple ends at most 55 ticks after now.
                RIPPLES.add(new Ripple(now + 2 + wave * 6 + rnd.nextFloat() * 3,
                        rnd.nextFloat() * Math.PI * 2, dist, size, rnd.nextLong()));
            }
        }
    }

    private static DogConfig.EffectQuality quality() {
        return DogConfig.CLIENT.effectQuality();
    }

    // ==== LOCAL STATE + TIMELINE ====

    private record Crack(int stage, float spawnTime, long seed) {}
    /**
     * spawnTime may lie ahead of now for cascade rings, which are drawn only once it is reached.
     */
    private record Shockwave(float spawnTime, float maxRadius, float lifeTicks, float strength) {}
    private record MiniRift(float spawnTime, Vec3 pos, long seed, float lifeTicks, boolean hide) {}
    private record Ripple(float spawnTime, double angle, float distance, float size, long seed) {}

    /**
     * State shared by onStage, the client tick and rendering. VORTEX_COLLAPSED_AT = 0 means not
     * collapsed, and UNLEASH_AT = -1 means no Unleash.
     */
    @Nullable private static Vec3 VORTEX_POS = null;
    private static float VORTEX_OPENED_AT = 0;
    private static float VORTEX_COLLAPSED_AT = 0;
    private static boolean TRANSITION_ACTIVE = false;
    private static float UNLEASH_AT = -1;
    private static long UNLEASH_SEED = 0;

    /** Active cracks of the transition. */
    private static final List<Crack> CRACKS = new ArrayList<>();
    private static final List<Shockwave> SHOCKWAVES = new ArrayList<>();
    private static final List<Ripple> RIPPLES = new ArrayList<>();
    /** Smaller rifts away from the main vortex, each drawn at its own origin. */
    private static final List<MiniRift> MINI_RIFTS = new ArrayList<>();

    private static int scanCooldown = 0;
    /** Consecutive scans finding no head while the vortex remains out. */
    private static int orphanTicks = 0;
    /** Phases in which the head keeps the transition vortex open. */
    private static boolean holdsVortex(DevourerPhase phase) {
        return phase == DevourerPhase.TRANSITION || phase == DevourerPhase.DEPARTING;
    }

    /**
     * How many scans in a row without any head are needed to drop an orphaned
     * vortex. Not applied while the Unleash is playing.
     */
    private static final int VORTEX_ORPHAN_SCANS = 30;
    /** Entity scan period in ticks. */
    private static final int SCAN_INTERVAL_TICKS = 20;

    /** Whether mini-rifts are not drawn (quality off or rifts disabled in the config). */
    private static boolean riftsHidden() {
        return quality().isOff() || !DogConfig.CLIENT.maelstromRiftsEnabled.get();
    }

    private static void addMiniRift(MiniRift mini) {
        // The quality setting scales the cap, and the oldest rifts at the front of the list are
        // dropped first. OFF keeps the full cap: its rifts are not drawn (riftsHidden) but still
        // hide entities, as with rifts disabled, and count would give 0.
        int cap = quality().isOff() ? MAX_MINI_RIFTS : quality().count(MAX_MINI_RIFTS);
        while (MINI_RIFTS.size() >= cap) MINI_RIFTS.remove(0);
        MINI_RIFTS.add(mini);
    }

    /**
     * stage must be 1–3. Only called from onStage after its null check on the level.
     */
    private static void addCrack(int stage, Vec3 pos, float now) {
        VORTEX_POS = pos;
        CRACKS.add(new Crack(stage, now, Minecraft.getInstance().level.random.nextLong()));
        // Weaker aftershock wave for each crack, stronger with each stage.
        SHOCKWAVES.add(new Shockwave(now, CRACK_SHOCKWAVE_RADIUS * (0.7F + 0.3F * stage),
                CRACK_SHOCKWAVE_LIFE, 0.45F + 0.15F * stage));
    }

    /**
     * Whether the entity must be hidden: hidden by the intro sky, inside the active
     * transition vortex, or inside a mini-rift that hides entities.
     */
    public static boolean shouldHide(Entity entity) {
        if (DogIntroEffects.hidesInSky(entity)) return true;
        if (TRANSITION_ACTIVE && VORTEX_POS != null && entity.position().distanceToSqr(VORTEX_POS) < HIDE_RADIUS * HIDE_RADIUS) {
            return true;
        }
        for (MiniRift mini : MINI_RIFTS) {
            // Only rifts spawned with hide set (stage 9) hide entities.
            if (mini.hide && entity.position().distanceToSqr(mini.pos) < MINI_RIFT_RADIUS * MINI_RIFT_RADIUS) return true;
        }
        return false;
    }

    /**
     * Ambient intensity [0,1]: ramps up while the vortex grows, and is 0 when no
     * transition is active.
     */
    public static float ambientIntensity() {
        if (TRANSITION_ACTIVE && VORTEX_POS != null) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) return 0;
            float buildup = mc.level.getGameTime() - VORTEX_OPENED_AT;
            // A linear ramp, unlike the smoothstep in vortexEnvelope. It ignores the collapse and
            // drops to 0 as soon as TRANSITION_ACTIVE ends.
            return Mth.clamp(buildup / VORTEX_GROW_TICKS, 0, 1);
        }
        return 0;
    }

    // ==== CLIENT TICK ====

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level, all state is dropped so nothing carries into the next world.
        if (mc.level == null) {
            VORTEX_POS = null;
            TRANSITION_ACTIVE = false;
            UNLEASH_AT = -1;
            CRACKS.clear();
            SHOCKWAVES.clear();
            RIPPLES.clear();
            MINI_RIFTS.clear();
            orphanTicks = 0;
            return;
        }
        expire(mc.level.getGameTime());
        // Expiry runs every tick, while the entity scans below run only every SCAN_INTERVAL_TICKS
        // (20) ticks. With VORTEX_ORPHAN_SCANS = 30, an orphaned vortex lasts about 30 × 20 = 600
        // ticks.
        if (--scanCooldown > 0) return;
        scanCooldown = SCAN_INTERVAL_TICKS;
        if (!TRANSITION_ACTIVE) {
            for (Entity entity : mc.level.entitiesForRendering()) {
                // Only a living head in a holding phase reopens the vortex, and the first one
                // found wins.
                if (entity instanceof DevourerHeadEntity head && head.isAlive()
                        && holdsVortex(head.getPhase())) {
                    VORTEX_POS = head.getVortexPos();
                    // Backdating the opening by VORTEX_GROW_TICKS makes the envelope full at once.
                    // A client that finds a holding head without having run stage 0 sees the
                    // vortex already grown.
                    VORTEX_OPENED_AT = mc.level.getGameTime() - VORTEX_GROW_TICKS;
                    VORTEX_COLLAPSED_AT = 0;
                    TRANSITION_ACTIVE = true;
                    orphanTicks = 0;
                    return;
                }
            }
            return;
        }
        // Keep the vortex while a head still holds it.
        if (VORTEX_POS != null) {
            boolean holding = false;
            boolean headPresent = false;
            for (Entity entity : mc.level.entitiesForRendering()) {
                if (entity instanceof DevourerHeadEntity head) {
                    headPresent = true;
                    if (holdsVortex(head.getPhase())) {
                        holding = true;
                        break;
                    }
                }
            }
            if (holding) {
                orphanTicks = 0;
                return;
            }
            // No head holds the vortex: clear it and the transition effects at once when a
            // head is present, otherwise after enough scans without any head.
            if (UNLEASH_AT < 0) {
                // A head that is present but no longer holding clears everything at once. With no
                // head in the rendered entity list at all, this waits for 30 scans in a row. While
                // UNLEASH_AT is set, nothing here clears the burst.
                if (headPresent || ++orphanTicks >= VORTEX_ORPHAN_SCANS) {
                    TRANSITION_ACTIVE = false;
                    VORTEX_POS = null;
                    VORTEX_COLLAPSED_AT = 0;
                    orphanTicks = 0;
                    CRACKS.clear();
                    SHOCKWAVES.clear();
                    RIPPLES.clear();
                }
            }
        }
    }

    // ==== RENDER ====

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // A collapsed vortex (VORTEX_COLLAPSED_AT > 0) stays shown after TRANSITION_ACTIVE drops,
        // so it can shrink out.
        boolean vortexShown = VORTEX_POS != null && (TRANSITION_ACTIVE || VORTEX_COLLAPSED_AT > 0);
        boolean unleashing = UNLEASH_AT >= 0;
        // mainShown requires VORTEX_POS because every main layer is translated to it. Mini-rifts
        // use their own positions and can draw without it.
        boolean mainShown = VORTEX_POS != null && (vortexShown
                || !CRACKS.isEmpty() || !SHOCKWAVES.isEmpty() || !RIPPLES.isEmpty() || unleashing);
        if (!mainShown && MINI_RIFTS.isEmpty()) return;
        if (quality().isOff()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Adding the partial tick keeps every age, spin and flicker below continuous between game
        // ticks. Spawn times use the same game-time clock.
        float now = mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();

        // Crack/ripple plane orthonormal basis (dots, shockwaves and Unleash burst).
        Vec3 birthAxisU = new Vec3(1, 0, 0);
        Vec3 birthAxisV = new Vec3(0, 0, 1);
        // Dots, lines and seam normals read DOT_AXIS_A/B rather than the passed u/v, so these must
        // be set before any draw call below.
        DOT_AXIS_A = birthAxisU;
        DOT_AXIS_B = birthAxisV;

        float vortexAlpha = vortexEnvelope(now);

        RenderSystem.enableBlend();
        // Depth writes are off so overlapping translucent layers don't hide each other. Culling is
        // off so the quads show from above and below the horizontal plane.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        Tesselator tess = Tesselator.getInstance();

        // Textured cloud body of the vortex, drawn with normal blending BEFORE the
        // additive effects.
        if (mainShown && vortexAlpha > 0) {
            pose.pushPose();
            pose.translate(VORTEX_POS.x - camera.x, VORTEX_POS.y - camera.y, VORTEX_POS.z - camera.z);
            // The body gets its own buffer and flush because it uses the cloud texture and normal
            // blending, while the batch below needs a different texture and blend function.
            RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
            RenderSystem.setShaderTexture(0, CloudNoiseTexture.get());
            RenderSystem.defaultBlendFunc();
            BufferBuilder bb = tess.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
            drawVortexBody(bb, pose.last().pose(), birthAxisU, birthAxisV, now, vortexAlpha);
            // Flushed before the additive layer so the glow adds onto the finished body.
            DogRenderTypes.drawIfAny(bb);
            pose.popPose();
        }

        // Effects layer (soft glow texture, SRC_ALPHA+ONE): vortex glow, cracks,
        // shockwaves, and the Unleash burst with its ripples.
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, SoftGlowTexture.get());
        // SRC_ALPHA, ONE only adds light, so draw order inside this batch does not change the
        // result.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        BufferBuilder bb = tess.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);

        if (mainShown) {
            pose.pushPose();
            pose.translate(VORTEX_POS.x - camera.x, VORTEX_POS.y - camera.y, VORTEX_POS.z - camera.z);
            Matrix4f mat = pose.last().pose();
            if (vortexAlpha > 0) {
                drawVortexGlow(bb, mat, birthAxisU, birthAxisV, now, vortexAlpha);
            }
            drawCracks(bb, mat, birthAxisU, birthAxisV, now);
            drawShockwaves(bb, mat, birthAxisU, birthAxisV, now);
            if (unleashing) {
                drawUnleashBurst(bb, mat, birthAxisU, birthAxisV, now);
                drawRipples(bb, mat, birthAxisU, birthAxisV, now);
            }
            pose.popPose();
        }

        // Mini-rifts (own origin), additive; skipped when rifts are hidden.
        if (!riftsHidden()) for (MiniRift mini : MINI_RIFTS) {
            pose.pushPose();
            pose.translate(mini.pos.x - camera.x, mini.pos.y - camera.y, mini.pos.z - camera.z);
            drawMiniRift(bb, pose.last().pose(), birthAxisU, birthAxisV, mini, now);
            pose.popPose();
        }

        // One flush covers the main effects and every mini-rift, which share texture, shader and
        // blend.
        DogRenderTypes.drawIfAny(bb);
        // Restores every render state changed above, including the default blend function.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /** Vortex envelope: grows in its first ticks; once collapsed it shrinks and fades out. */
    private static float vortexEnvelope(float now) {
        // Without a position nothing is drawn. An opening time far in the future also clamps
        // inflation to 0.
        if (VORTEX_POS == null) return 0;
        float inflation = Mth.clamp((now - VORTEX_OPENED_AT) / VORTEX_GROW_TICKS, 0, 1);
        // At half the grow time 0.5 stays 0.5, and at a quarter it becomes 0.0625 × 2.5 ≈ 0.156.
        inflation = inflation * inflation * (3 - 2 * inflation); // smoothstep
        if (VORTEX_COLLAPSED_AT > 0) {
            // The collapse factor falls linearly over 10 ticks and is squared, so 5 ticks in gives
            // 0.5² = 0.25.
            float collapse = 1 - Mth.clamp((now - VORTEX_COLLAPSED_AT) / VORTEX_COLLAPSE_TICKS, 0, 1);
            return inflation * collapse * collapse;
        }
        return inflation;
    }

    /**
     * Textured body: concentric bands covering the disc from the center outward. Each
     * band spins at its own speed (inner bands faster) and scrolls its texture
     * independently, breaking the symmetry.
     */
    private static void drawVortexBody(BufferBuilder bb, Matrix4f mat, Vec3 u, Vec3 v,
                                       float now, float vortexAlpha) {
        float turn = now * VORTEX_SPIN_RAD_PER_TICK;
        int bands = 7;
        for (int i = 0; i < bands; i++) {
            float t = (i + 0.5F) / bands; // 0 = disc center, 1 = edge
            // Band i sits at t = (i + 0.5)/7 of the radius. The innermost band's inner edge would
            // be negative, and drawRingTex clamps it to 0, filling the center.
            float r = VORTEX_RADIUS * vortexAlpha * t;            // tight disc at center, no hole
            // At full size each band spans 2 × (30 × 0.6 / 7 × 1.6) ≈ 8.2, about twice the 4.3
            // band spacing, so neighbours overlap with no gaps.
            float halfWidth = VORTEX_RADIUS * vortexAlpha * 0.6F / bands * 1.6F;
            // The spin factor runs from 2.2 near the center to 0.8 at the rim, so inner bands turn
            // faster.
            float angle = turn * (2.2F - 1.4F * t);
            // Soft envelope in radius: rises from the center, fades out at the edge.
            float bodyAlpha = (float) Math.sin(Math.PI * Math.min(t * 1.15F, 1.0F));
            int a = (int) (235 * bodyAlpha * vortexAlpha);
            drawRingTex(bb, mat, rotate(u, v, angle), rotateV(u, v, angle), r, halfWidth,
                    i * 0.37F + now * (0.010F + 0.012F * (1 - t)),
                    3.0F + i * 0.7F, 22, 8, 36, a);
        }
    }

    /** Glow effects over the body: spiral arms, bright eye, swirling streaks, collapse flare. */
    private static void drawVortexGlow(BufferBuilder bb, Matrix4f mat, Vec3 u, Vec3 v,
                                       float now, float vortexAlpha) {
        float turn = now * VORTEX_SPIN_RAD_PER_TICK;
        float r = VORTEX_RADIUS * vortexAlpha;
        SoftRibbon.SideAxis inPlane = SoftRibbon.inPlane(u.cross(v)); // plane-correct ribbon orientation

        // Four spiral arms: thick and bright at the core, thinning toward the rim.
        for (int arm = 0; arm < VORTEX_ARMS; arm++) {
            // Arms are a quarter turn apart and turn at 1.6 times the base spin.
            double startAngle = arm * (Math.PI / 2) + turn * 1.6;
            // k runs to ARM_POINTS inclusive, so the arm arrays hold ARM_POINTS + 1 entries.
            for (int k = 0; k <= ARM_POINTS; k++) {
                float t = (float) k / ARM_POINTS;
                // Each arm sweeps 2.6π (1.3 turns) from center to rim. t^0.75 places early points
                // farther out than a linear spread would.
                double a = startAngle + t * Math.PI * 2.6;
                double radius = r * Math.pow(t, 0.75);
                ARM_PTS[k] = u.scale(Math.cos(a) * radius).add(v.scale(Math.sin(a) * radius));
                ARM_W[k] = 0.5F + 2.4F * (1 - t) * vortexAlpha;
                // Alpha decays toward the rim.
                ARM_A[k] = (int) (150 * vortexAlpha * (0.35F + 0.65F * (1 - t)));
                // Hot pink at the core, darker violet toward the rim.
                int rc = (int) (255 * (1 - t * 0.55F));
                int gc = (int) (60 + 40 * (1 - t));
                // Packed as 0xRRGGBB with blue fixed at 255; from core to rim, red falls from 255
                // to 114 and green from 100 to 60.
                ARM_RGB[k] = (rc << 16) | (gc << 8) | 0xFF;
            }
            SoftRibbon.draw(bb, mat, ARM_PTS, ARM_W, ARM_A, ARM_RGB, ARM_POINTS + 1, 0, 0, 0, inPlane, ARM_SIDE);
        }

        // Luminous eye: soft white core, inner halo and a wide violet haze; flares while collapsing.
        float bright = VORTEX_COLLAPSED_AT > 0 ? 1.8F : 1.0F;
        float pulse = 0.9F + 0.1F * (float) Math.sin(now * 0.7F);
        drawSoftDot(bb, mat, Vec3.ZERO, r * 0.55F * bright * pulse, 255, 235, 255, (int) (230 * vortexAlpha));
        drawSoftDot(bb, mat, Vec3.ZERO, r * 0.30F * bright, 255, 255, 255, (int) (255 * vortexAlpha));
        drawSoftDot(bb, mat, Vec3.ZERO, r * 0.95F, 200, 90, 255, (int) (90 * vortexAlpha));

        // Streaks swirling in from the edge.
        RandomSource rnd = RandomSource.create(218558477L);
        for (int i = 0; i < SUCTION_STREAKS; i++) {
            double baseAngle = rnd.nextFloat() * Math.PI * 2;
            float phase = rnd.nextFloat();
            float speed = 0.02F + rnd.nextFloat() * 0.02F;
            // life cycles from 0 to 1. Each streak runs from radius 1.05r down to 0.05r, and
            // sin(π·life) fades it in and out at both ends.
            float life = (now * speed + phase) % 1.0F;
            double radius = r * (1.05F - life); // they're born at the edge and are sucked in
            double a = baseAngle + turn * 2.0 + life * 2.2;
            Vec3 from = u.scale(Math.cos(a) * radius).add(v.scale(Math.sin(a) * radius));
            double radius2 = radius - r * 0.09F;
            double a2 = a + 0.16;
            Vec3 to = u.scale(Math.cos(a2) * radius2).add(v.scale(Math.sin(a2) * radius2));
            int alpha = (int) (170 * vortexAlpha * Math.sin(Math.PI * life));
            drawSoftLine(bb, mat, from, to, 0.35F, 220, 170, 255, alpha);
        }
    }

    /**
     * Cracks: each seam is an irregular polyline drawn as a soft flickering ribbon
     * (faint broad ghost plus bright core), with a glowing orifice at the center and
     * occasional forks.
     */
    private static void drawCracks(BufferBuilder bb, Matrix4f mat, Vec3 u, Vec3 v, float now) {
        for (Crack crack : CRACKS) {
            int idx = crack.stage - 1;
            float age = now - crack.spawnTime;
            // Once the Unleash has played, every crack ends at most 15 ticks after it.
            float life = CRACK_LIFE_TICKS[idx];
            // Example: a stage-3 crack spawned 100 ticks before the Unleash gets min(400, 100 +
            // 15) = 115 ticks of life instead of 400. expire applies the same cap, so both places
            // must change together.
            if (UNLEASH_AT >= 0) life = Math.min(life, UNLEASH_AT - crack.spawnTime + 15);
            float progress = age / life;
            // progress ≤ 0 also skips the crack's first instant, where age is 0.
            if (progress <= 0 || progress >= 1) continue;
            float open = Mth.clamp(age / 3F, 0, 1);            // shoots open
            float fade = Mth.clamp((1 - progress) / 0.25F, 0, 1); // fades in the last quarter
            float alive = open * fade;
            float reach = CRACK_REACH[idx];
            // Each crack re-seeds its generator from its stored seed every frame, so its seams
            // keep the same shape from frame to frame. Every nextFloat and nextBoolean below must
            // run in the same order and count, or every later seam changes shape.
            RandomSource rnd = RandomSource.create(crack.seed);
            int seams = CRACK_SEAMS[idx];

            // Glowing orifice at the center of the crack.
            drawSoftDot(bb, mat, Vec3.ZERO, reach * 0.30F * alive, 255, 245, 255, (int) (235 * alive));

            for (int s = 0; s < seams; s++) {
                double angle = rnd.nextFloat() * Math.PI * 2;
                Vec3 dir = u.scale(Math.cos(angle)).add(v.scale(Math.sin(angle)));
                Vec3 perp = u.scale(-Math.sin(angle)).add(v.scale(Math.cos(angle)));
                float length = reach * (0.65F + rnd.nextFloat() * 0.35F) * open;
                // Irregular polyline: base + 3 zigzag nodes (4 points, 3 segments).
                Vec3[] pts = new Vec3[4];
                pts[0] = Vec3.ZERO;
                for (int k = 1; k < 4; k++) {
                    float t = length * k / 3F;
                    // The tip node wanders only 0.4 times as far sideways as the middle nodes.
                    double offset = (rnd.nextFloat() - 0.5F) * reach * 0.22F * (k < 3 ? 1 : 0.4);
                    pts[k] = dir.scale(t).add(perp.scale(offset));
                }
                float flicker = 0.7F + 0.3F * (float) Math.sin(now * 1.9F + s * 2.3F + crack.stage);
                Vec3 normal = DOT_AXIS_A.cross(DOT_AXIS_B);
                for (int k = 0; k < 4; k++) {
                    // Width tapers from 1 at the base to 1 - 3/4.5 ≈ 0.33 at the tip.
                    float taper = 1 - k / 4.5F; // tapers toward the tip
                    SEAM_WIDTH[k] = taper * alive;
                }
                int np = 4;
                for (int k = 0; k < np; k++) {
                    SEAM_CORE_W[k] = SEAM_WIDTH[k] * 0.65F;
                    SEAM_GHOST_W[k] = SEAM_WIDTH[k] * 1.5F;
                    SEAM_CORE_A[k] = (int) (220 * alive * flicker);
                    SEAM_GHOST_A[k] = (int) (80 * alive * flicker);
                }
                // Energy vein (faint broad ghost) + white-hot edge.
                SoftRibbon.draw(bb, mat, pts, SEAM_GHOST_W, SEAM_GHOST_A, np, 170, 60, 235, SoftRibbon.inPlane(normal), SEAM_SIDE);
                SoftRibbon.draw(bb, mat, pts, SEAM_CORE_W, SEAM_CORE_A, np, 255, 240, 255, SoftRibbon.inPlane(normal), SEAM_SIDE);
                // Micro-fork of energy on every other seam.
                if ((s & 1) == 0) {
                    // The fork leaves the second zigzag node about 39° off the seam. Its
                    // nextBoolean is drawn only on even seams, which is part of the fixed draw
                    // order.
                    Vec3 forkDir = dir.add(perp.scale(rnd.nextBoolean() ? 0.8 : -0.8)).normalize();
                    Vec3 tip = pts[2].add(forkDir.scale(length * 0.35F));
                    drawSoftLine(bb, mat, pts[2], tip, 0.4F * alive, 230, 180, 255, (int) (150 * alive * flicker));
                }
            }
        }
    }

    /** Shockwave rings in the effect plane, expanding from the origin. */
    private static void drawShockwaves(BufferBuilder bb, Matrix4f mat, Vec3 u, Vec3 v, float now) {
        for (Shockwave wave : SHOCKWAVES) {
            float age = now - wave.spawnTime;
            // Rings queued for later by the cascade offsets wait here until their spawn time.
            if (age < 0) continue;
            float progress = age / wave.lifeTicks;
            if (progress >= 1) continue;
            // Ease-out: at half its life the ring is at 75% of maxRadius.
            float radius = wave.maxRadius * (1 - (1 - progress) * (1 - progress)); // expand quickly, then slow down
            float fade = (float) Math.pow(1 - progress, 1.4);
            // Width grows with the ring, from 0.8 at the origin to 5.6 at radius 80.
            float width = 0.8F + radius * 0.06F;
            int alpha = (int) (200 * fade * wave.strength);
            drawSoftRing(bb, mat, u, v, radius, width, 235, 190, 255, alpha);
            // Inner white-hot ring.
            drawSoftRing(bb, mat, u, v, radius * 0.96F, width * 0.55F, 255, 250, 255, (int) (alpha * 0.8F));
        }
    }

    /** Unleash burst: central flash + radial energy streaks. */
    private static void drawUnleashBurst(BufferBuilder bb, Matrix4f mat, Vec3 u, Vec3 v, float now) {
        float age = now - UNLEASH_AT;
        // Drawn for 18 ticks. The 6 extra ticks match expire's window, and during them fade is
        // already 0, so nothing passes the alpha threshold.
        if (age < 0 || age > UNLEASH_STREAK_LIFE + 6) return;
        float progress = Mth.clamp(age / UNLEASH_STREAK_LIFE, 0, 1);
        float fade = (float) Math.pow(1 - progress, 1.2);
        // Central flash.
        drawSoftDot(bb, mat, Vec3.ZERO, 26 * (1 - progress * 0.6F), 255, 250, 255, (int) (255 * fade));
        drawSoftDot(bb, mat, Vec3.ZERO, 44 * (1 - progress * 0.4F), 220, 120, 255, (int) (140 * fade));
        RandomSource rnd = RandomSource.create(UNLEASH_SEED);
        float eased = 1 - (1 - progress) * (1 - progress);
        for (int i = 0; i < UNLEASH_STREAKS; i++) {
            double angle = rnd.nextFloat() * Math.PI * 2;
            float velocity = 0.6F + rnd.nextFloat() * 0.4F;
            Vec3 dir = u.scale(Math.cos(angle)).add(v.scale(Math.sin(angle)));
            // Streaks reach 72 × 0.6–1.0, between about 43 and 72. The inner end trails 6–12
            // behind and is clamped so it never crosses the center.
            double outer = 72F * eased * velocity;
            double inner = Math.max(0, outer - 6 - rnd.nextFloat() * 6);
            drawSoftLine(bb, mat, dir.scale(inner), dir.scale(outer),
                    0.45F + 0.5F * fade, 255, 220, 255, (int) (220 * fade));
        }
    }

    /**
     * Ripples: small luminous threads like the crack seams, shooting out of a pulsing
     * origin, so the Unleash reads in the same language as the cracks.
     */
    private static void drawRipples(BufferBuilder bb, Matrix4f mat, Vec3 u, Vec3 v, float now) {
        for (Ripple ripple : RIPPLES) {
            float age = now - ripple.spawnTime;
            if (age < 0) continue;
            float progress = age / RIPPLE_LIFE_TICKS;
            if (progress >= 1) continue;
            float shoot = Mth.clamp(age / 2F, 0, 1);            // shoots out from the origin
            float fade = Mth.clamp((1 - progress) / 0.35F, 0, 1);
            float alive = shoot * fade;
            Vec3 origin = u.scale(Math.cos(ripple.angle) * ripple.distance)
                    .add(v.scale(Math.sin(ripple.angle) * ripple.distance));
            RandomSource rnd = RandomSource.create(ripple.seed);
            float flicker = 0.7F + 0.3F * (float) Math.sin(now * 2.3F + (ripple.seed & 7));

            // Small hot origin the ripple's rays shoot out from.
            drawSoftDot(bb, mat, origin, ripple.size * 0.40F * alive, 255, 245, 255, (int) (220 * alive));

            // 3 or 4 rays, from the seed's lowest bit. seed & 7 offsets the flicker so ripples
            // don't pulse together.
            int rays = 3 + (int) (ripple.seed & 1);
            for (int s = 0; s < rays; s++) {
                double angle = rnd.nextFloat() * Math.PI * 2; // every ray out of the origin
                Vec3 dir = u.scale(Math.cos(angle)).add(v.scale(Math.sin(angle)));
                Vec3 perp = u.scale(-Math.sin(angle)).add(v.scale(Math.cos(angle)));
                float length = ripple.size * (0.7F + rnd.nextFloat() * 0.5F) * shoot;
                Vec3 mid = origin.add(dir.scale(length * 0.55F))
                        .add(perp.scale((rnd.nextFloat() - 0.5F) * ripple.size * 0.3F));
                Vec3 tip = origin.add(dir.scale(length));

                // Three-point ribbon: origin → kinked middle → tip.
                RIPPLE_PTS[0] = origin; RIPPLE_PTS[1] = mid; RIPPLE_PTS[2] = tip;
                RIPPLE_W[0] = 0.45F * alive; RIPPLE_W[1] = 0.375F * alive; RIPPLE_W[2] = 0.30F * alive;
                RIPPLE_A[0] = (int) (200 * alive * flicker);
                RIPPLE_A[1] = (int) (192 * alive * flicker);
                RIPPLE_A[2] = (int) (185 * alive * flicker);
                drawSoftLine(bb, mat, origin, tip, 1.0F * alive, 175, 65, 235, (int) (70 * alive * flicker)); // energy vein
                SoftRibbon.draw(bb, mat, RIPPLE_PTS, RIPPLE_W, RIPPLE_A, 3, 255, 240, 255, SoftRibbon.inPlane(u.cross(v)), RIPPLE_SIDE);
            }
        }
    }

    /**
     * Mini-rift: a crack that grows through the three crack stages on its own, with an
     * expanding ring at each stage, then fades out.
     */
    private static void drawMiniRift(BufferBuilder bb, Matrix4f mat, Vec3 u, Vec3 v, MiniRift mini, float now) {
        float age = now - mini.spawnTime;
        float progress = age / mini.lifeTicks;
        if (progress < 0 || progress >= 1) return;
        float fadeOut = Mth.clamp((1 - progress) / 0.3F, 0, 1);
        // The stage advances every 6 ticks: ages 0–6 give stage 1, 6–12 stage 2, and 12 onward
        // stage 3, which then holds for the rest of the 32- or 55-tick life. Example at age 8:
        // stage 2, stageAge 2, open 0.8, ring radius 12 × 1.6 × 2/6 = 6.4.
        int stage = Mth.clamp((int) (age / MINI_RIFT_STAGE_TICKS) + 1, 1, 3);
        int idx = stage - 1;
        float reach = CRACK_REACH[idx];
        int seams = CRACK_SEAMS[idx];
        float stageAge = age - (stage - 1) * MINI_RIFT_STAGE_TICKS;
        float open = Mth.clamp(stageAge / 2.5F, 0, 1);
        float alive = fadeOut * (0.6F + 0.4F * open);
        float ringRadius = reach * 1.6F * Mth.clamp(stageAge / MINI_RIFT_STAGE_TICKS, 0, 1);
        float ringFade = (1 - Mth.clamp(stageAge / MINI_RIFT_STAGE_TICKS, 0, 1)) * fadeOut;
        // Skips the ring at the start of each stage, while it is still smaller than 0.5.
        if (ringRadius > 0.5F) {
            drawSoftRing(bb, mat, u, v, ringRadius, 0.8F + ringRadius * 0.05F, 235, 190, 255,
                    (int) (170 * ringFade));
        }
        drawSoftDot(bb, mat, Vec3.ZERO, reach * 0.32F * alive, 255, 245, 255, (int) (235 * alive));
        // The seed is fixed per rift and each seam consumes the same number of draws whatever the
        // stage. When the stage rises, only new seams are appended, and the earlier ones keep
        // their random values, scaled by the new reach.
        RandomSource rnd = RandomSource.create(mini.seed);
        for (int s = 0; s < seams; s++) {
            double angle = rnd.nextFloat() * Math.PI * 2;
            Vec3 dir = u.scale(Math.cos(angle)).add(v.scale(Math.sin(angle)));
            Vec3 perp = u.scale(-Math.sin(angle)).add(v.scale(Math.cos(angle)));
            float length = reach * (0.65F + rnd.nextFloat() * 0.35F) * (0.5F + 0.5F * open);
            Vec3[] pts = new Vec3[4];
            pts[0] = Vec3.ZERO;
            for (int k = 1; k < 4; k++) {
                float t = length * k / 3F;
                double offset = (rnd.nextFloat() - 0.5F) * reach * 0.22F * (k < 3 ? 1 : 0.4);
                pts[k] = dir.scale(t).add(perp.scale(offset));
            }
            float flicker = 0.7F + 0.3F * (float) Math.sin(now * 1.9F + s * 2.3F + stage);
            SoftRibbon.SideAxis seamAxis = SoftRibbon.inPlane(u.cross(v));
            for (int k = 0; k < 4; k++) {
                float taper = 1 - k / 4.5F;
                SEAM_CORE_W[k] = 0.65F * taper * alive;
                SEAM_GHOST_W[k] = 1.5F * taper * alive;
                SEAM_CORE_A[k] = (int) (220 * alive * flicker);
                SEAM_GHOST_A[k] = (int) (80 * alive * flicker);
            }
            SoftRibbon.draw(bb, mat, pts, SEAM_GHOST_W, SEAM_GHOST_A, 4, 170, 60, 235, seamAxis, SEAM_SIDE);
            SoftRibbon.draw(bb, mat, pts, SEAM_CORE_W, SEAM_CORE_A, 4, 255, 240, 255, seamAxis, SEAM_SIDE);
            if ((s & 1) == 0) {
                Vec3 forkDir = dir.add(perp.scale(rnd.nextBoolean() ? 0.8 : -0.8)).normalize();
                Vec3 tip = pts[2].add(forkDir.scale(length * 0.35F));
                drawSoftLine(bb, mat, pts[2], tip, 0.4F * alive, 230, 180, 255, (int) (150 * alive * flicker));
            }
        }
    }

    /** Drops finished effects and clears the vortex once everything tied to it has ended. */
    private static void expire(float now) {
        // Cracks use an explicit loop because their life depends on UNLEASH_AT.
        Iterator<Crack> cracks = CRACKS.iterator();
        while (cracks.hasNext()) {
            Crack crack = cracks.next();
            float life = CRACK_LIFE_TICKS[crack.stage - 1];
            // Same cap as in drawCracks. If the two differ, a crack is either dropped while still
            // drawn, or kept after it stops drawing and so holds back the vortex clear below.
            if (UNLEASH_AT >= 0) life = Math.min(life, UNLEASH_AT - crack.spawnTime + 15);
            if (now - crack.spawnTime >= life) cracks.remove();
        }
        SHOCKWAVES.removeIf(wave -> now - wave.spawnTime >= wave.lifeTicks);
        RIPPLES.removeIf(ripple -> now - ripple.spawnTime >= RIPPLE_LIFE_TICKS);
        MINI_RIFTS.removeIf(mini -> now - mini.spawnTime >= mini.lifeTicks);
        // The vortex is released only once the burst's 24-tick window has passed and no crack,
        // shockwave or ripple is left. Mini-rifts draw from their own origin and don't hold it.
        if (UNLEASH_AT >= 0 && now - UNLEASH_AT > UNLEASH_STREAK_LIFE + 6 && CRACKS.isEmpty() && SHOCKWAVES.isEmpty()
                && RIPPLES.isEmpty()) {
            UNLEASH_AT = -1;
            VORTEX_POS = null;
            VORTEX_COLLAPSED_AT = 0;
        } else if (UNLEASH_AT < 0 && VORTEX_COLLAPSED_AT > 0 && !TRANSITION_ACTIVE
                && now - VORTEX_COLLAPSED_AT > VORTEX_COLLAPSE_TICKS
                && CRACKS.isEmpty() && SHOCKWAVES.isEmpty() && RIPPLES.isEmpty()) {
            // Collapse without an Unleash (stage 19, or stage 6 with no stage 7): clear once the
            // 10-tick shrink is over and nothing else remains.
            VORTEX_POS = null;
            VORTEX_COLLAPSED_AT = 0;
        }
    }

    /** The basis vector {@code u} rotated by {@code angle} within the u/v plane. */
    private static Vec3 rotate(Vec3 u, Vec3 v, float angle) {
        return u.scale(Math.cos(angle)).add(v.scale(Math.sin(angle)));
    }

    /** The basis vector {@code v} rotated by {@code angle} within the u/v plane. */
    private static Vec3 rotateV(Vec3 u, Vec3 v, float angle) {
        return u.scale(-Math.sin(angle)).add(v.scale(Math.cos(angle)));
    }

    // Ripple ribbon scratch pad: three points (origin → mid → tip) reused per ray.
    private static final Vec3[] RIPPLE_PTS = new Vec3[3];
    private static final float[] RIPPLE_W = new float[3];
    private static final int[] RIPPLE_A = new int[3];
    private static final Vec3[] RIPPLE_SIDE = new Vec3[3];

    // Spiral-arm scratch buffers, reused every frame.
    private static final Vec3[] ARM_PTS = new Vec3[ARM_POINTS + 1];
    private static final float[] ARM_W = new float[ARM_POINTS + 1];
    private static final int[] ARM_A = new int[ARM_POINTS + 1];
    private static final int[] ARM_RGB = new int[ARM_POINTS + 1];

    private static final Vec3[] ARM_SIDE = new Vec3[ARM_POINTS + 1];

    // Crack seams: core + ghost per ray, always 4 nodes (base + 3 zigzag).
    private static final float[] SEAM_WIDTH = new float[4];
    /**
     * Shared by drawCracks and drawMiniRift; each seam overwrites all four entries before drawing.
     */
    private static final float[] SEAM_CORE_W = new float[4];
    private static final float[] SEAM_GHOST_W = new float[4];
    private static final int[] SEAM_CORE_A = new int[4];
    private static final int[] SEAM_GHOST_A = new int[4];
    private static final Vec3[] SEAM_SIDE = new Vec3[4];

    // Effect plane axes used by dots and lines; set at the start of each render.
    private static Vec3 DOT_AXIS_A = new Vec3(1, 0, 0);
    private static Vec3 DOT_AXIS_B = new Vec3(0, 1, 0);

    /** Emits one textured, colored vertex. */
    private static void vertexTex(BufferBuilder bb, Matrix4f mat, Vec3 p, float u, float v,
                                  int r, int g, int b, int a) {
        // Alpha is clamped because callers' products can leave 0..255, for instance worldBurst
        // with a strength above 1 or a strength that has gone negative.
        bb.addVertex(mat, (float) p.x, (float) p.y, (float) p.z).setUv(u, v)
                .setColor(r, g, b, Mth.clamp(a, 0, 255));
    }

    /** Soft dot centered in local coords: a square sprite lying in the effect plane. */
    private static void drawSoftDot(BufferBuilder bb, Matrix4f mat, Vec3 center, float size, int r, int g, int b, int a) {
        // Alpha below 3 counts as invisible and emits no quad.
        if (a < 3 || size <= 0) return;
        Vec3 u = DOT_AXIS_A.scale(size);
        Vec3 v = DOT_AXIS_B.scale(size);
        vertexTex(bb, mat, center.subtract(u).subtract(v), 0f, 0f, r, g, b, a);
        vertexTex(bb, mat, center.add(u).subtract(v), 1f, 0f, r, g, b, a);
        vertexTex(bb, mat, center.add(u).add(v), 1f, 1f, r, g, b, a);
        vertexTex(bb, mat, center.subtract(u).add(v), 0f, 1f, r, g, b, a);
    }

    /** Soft segment between two points, widened within the effect plane. */
    private static void drawSoftLine(BufferBuilder bb, Matrix4f mat, Vec3 from, Vec3 to, float halfWidth,
                                     int r, int g, int b, int a) {
        if (a < 3) return;
        Vec3 along = to.subtract(from);
        Vec3 normal = DOT_AXIS_A.cross(DOT_AXIS_B);
        Vec3 side = along.cross(normal);
        // A zero-length segment, or one along the plane normal, has no side direction, so it is
        // skipped rather than normalizing a zero vector.
        if (side.lengthSqr() < 1e-8) return;
        side = side.normalize().scale(halfWidth);
        // U stays at 0.5 and V spans 0 to 1 across the width, so only one column of the glow
        // texture is sampled.
        vertexTex(bb, mat, from.subtract(side), 0.5f, 0f, r, g, b, a);
        vertexTex(bb, mat, from.add(side), 0.5f, 1f, r, g, b, a);
        vertexTex(bb, mat, to.add(side), 0.5f, 1f, r, g, b, a);
        vertexTex(bb, mat, to.subtract(side), 0.5f, 0f, r, g, b, a);
    }

    /** Textured ring whose texture scrolls along its circumference by {@code uOffset}. */
    private static void drawRingTex(BufferBuilder bb, Matrix4f mat, Vec3 u, Vec3 v,
                                    float radius, float halfWidth, float uOffset, float uRepeat,
                                    int r, int g, int b, int a) {
        if (a < 3 || radius <= 0.01F) return;
        int segs = 40;
        for (int i = 0; i < segs; i++) {
            double a0 = i * (Math.PI * 2 / segs);
            double a1 = (i + 1) * (Math.PI * 2 / segs);
            // uRepeat copies of the texture wrap around the ring, and uOffset scrolls them along
            // it.
            float u0 = uOffset + uRepeat * i / segs;
            float u1 = uOffset + uRepeat * (i + 1) / segs;
            Vec3 n0 = u.scale(Math.cos(a0)).add(v.scale(Math.sin(a0)));
            Vec3 n1 = u.scale(Math.cos(a1)).add(v.scale(Math.sin(a1)));
            // The inner edge is clamped to 0 so a band wider than its radius fills the center
            // instead of folding through it.
            vertexTex(bb, mat, n0.scale(Math.max(0, radius - halfWidth)), u0, 0f, r, g, b, a);
            vertexTex(bb, mat, n0.scale(radius + halfWidth), u0, 1f, r, g, b, a);
            vertexTex(bb, mat, n1.scale(radius + halfWidth), u1, 1f, r, g, b, a);
            vertexTex(bb, mat, n1.scale(Math.max(0, radius - halfWidth)), u1, 0f, r, g, b, a);
        }
    }

    /** Ring of radius {@code radius} in the given plane, soft thick band. */
    private static void drawSoftRing(BufferBuilder bb, Matrix4f mat, Vec3 u, Vec3 v,
                                     float radius, float halfWidth, int r, int g, int b, int a) {
        if (a < 3 || radius <= 0.01F) return;
        int segs = 40;
        for (int i = 0; i < segs; i++) {
            double a0 = i * (Math.PI * 2 / segs);
            double a1 = (i + 1) * (Math.PI * 2 / segs);
            Vec3 n0 = u.scale(Math.cos(a0)).add(v.scale(Math.sin(a0)));
            Vec3 n1 = u.scale(Math.cos(a1)).add(v.scale(Math.sin(a1)));
            vertexTex(bb, mat, n0.scale(radius - halfWidth), 0.5f, 0f, r, g, b, a);
            vertexTex(bb, mat, n0.scale(radius + halfWidth), 0.5f, 1f, r, g, b, a);
            vertexTex(bb, mat, n1.scale(radius + halfWidth), 0.5f, 1f, r, g, b, a);
            vertexTex(bb, mat, n1.scale(radius - halfWidth), 0.5f, 0f, r, g, b, a);
        }
    }
}
