package it.altedor.dog.client.overlay;

import it.altedor.dog.DogConfig;
import it.altedor.dog.client.sound.DogMusicAnalysis;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.boss.DevourerPhase;

import java.util.Arrays;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

/**
 * The Devourer's cosmic-void boss health bar. It replaces the vanilla boss bar row with a
 * directly drawn bar: a rift intro, a music-reactive halo, a spectrum analyzer and a cracked
 * skin in phase two, and a death-budget skull badge next to the name.
 *
 * <p>The incoming {@code BossEvent} is only used for the row position and the HP fraction; the
 * vanilla row is cancelled. Health and phase colour changes are eased rather than snapped.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class CosmicBossBar implements LayeredDraw.Layer {

    public static final CosmicBossBar INSTANCE = new CosmicBossBar();

    private CosmicBossBar() {
    }

    /** Just the display name. */
    private static String bossName() {
        return Component.translatable("entity.dog.devourer_head").getString();
    }

    // ---- geometry & palette ----

    private static final int BAR_W = 186;
    private static final int BAR_H = 12;

    // palette
    private static final int PASSIVE = 0x3FC2FF;
    private static final int AGGRESSIVE = 0xF23FD4;
    private static final int LASER = 0x7A22E0;
    private static final int VOID = 0x0A0410;
    private static final int MAGENTA = 0xEB28C8;
    private static final int VIOLET = 0x7832C8;
    private static final int CYAN = 0x5ADCFF;
    private static final int WHITE = 0xFFFFFF;
    private static final int VOID_BG = 0x0A0410;     // well background
    private static final int CHIP = 0xF3D8FF;

    // halo — a faint, slow field radiating from the edges; barely present at rest

    private static final float HALO_BREATH_PERIOD_SECONDS = 1.6F;

    private static final int HALO_RINGS = 3;          // how many rings travel outward at once
    private static final float HALO_RING_PERIOD_SECONDS = 1.1F;      // ring spacing ≈ speed × period

    // music-reactive punch (bass drives the halo ring reach/strength)
    private static final float HALO_REACH_BASE = 5.0F;   // ring radius at rest
    private static final float HALO_REACH_BEAT = 16.0F;  // extra radius on a hard hit
    private static final float HALO_ALPHA_BASE = 70.0F;  // peak ring alpha at rest
    private static final float HALO_ALPHA_BEAT = 150.0F; // extra peak alpha on a hard hit

    // rift timeline: opens 0→RIFT_OPEN, held till RIFT_HOLD_END, faded out by RIFT_FADE_END

    private static final float RIFT_OPEN = 0.30F;
    private static final float RIFT_HOLD_END = 0.85F;

    private static final float RIFT_FADE_END = 1.50F;

    // The bar drops in from above (with a slight overshoot) while fading in.

    private static final float DESC_START = 0.50F;
    private static final float DESC_END = 1.40F;

    private static final float INTRO_END = 1.55F;

    // state
    private static volatile long lastEventMs = 0L;
    /**
     * These are written by the boss-event handler. The remaining state is touched only from the
     * draw path.
     */
    private static volatile int slotY = BAR_H;
    private static volatile float eventProgress = 1.0F;
    private static float displayed = -1.0F;
    private static float ghost = -1.0F;
    private static long lastDrawMs = 0L;
    private static long introStartMs = 0L;
    /**
     * −1 means no tint yet, so the first colour is adopted without a blend.
     */
    private static int prevTint = -1;
    private static int curTint = -1;

    private static float alphaMul = 1.0F; // intro fade multiplier for bar colours and text

    // phase-2 "dying star" palette — the plate is cracked and burning

    private static final int P2_BRIGHT = 0xFF35B8;  // crack light / lit cap colour
    private static final int P2_BODY = 0x8A1FC9;  // wound fill
    private static final int P2_BASE = 0x12020A;  // crust: the dark recess behind the fill
    private static final int P2_FRAME = 0x1A0510;  // crust frame
    private static final int P2_CHIP = 0xFFD9F0;  // draining ghost chip
    private static final int P2_GOUGE = 0xFF9BDF;  // notch colour
    private static final int P2_SEAM = 0xFFF5FF;  // damage seam: white-hot
    private static final int P2_CRACK_RIM = 0x4A1533;
    private static final int P2_LASER_BODY = 0x4A1178; // laser phase: contained energy
    private static final int ENRAGE_RED = 0xFF2A2A;
    private static final int DEAD_GRAY = 0x3A3244;

    // phase-2 and hit-feedback state

    private static boolean p2Seen = false;
    private static long p2StartMs = 0L;
    private static float lastActual = -1.0F;
    /**
     * Starting far in the past makes every timed effect begin expired.
     */
    private static long recoilStartMs = -10_000L;
    private static long bigHitMs = -10_000L;
    private static long frameFlashMs = -10_000L;
    private static int lastPlayerHurtTime = 0;
    private static long glintStartMs = -10_000L;
    private static long nextGlintMs = 0L;
    private static long stressStartMs = -10_000L;
    private static long nextStressMs = 0L;
    /**
     * Index 0 is never used; notches run from 1 to 9.
     */
    private static final boolean[] notchCrossed = new boolean[10];
    private static final long[] notchFlareMs = new long[10];

    @SubscribeEvent
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        // the incoming event stays the source of POSITION + HEALTH only; we take over all visuals
        Component name = event.getBossEvent().getName();
        // The match is a substring of the translated name, so any boss row whose name contains it
        // is taken over.
        if (name == null || !name.getString().contains(bossName())) {
            return;
        }
        event.setCanceled(true); // hides vanilla's own draw of this row
        slotY = event.getY();
        eventProgress = event.getBossEvent().getProgress();
        lastEventMs = Util.getMillis();
    }

    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        int w = g.guiWidth();

        long now = Util.getMillis();
        // The boss event is re-sent every frame while the bar is up. A 200 ms silence means the
        // bar is gone.
        if (now - lastEventMs > 200) { // hide once the boss event stops arriving
            return;
        }
        // Fail open: an exception in the presentation layer must never bubble up and break the GUI.
        // Any logic error here should degrade to a missing overlay frame.
        try {
            // Any throwable from drawing is swallowed, so a bad frame only drops the overlay for
            // that frame.
            draw(g, Minecraft.getInstance().font, w, now);
        } catch (Throwable ignored) {
            // intentionally swallowed — presentation only
        }
    }

    // ==================== drawing pipeline ====================

    private void draw(GuiGraphics g, Font font, int w, long now) {
        int cx = w / 2;

        var mc = Minecraft.getInstance();
        DevourerHeadEntity head = findHead(mc);
        // the bar is hidden while the head is dying
        if (head != null && head.getPhase() == DevourerPhase.DYING) {
            return;
        }
        // If the head entity isn't found, the event's progress is used for the health fraction.
        float actual = Mth.clamp(head != null ? head.getHealth() / head.getMaxHealth() : eventProgress, 0f, 1f);
        int phaseTint = head != null ? tintFor(head.getPhase()) : AGGRESSIVE;
        boolean enraged = head != null && head.isEnraged();
        boolean phase2 = head != null && head.isPhaseTwo();
        // A transition before phase two shows the dead flatline instead of the normal bar.
        boolean transitioning = head != null && head.getPhase() == DevourerPhase.TRANSITION;
        // The first frame gets dt 0. Any gap over 100 ms counts as 100 ms, so a stall cannot make
        // the eased values jump in one step.
        float dt = lastDrawMs == 0 ? 0f : Mth.clamp((now - lastDrawMs) / 1000f, 0f, 0.1f);

        // spawn detection: a long-enough frame gap means a fresh spawn → replay intro ceremony
        boolean freshSpawn = lastDrawMs == 0 || now - lastDrawMs > 500;
        lastDrawMs = now;
        if (freshSpawn) {
            introStartMs = now;
            displayed = 0f;
            ghost = 0f;
            prevTint = phaseTint;
            curTint = phaseTint;
            lastActual = actual;
            p2Seen = phase2;
            // Backdating by 60 s puts tt far past the last intro act (1.90 s). A spawn already in
            // phase two therefore goes straight to the steady plate.
            p2StartMs = phase2 ? now - 60_000 : 0; // fresh spawn already in phase 2 → skip the intro acts
            Arrays.fill(notchCrossed, false); // re-crossing on this spawn must flare too
            Arrays.fill(notchFlareMs, -10_000L);
            nextGlintMs = now + 3000;
            nextStressMs = now + 10_000;  // first stress microcrack after ~10 s
        }
        if (phase2 && !p2Seen) {
            p2Seen = true;
            p2StartMs = now;
        }

        // phase tint: the fill blends from the previous segment's tint to the current one
        if (curTint == -1) {
            prevTint = phaseTint;
            curTint = phaseTint;
        } else if (phaseTint != curTint) {
            prevTint = curTint;
            curTint = phaseTint;
        }
        // any real hit → recoil kick; big chunk → sparks tear free
        if (lastActual >= 0 && actual < lastActual - 0.0005f) {
            float lost = lastActual - actual;
            if (lost >= 0.010f) {
                recoilStartMs = now; // ≥1% hit
            }
            if (lost >= 0.040f) {
                bigHitMs = now;      // chunk hit
            }
        }
        lastActual = actual;
        // local player struck: the frame flashes and the next glint fires immediately
        LocalPlayer player = mc.player;
        int hurt = player != null ? player.hurtTime : 0;
        // This reacts only on a rising hurtTime that reaches 9 or more. A value that is held or
        // decaying does not re-trigger the flash.
        if (hurt > lastPlayerHurtTime && hurt >= 9) {
            frameFlashMs = now;
            nextGlintMs = now;
        }
        lastPlayerHurtTime = hurt;
        // time-based ease (feels identical at any fps): fill is snappy, ghost drops slow,
        // or faster in phase 2
        displayed += (actual - displayed) * (1f - (float) Math.exp(-dt * 7f));
        // The ghost only ever falls toward the fill. On a heal it snaps up to the fill instead of
        // easing.
        if (displayed < ghost) {
            ghost += (displayed - ghost) * (1f - (float) Math.exp(-dt * (phase2 ? 6f : 3f)));
        } else {
            ghost = displayed;
        }

        if (transitioning && !phase2) {
            drawFlatline(g, font, cx, now);
            return;
        }
        if (phase2) {
            drawPhase2(g, font, cx, now, head, enraged);
            return;
        }

        float t = now / 1000f;
        float introT = (now - introStartMs) / 1000f;

        // alphaMul is shared static state read by argb() and textAlpha(). It must be reset every
        // frame before any colour is built, or a stale intro fade leaks into later frames. The
        // flatline and phase-2 paths reset it too.
        alphaMul = 1f;

        // rift ceremony: open fast, hold, then fade out as the bar drops in.
        float grow;
        float riftAlpha;
        if (introT < RIFT_OPEN) {              // open from nothing (ease-out)
            grow = easeOut(introT / RIFT_OPEN);
            riftAlpha = 1f;
        } else if (introT < RIFT_FADE_END) {   // hold, then fade
            grow = 1f;
            // The rift alpha falls linearly from 1 at 0.85 s to 0 at 1.50 s. For example, introT
            // 1.175 gives 0.5.
            riftAlpha = introT < RIFT_HOLD_END ? 1f : 1f - (introT - RIFT_HOLD_END) / (RIFT_FADE_END - RIFT_HOLD_END);
        } else {
            grow = 1f;
            riftAlpha = 0f;
        }
        float yShift = 0f;

        if (introT < INTRO_END) {
            // The drop runs from introT 0.50 to 1.40 s. easeOutBack passes 1 before settling, so
            // yShift briefly goes positive and the bar dips a few px below its rest row. Text and
            // bar alpha reach full at introT 0.85 s.
            float d = easeOutBack(Mth.clamp((introT - DESC_START) / (DESC_END - DESC_START), 0f, 1f));
            yShift = Mth.lerp(d, -32f, 0f);
            alphaMul = Mth.clamp((introT - DESC_START) / 0.35f, 0f, 1f);
        }

        int nameY = slotY;
        // The bar sits one text row below the name slot. barTop is slotY + 11 and barBot is barTop
        // + 12.
        int barTop = slotY + BAR_H - 1;
        int left = cx - BAR_W / 2;
        int right = left + BAR_W;
        int barBot = barTop + BAR_H;

        // rift sits on the bar's center-line
        if (riftAlpha > 0.01f) {
            // The rift is drawn before the pose push, so it stays on the final row while the bar
            // itself drops in.
            drawRift(g, cx, (barTop + barBot) / 2, grow, riftAlpha, t);
        }

        // short white flash at the rip instant
        if (introT < 0.16f) {
            int fa = (int) (150 * (1f - introT / 0.16f));
            g.fill(left - 30, barTop - 8, right + 30, barBot + 8, argbRaw(fa, WHITE));
        }

        g.pose().pushPose();
        g.pose().translate(0, yShift, 0);

        // music halo — rings expanding from the bar — under everything else
        drawHalo(g, left, barTop, right, barBot, t, curTint);

        // outer rim: phase tint, pulsing red while enraged
        g.fill(left - 1, barTop - 1, right + 1, barBot + 1,
                argb(0xE6, enraged ? pulseRed(t) : curTint));

        // dark well
        g.fill(left, barTop, right, barBot, argb(0xEB, VOID_BG));

        // ghost chip trailing behind the eased fill
        int ghostW = (int) (BAR_W * ghost);
        int fillW = (int) (BAR_W * displayed);
        if (ghostW > 0) {
            g.fill(left, barTop, left + ghostW, barBot, argb(0xC8, CHIP));
        }

        // vertical gradient fill, blending from the old tint to the new one across the width
        drawGradientFill(g, left, barTop, barBot, fillW);

        if (fillW > 0) {
            drawShine(g, left, barTop, fillW, BAR_H, t); // one slow specular pass
        }

        // tenth notches
        for (int k = 1; k < 10; k++) {
            // Notches sit at integer tenths, e.g. 18 px in for k = 1.
            int nx = left + BAR_W * k / 10;
            g.fill(nx, barTop, nx + 1, barBot, argb(0x46, VOID_BG));
        }

        // enrage: pulsing rim only
        if (enraged) {
            int rc = pulseRed(t);
            g.fill(left - 1, barTop - 1, right + 1, barTop, argb(0xC8, rc));
            g.fill(left - 1, barBot, right + 1, barBot + 1, argb(0xC8, rc));
        }

        // boss name above the bar, plus the death-budget badge
        int nameCol = textAlpha() | (lighten(curTint, 0.6f) & 0xFFFFFF);
        // Text with an alpha byte under 4 would be drawn fully opaque by the vanilla font
        // renderer. Skipping it keeps the faded-out intro text invisible.
        if ((nameCol >>> 24) > 4) {
            g.drawCenteredString(font, Component.literal(bossName()), cx, nameY, nameCol);
            if (head != null && head.getDeathBudget() >= 0) {
                drawDeathBadge(g, font, left, nameY, head.getDeathBudget(), false);
            }
        }

        // health numbers, or a percentage when the head entity isn't loaded
        String bossText = head != null
                ? String.format("%,d / %,d", Mth.ceil(head.getHealth()), (int) head.getMaxHealth())
                : (int) (actual * 100) + "%";
        int hpCol = textAlpha() | 0xFFFFFF;
        if ((hpCol >>> 24) > 4) {
            g.drawCenteredString(font, bossText, cx, barTop + 2, hpCol);
        }

        g.pose().popPose();
    }

    private void drawFlatline(GuiGraphics g, Font font, int cx, long now) {
        int barTop = slotY + BAR_H - 1;
        int left = cx - BAR_W / 2;
        int right = left + BAR_W;
        int barBot = barTop + BAR_H;
        alphaMul = 1f;

        g.fill(left - 1, barTop - 1, right + 1, barBot + 1, argbRaw(0xA0, darken(DEAD_GRAY, 0.5f)));
        g.fill(left, barTop, right, barBot, argbRaw(0xDC, VOID_BG));
        int fillW = (int) (BAR_W * displayed);
        if (fillW > 0) {
            g.fill(left, barTop, left + fillW, barBot, argbRaw(0xE6, DEAD_GRAY));
        }
        // dimmed name and percentage while the boss transitions
        g.drawCenteredString(font, Component.literal(bossName()), cx, slotY, 0x663A3244);
        String flat = String.format("%,d", Mth.ceil(displayed * 100));
        g.drawCenteredString(font, flat + "%", cx, barTop + 2, 0x66FFFFFF);
    }

    /**
     * Phase 2 — the dying star: the dead gray bar cracks in three strikes, shatters into falling
     * shards, then slams back in as a cracked, burning plate; the health numerals reveal and the
     * damage seam ignites. Afterwards: hit recoil, frame flash, glints, stress microcracks,
     * notch flares and hit sparks.
     */
    private void drawPhase2(GuiGraphics g, Font font, int cx, long now, DevourerHeadEntity head, boolean enraged) {
        float tt = (now - p2StartMs) / 1000f;
        float t = now / 1000f;
        int nameY = slotY;
        int barTop = slotY + BAR_H - 1;
        int left = cx - BAR_W / 2;
        int right = left + BAR_W;
        int barBot = barTop + BAR_H;
        alphaMul = 1f;

        // ---- act 1: the dead bar cracks in three strikes ----
        if (tt < T_FRACTURE_END) {
            // each strike lands at 0.00, 0.10, 0.22 s and jolts the bar down briefly
            float[] hits = {0.00f, 0.10f, 0.22f};
            int jolt = 0;
            for (int i = 0; i < 3; i++) {
                if (tt >= hits[i] && tt < hits[i] + 0.06f) {
                    jolt = 3;
                }
            }
            g.pose().pushPose();
            g.pose().translate(0, jolt, 0);

            g.fill(left - 1, barTop - 1, right + 1, barBot + 1, argbRaw(0xA0, darken(DEAD_GRAY, 0.5f)));
            g.fill(left, barTop, right, barBot, argbRaw(0xDC, VOID_BG));
            int fillW = (int) (BAR_W * displayed);
            if (fillW > 0) {
                g.fill(left, barTop, left + fillW, barBot, argbRaw(0xE6, DEAD_GRAY));
            }

            // one crack per landed strike
            for (int i = 0; i < 3; i++) {
                if (tt >= hits[i]) {
                    drawFractureCrack(g, left, barTop, barBot, i, 0xFF);
                }
            }

            g.pose().popPose();
            return;
        }

        // ---- act 1.5: the bar shatters into shards that drift outward and fall ----
        if (tt < T_SHATTER_END) {
            // e runs 0→1 over the 0.40 s shatter act. The alpha hits 0 at e ≈ 0.45, so the shards
            // are gone about 0.53 s into phase two.
            float e = (tt - T_FRACTURE_END) / 0.40f;
            int alpha = (int) (230 * Math.max(0f, 1f - e * 2.2f));
            if (alpha > 4) {
                int shards = 8;
                for (int s = 0; s < shards; s++) {
                    int sx0 = left + BAR_W * s / shards;
                    int sx1 = left + BAR_W * (s + 1) / shards - 1;
                    // Drift is proportional to each shard's distance from the centre. The leftmost
                    // shard's centre sits 82 px left of cx and moves about 29 px further out by e
                    // = 1.
                    float drift = (sx0 + (sx1 - sx0) / 2f - cx) * 0.35f * e;
                    // The fall is quadratic in e, ending 20–45 px down depending on the shard.
                    float drop = (20f + hash(s, 41) * 25f) * e * e;
                    g.fill((int) (sx0 + drift), (int) (barTop + drop), (int) (sx1 + drift), (int) (barBot + drop),
                            argbRaw(alpha, s % 3 == 0 ? darken(DEAD_GRAY, 0.3f) : DEAD_GRAY));
                }
            }
            return;
        }

        // ---- act 2: slam in, the number reveal, then ignition ----
        // the plate drops from 30 px above and lands after 0.12 s
        float slamY = tt < T_SLAM_END ? Mth.lerp(Math.min((tt - T_SHATTER_END) / 0.12f, 1f), -30f, 0f) : 0f;
        // impact squash at touchdown, easing back to full height
        float squash = 1f;
        if (tt >= 0.85f && tt < 1.07f) {
            // The squash starts at 0.85 s, just before touchdown. It goes from 92% height back to
            // 100% by 1.07 s.
            float sq = Mth.clamp((tt - 0.85f) / 0.22f, 0f, 1f);
            squash = 1f - 0.08f * (1f - sq);
        }
        // crack flare at the slam, fading over half a second
        float slamFlare = tt < 1.25f ? Mth.clamp(1f - (tt - T_SHATTER_END) / 0.50f, 0f, 1f) : 0f;
        // The numerals reveal over 1.15–1.60 s, then the seam ignites over 1.60–1.90 s. These
        // bounds match the 1.90 s "starting" threshold below.
        float numeralReveal = Mth.clamp((tt - T_DIGITS_START) / (T_DIGITS_END - T_DIGITS_START), 0f, 1f);
        float ignition = Mth.clamp((tt - T_DIGITS_END) / (T_IGNITE_END - T_DIGITS_END), 0f, 1f);
        boolean starting = tt >= T_IGNITE_END;                        // intro done → steady run

        // head is non-null here, because phase2 is only true when a head was found.
        DevourerPhase ph = head.getPhase();
        boolean laserPhase = ph == DevourerPhase.LASER;
        boolean rest = ph == DevourerPhase.PASSIVE || ph == DevourerPhase.IDLE;
        int bright = P2_BRIGHT;
        int body = P2_BODY;
        int frame = P2_FRAME;
        int seamCol = P2_SEAM;
        int seamGlow = P2_BRIGHT;
        if (rest) {              // calm phases cool toward cyan
            bright = lerpColor(bright, CYAN, 0.35f);
            body = lerpColor(body, CYAN, 0.35f);
        } else if (laserPhase) {       // laser phase: contained blue brilliance
            body = P2_LASER_BODY;
            bright = lerpColor(bright, CYAN, 0.5f);
            seamCol = 0xE8FBFF;
            seamGlow = CYAN;
        }
        if (enraged) {         // enraged: pulled toward red
            bright = lerpColor(bright, ENRAGE_RED, 0.6f);
            body = lerpColor(body, ENRAGE_RED, 0.45f);
        }
        boolean critical = displayed < 0.30f;

        // stress microcrack: one infrequent 1 px blink while the plate is steady
        if (starting && now >= nextStressMs) {
            stressStartMs = now;
            // The next microcrack comes 8–14 s later. The delay is seeded by the current second.
            nextStressMs = now + 8000 + (long) (hash((int) (now / 1000), 51) * 6000);
        }
        int stressY = now - stressStartMs < 100 ? 1 : 0; // 1 px, 100 ms

        // hit recoil: 2.0 px back with micro-overshoot then settle
        float recoilX = 0f;
        long recoilAge = now - recoilStartMs;
        // The recoil moves linearly out to −2 px over 80 ms. Over the next 150 ms it returns with
        // a sine bump and reaches exactly 0 at 230 ms. At 155 ms it is −1 + 0.7 = −0.3 px.
        if (recoilAge < 80) {
            recoilX = -2.0f * recoilAge / 80f;                      // back
        } else if (recoilAge < 230) {
            float rt = (recoilAge - 80) / 150f;            // under-damped return
            recoilX = -2.0f * (1f - rt) + 0.7f * Mth.sin(rt * (float) Math.PI);
        }
        boolean seamSpike = recoilAge < 120; // seam glow widens on hit

        g.pose().pushPose();
        g.pose().translate(recoilX, slamY + stressY, 0);
        if (squash != 1f) {
            float centerY = barTop + BAR_H * 0.5f;
            // Translating by centreY·(1 − squash) before scaling keeps the bar's centre line
            // fixed. Only the top and bottom edges move in.
            g.pose().translate(0, centerY * (1f - squash), 0);
            g.pose().scale(1f, squash, 1f);
        }

        // music analyzer around the bar, under everything else
        drawAnalyzer(g, left, barTop, right, barBot, enraged);

        // ---- the crust frame ----
        g.fill(left - 3, barTop - 3, right + 3, barBot + 3, argbRaw(0xFF, frame));

        // inner frame with an occasional flicker dip; a player hit flashes it at full alpha
        int innerA = 0xC8;
        // The hash is keyed by 50 ms windows, so about 4% of windows dim the inner frame.
        if (hash((int) (now / 50), 31) < 0.04f) {
            innerA = 0x3C;          // 4% occasional dip
        }
        int innerCol = bright;
        if (now - frameFlashMs < 100) { // player hit → hot full-alpha frame flash
            innerA = 0xFF;
            innerCol = enraged ? ENRAGE_RED : P2_BRIGHT;
        }
        drawRectOutline(g, left - 2, barTop - 2, right + 2, barBot + 2, argbRaw(innerA, innerCol));

        // thin dark crust under the fill, shaded at the top
        g.fill(left, barTop, right, barBot, argbRaw(0xD9, P2_BASE));
        g.fillGradient(left, barTop, right, barTop + 3, argbRaw(0x96, 0), 0);

        // draining ghost chip
        int ghostW = (int) (BAR_W * ghost);
        int fillW = (int) (BAR_W * displayed);
        // The chip is only drawn to the right of the fill. It appears only while the ghost trails
        // above the current value.
        if (ghostW > fillW) {
            g.fill(left + fillW, barTop, left + ghostW, barBot, argbRaw(0xA6, P2_CHIP));
        }

        // lit fill: bright cap, body gradient, dark base, faint drifting bands
        if (fillW > 0) {
            // With BAR_H 12, the cap is 2 px and the dark base is 3 px, which leaves a 7 px body
            // gradient.
            int topBand = Math.max(2, BAR_H / 6);
            int botBand = Math.max(3, BAR_H / 4);
            int topEnd = barTop + topBand;
            int botStart = barBot - botBand;

            g.fill(left, barTop, left + fillW, topEnd, argbRaw(0xFF, bright));                // lit cap
            g.fillGradient(left, topEnd, left + fillW, botStart,
                    argbRaw(0xFF, body), argbRaw(0xFF, darken(body, 0.25f))); // body
            g.fill(left, botStart, left + fillW, barBot, argbRaw(0xFF, P2_BASE));           // dark base

            for (int i = 0; i < 3; i++) {                                   // bands creep leftward
                // floorMod keeps each band's start inside the fill as t grows. The bands creep
                // left at 10 px/s with a 61 px stagger.
                int bx = left + Math.floorMod((int) (i * 61 - t * 10), Math.max(1, fillW));
                int ex = Math.min(bx + 24, left + fillW);
                g.fill(bx, barTop, ex, barBot, argbRaw(0x14, bright));
            }
        }

        // ---- cracks breathe: slow sine per crack, flare on slam ----
        drawP2Cracks(g, left, barTop, right, barBot, t, slamFlare, laserPhase, enraged, now);

        // ---- glint sweeping across the fill ----
        if (starting && now >= nextGlintMs) {
            glintStartMs = now;
            // Glints come 2.5–4.5 s apart. A player hit pulls the next one forward to now.
            nextGlintMs = now + 2500 + (long) (hash((int) (now / 100), 61) * 2000);
        }
        long glintAge = now - glintStartMs;
        if (glintAge < 350 && fillW > 0) {
            // The glint crosses the current fill width in 350 ms, with a 19 px wide linear
            // falloff.
            int gx = left + (int) (fillW * (glintAge / 350f));
            for (int dx = -9; dx <= 9; dx++) {
                int x = gx + dx;
                if (x >= left && x < left + fillW) {
                    int a = (int) (0xAA * (1f - Math.abs(dx) / 9f));
                    g.fill(x, barTop, x + 1, barBot, argbRaw(a, P2_SEAM));
                }
            }
        }

        // ---- tilted notches; each flares once when the fill drops past it ----
        for (int k = 1; k < 10; k++) {
            int gx = left + BAR_W * k / 10;
            int tilt = (k & 1) == 0 ? 2 : -2;
            // A notch flares the first time the eased fill drops below its tenth. It stays marked
            // until a fresh spawn clears the arrays, so healing back above it does not re-arm it.
            if (!notchCrossed[k] && displayed < k / 10f) {
                notchCrossed[k] = true;
                notchFlareMs[k] = now;
            }
            long flareAge = now - notchFlareMs[k];
            int col = P2_GOUGE;
            int a = 0x73; // 45%
            if (flareAge < 250) {
                col = P2_SEAM;
                a = 0xFF; // flare
            } else if (flareAge < 850) {
                // A flare is held at full white for 250 ms, then fades over 600 ms to the gouge
                // colour at 0x8A, the crossed-notch alpha.
                float f = (flareAge - 250) / 600f; // flare → settle to 54%
                col = lerpColor(P2_SEAM, P2_GOUGE, f);
                a = (int) Mth.lerp(f, 0xFF, 0x8A);
            } else if (notchCrossed[k]) {
                a = 0x8A; // crossed notch
            }
            drawLine(g, gx, barTop - 1, gx + tilt, barBot + 1, argbRaw(a, col));
            drawLine(g, gx + 1, barTop - 1, gx + 1 + tilt, barBot + 1, argbRaw(a / 2, col));
        }

        // ---- damage seam at the fill edge: jitters (more at low HP or enraged), widens on hit,
        // ---- fades in with ignition ----
        if (fillW > 1 && (ignition > 0f || starting)) {
            float edge = 1f;
            if (critical || enraged) {
                edge = 2f;
            }
            // The seam jitters ±1 px, or ±2 px when critical or enraged, with a new offset every
            // 83 ms.
            int jitter = Math.round((hash((int) (now / 83), 71) - 0.5f) * 2f * edge);
            // The clamp keeps the jittered seam inside the plate, even at a full or nearly empty
            // bar.
            int fx = Mth.clamp(left + fillW + jitter, left + 1, right - 1);
            float sw = seamSpike ? 2f : 1f;
            int radius = (int) (4 * sw);
            for (int dx = -radius; dx <= radius; dx++) {
                int x = fx + dx;
                if (x > left && x < right) {
                    // The divisor is radius + 1, so even the outermost glow column keeps some
                    // alpha.
                    int a = (int) (0x6E * (1f - Math.abs(dx) / (radius + 1f)) * ignition);
                    g.fill(x, barTop, x + 1, barBot, argbRaw(a, seamGlow));
                }
            }
            g.fill(fx - 1, barTop, fx + 1, barBot, argbRaw((int) (0xE6 * ignition), seamCol)); // the seam
        }
        // ignition spark sweeping along the top of the fill
        if (ignition > 0f && ignition < 1f && fillW > 0) {
            int sx = left + (int) (fillW * ignition);
            g.fill(Math.max(left, sx - 3), barTop - 1, Math.min(left + fillW, sx + 3), barTop + 2,
                    argbRaw(0xFF, P2_SEAM));
        }

        // ---- sparks flying up on a big hit (and during the slam) ----
        long sparkAge = now - bigHitMs;
        if (tt >= T_SHATTER_END && tt < 1.15f) {
            // During the slam, this overrides the big-hit timer so sparks fly regardless of
            // damage.
            sparkAge = (long) ((tt - T_SHATTER_END) * 1000f); // slam sparks
        }
        if (sparkAge < 400) {
            float s = sparkAge / 400f;
            for (int i = 0; i < 3; i++) {
                // Mixing in bigHitMs moves the spark x positions from one hit to the next.
                float hx = hash(i + (int) (bigHitMs % 977), 81);
                int sx = left + (int) (hx * BAR_W);
                // s·(2 − s) is an ease-out rise of 8–12 px above the frame.
                int sy = barTop - 3 - (int) ((8f + hash(i, 82) * 4f) * s * (2f - s));
                int col = lerpColor(P2_SEAM, P2_BRIGHT, s);
                g.fill(sx + (int) (s * (hx - 0.5f) * 14), sy, sx + 2 + (int) (s * (hx - 0.5f) * 14), sy + 2,
                        argbRaw((int) (0xFF * (1f - s)), col));
            }
        }

        // ---- enraged: pulsing red stripes above and below the frame ----
        if (enraged) {
            // The constant is 2π × 5/3, which gives the ≈1.7 Hz pulse.
            int ra = (int) (0xFF * (0.5f + 0.5f * Mth.sin(t * 10.471975f))); // ≈1.7 Hz
            g.fill(left - 2, barTop - 2, right + 2, barTop - 1, argbRaw(ra, ENRAGE_RED));
            g.fill(left - 2, barBot + 1, right + 2, barBot + 2, argbRaw(ra, ENRAGE_RED));
        }

        // boss name, lit in the fill colour
        g.drawCenteredString(font, Component.literal(bossName()), cx, nameY, 0xFF000000 | lighten(bright, 0.55f));
        if (head.getDeathBudget() >= 0) {
            drawDeathBadge(g, font, left, nameY, head.getDeathBudget(), enraged);
        }

        // ---- health numerals ----
        String hpRaw = String.format("%,d / %,d", Mth.ceil(head.getHealth()), (int) head.getMaxHealth());
        drawP2Numerals(g, font, cx, barTop + 2, hpRaw, numeralReveal, critical, now);

        g.pose().popPose();
    }

    /**
     * Death-budget badge left of the name: a pixel skull and an "x{budget}" counter, red once the
     * budget is down to one, pink while enraged, pale otherwise.
     */
    private static void drawDeathBadge(GuiGraphics g, Font font, int left, int nameY, int budget, boolean enraged) {
        // A budget of 1 or less wins over the enraged colour.
        int eye = budget <= SKULL_WARN_AT ? ENRAGE_RED : enraged ? P2_GOUGE : CHIP; // skull + counter share it
        int px = SKULL_SCALE;
        int headH = SKULL.length * px;
        // This centres the 6-row skull on the text line. With the vanilla 9 px line height the
        // offset is 1 px.
        int top = nameY + (font.lineHeight - headH) / 2;
        for (int row = 0; row < SKULL.length; row++) {
            String line = SKULL[row];
            for (int col = 0; col < line.length(); col++) {
                if (line.charAt(col) == '#') {
                    int x = left + col * px;
                    int y = top + row * px;
                    g.fill(x, y, x + px, y + px, argbRaw(0xFF, eye)); // fully opaque
                }
            }
        }
        // The counter starts after the 8 px skull plus a 3 px gap.
        int textX = left + SKULL[0].length() * px + SKULL_TEXT_GAP;
        String digits = "x" + budget;
        g.drawString(font, digits, textX, nameY, 0xFF000000 | eye, true);
    }

    /** Analyzer slot pitch: 3 px — and the same pitch down the side rows. */
    private static final int ANALYZER_SLOT_PX = 3;
    /** Width of each deck column in px. */
    private static final int ANALYZER_COLUMN_PX = 2;
    /** Absolute height a full-scale slot reaches. */
    private static final float ANALYZER_REACH_PX = 26f;
    /** Side rows run shorter than the deck columns by this factor. */
    private static final float ANALYZER_SIDE_REACH = 0.55f;
    /** Shortest length of a column with any level. */
    private static final int ANALYZER_MIN_PX = 1;
    /** Column opacity at the root and at the tip. */
    private static final float ANALYZER_ROOT_ALPHA = 205f;
    private static final float ANALYZER_TIP_ALPHA = 40f;

    /** Opacity floor for a silent column, rising toward full with the level. */
    private static final float ANALYZER_FLOOR_ALPHA = 0.35f;

    /** Reach scale at silence; loudness raises it toward 1. */
    private static final float ANALYZER_LOUDNESS_WEIGHT = 0.55f;
    private static final int ANALYZER_ROOT_COLOR = P2_BRIGHT;
    private static final int ANALYZER_TIP_COLOR = P2_SEAM;

    /** Skull bitmap for the death-budget badge. */
    private static final String[] SKULL = {
        ".######.",
        "########",
        "##.##.##",
        "########",
        ".######.",
        ".#.##.#.",
    };
    private static final int SKULL_SCALE = 1;        // 1 px per bitmap cell

    private static final int SKULL_TEXT_GAP = 3;     // px between skull and counter
    private static final int SKULL_WARN_AT = 1;      // budget at or below which the badge turns red

    /** Phase-2 intro timeline, in seconds since phase two began. */
    private static final float T_FRACTURE_END = 0.35f;
    private static final float T_SHATTER_END = 0.75f;
    private static final float T_SLAM_END = 0.87f;
    private static final float T_DIGITS_START = 1.15f;
    private static final float T_DIGITS_END = 1.60f;
    private static final float T_IGNITE_END = 1.90f;

    // ==================== phase-2 subroutines ====================

    /** Jagged vertical crack for the strike act: a dark cut with a bright edge beside it. */
    private static void drawFractureCrack(GuiGraphics g, int left, int barTop, int barBot, int i, int alpha) {
        float[] frac = {0.22f, 0.80f, 0.51f};
        int ox = left + (int) (BAR_W * frac[i]);
        int spread = i == 2 ? 4 : 2;
        int y = barTop - 2;
        int x = ox;
        int step = 0;
        while (y < barBot + 2) {
            int ny = y + 3;
            // The hash depends only on the crack index and step, so each crack keeps its shape
            // across frames.
            int nx = ox + (int) ((hash(i * 7 + step, 91) - 0.5f) * 2f * spread);
            drawLine(g, x, y, nx, ny, argbRaw(alpha, VOID));    // void cut
            drawLine(g, x + 1, y, nx + 1, ny, argbRaw((int) (alpha * 0.9f), P2_SEAM)); // 1-px light edge
            x = nx;
            y = ny;
            step++;
        }
    }

    /** Bass-driven rings expanding outward from the bar, scaled by the halo config intensity. */
    private static void drawHalo(GuiGraphics g, int left, int barTop, int right, int barBot, float t, int tint) {
        float scale = DogConfig.CLIENT.bossBarHaloIntensity.get().floatValue();
        if (scale <= 0f) {
            return;
        }
        float intensity = DogMusicAnalysis.punch(DogMusicAnalysis.Band.BASS, HALO_BREATH_PERIOD_SECONDS);
        // Intensity 0 gives a 5 px reach, and each unit of punch adds 16 px.
        float reach = HALO_REACH_BASE + HALO_REACH_BEAT * intensity;
        float peak = (HALO_ALPHA_BASE + HALO_ALPHA_BEAT * intensity) * scale;

        float cycle = t / HALO_RING_PERIOD_SECONDS;
        for (int r = 0; r < HALO_RINGS; r++) {
            // The three rings are a third of a cycle apart. Each grows over 1.1 s while its alpha
            // falls with (1 − p)²; at p = 0.5 a peak of 70 gives 17.
            float p = (cycle + (float) r / HALO_RINGS) % 1f;
            float rr = reach * p;
            int a = (int) (peak * (1 - p) * (1 - p));
            if (a < 3) {
                continue;
            }
            int dy = 1 + (int) rr;
            // Spreading x twice as far as y keeps the halo wide and flat around the long bar.
            int dx = dy * 2;
            g.fill(left - dx, barTop - dy, right + dx, barBot + dy, argb(a, tint));
        }
    }

    /** Three breathing cracks across the plate (flaring after the slam) plus faint hairlines. */
    private static void drawP2Cracks(GuiGraphics g, int left, int barTop, int right, int barBot,
                                     float t, float slamFlare, boolean laserPhase, boolean enraged, long now) {
        for (int i = 0; i < 3; i++) {
            float fr = new float[]{0.20f, 0.52f, 0.82f}[i];
            // slow per-crack breathing, 0.4→0.85, staggered periods
            float period = 1.8f + i * 0.4f;
            // Each crack breathes between 0.4 and 0.85, with periods of 1.8, 2.2 and 2.6 s so they
            // never sync.
            float a = 0.4f + 0.45f * (0.5f + 0.5f * Mth.sin(t * Mth.TWO_PI / period + i * 2.1f));
            float fx = Math.max(a, slamFlare);
            int light = slamFlare > 0.5f ? P2_SEAM : (laserPhase ? CYAN : lerpColor(P2_SEAM, CYAN, 0.35f));
            if (enraged) {
                light = lerpColor(light, ENRAGE_RED, 0.4f);
            }
            int px = left + (int) (BAR_W * fr);
            int y = barTop;
            int x = px;
            int s = 0;
            while (y < barBot) {
                int y2 = Math.min(y + 4, barBot);
                int x2 = px + (int) ((hash(i * 13 + s, 95) - 0.5f) * 6);
                drawLine(g, x - 1, y, x2 - 1, y2, argbRaw(0x96, P2_CRACK_RIM));
                drawLine(g, x + 1, y, x2 + 1, y2, argbRaw(0x96, P2_CRACK_RIM));
                drawLine(g, x, y, x2, y2, argbRaw((int) (0xC8 * fx), light));
                if (i == 1 && s == 1) { // the middle crack grows one side branch
                    drawLine(g, x, y, x + 5, y + 4, argbRaw((int) (0x8C * fx), light));
                }
                x = x2;
                y = y2;
                s++;
            }
        }
        // faint hairlines over the plate
        for (int i = 0; i < 8; i++) {
            int hx = left + (int) (hash(i, 97) * BAR_W);
            int hy = barTop + (int) (hash(i, 98) * 8);
            int len = ((int) ((hash(i, 99) - 0.5f) * 10));
            drawLine(g, hx, hy, hx + len, hy + 3, argbRaw(0x46, P2_CRACK_RIM));
        }
    }

    /**
     * Health numerals, drawn glyph by glyph with a cyan ghost strike either side; they trembles
     * at low HP.
     */
    private static void drawP2Numerals(GuiGraphics g, Font font, int cx, int y, String text,
                                       float numeralReveal, boolean critical, long now) {
        if (numeralReveal <= 0f) {
            return;
        }
        // One line centred on the plate. The reveal runs from the right: glyphs before
        // liveFrom are placed but not painted until the progress reaches them.
        int n = text.length();
        int totalAdv = font.width(text);
        // The start x comes from the whole string's width. Hidden glyphs still advance x, so the
        // line never shifts as it reveals.
        int x = cx - totalAdv / 2;
        // The reveal runs right to left. For example, 13 glyphs at numeralReveal 0.5 gives
        // ceil(6.5) = 7 painted glyphs, so indices from 6 on are drawn.
        int liveFrom = n - Mth.ceil(n * numeralReveal);
        for (int i = 0; i < n; i++) {
            if (i < liveFrom) {
                x += font.width(String.valueOf(text.charAt(i))); // hidden: placed, unpainted
                continue;
            }
            String ch = String.valueOf(text.charAt(i));
            int dx = 0;
            int dy = 0;
            if (critical) { // tremble — recomputed every 125 ms per glyph
                // The tremble is ±1 px on each axis, re-rolled per glyph every 125 ms.
                dx = Math.round((hash((int) (now / 125) * 31 + i, 101) - 0.5f) * 2f);
                dy = Math.round((hash((int) (now / 125) * 31 + i, 102) - 0.5f) * 2f);
            }
            // ghost strikes 1 px either side of each glyph
            g.drawString(font, ch, x + dx - 1, y + dy, (0x6E << 24) | CYAN, false);
            g.drawString(font, ch, x + dx + 1, y + dy, (0x6E << 24) | CYAN, false);
            g.drawString(font, ch, x + dx, y + dy, 0xFF000000 | P2_SEAM, false);
            x += font.width(ch);
        }
    }

    private static void drawRectOutline(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        g.fill(x0, y0, x1, y0 + 1, color);
        g.fill(x0, y1 - 1, x1, y1, color);
        g.fill(x0, y0, x0 + 1, y1, color);
        g.fill(x1 - 1, y0, x1, y1, color);
    }

    // ---- gradient fill (per-slice colour blend across the old→new tint transition) ----

    private static void drawGradientFill(GuiGraphics g, int left, int barTop, int barBot, int fillW) {
        if (fillW <= 0) {
            return;
        }
        // slices blend from the previous tint to the current one; each slice is lit on top, dark below
        int mid = barTop + BAR_H / 2;
        // Each slice takes the colour at its own centre across the full bar width, so the tint
        // blend doesn't squeeze as health drops. Slices past the fill are skipped.
        int slices = 24;
        for (int i = 0; i < slices; i++) {
            int sx0 = left + BAR_W * i / slices;
            int sx1 = left + BAR_W * (i + 1) / slices;
            if (sx0 >= left + fillW) {
                break;
            }
            sx1 = Math.min(sx1, left + fillW);
            int c = lerpColor(prevTint, curTint, (i + 0.5f) / slices);
            g.fillGradient(sx0, barTop, sx1, mid, argb(0xFF, lighten(c, 0.45f)), argb(0xFF, c));
            g.fillGradient(sx0, mid, sx1, barBot, argb(0xFF, c), argb(0xFF, darken(c, 0.45f)));
        }
    }

    // ==================== rift ceremony ====================

    /**
     * The intro rift: a void body wider than the bar, ringed by a magenta→cyan→white energy rim,
     * with a hot core filament, crackling ends and ejected motes.
     */
    private static void drawRift(GuiGraphics g, int cx, int cy, float grow, float alpha, float t) {
        // The rift half-width of 123 px is wider than the bar's 93.
        int halfW = (int) (123 * grow);
        if (halfW < 2) {
            return;
        }
        float maxHH = 13f * grow;
        int a = (int) (0xFF * alpha);

        // subtle tremor
        cy = cy + (int) (Mth.sin(t * 40f) * 1.3f * alpha);

        // 1. OUTER CORONA — soft void bleed bands
        for (int i = 3; i >= 1; i--) {
            g.fill(cx - halfW - i * 5, cy - (int) maxHH - i * 3,
                    cx + halfW + i * 5, cy + (int) maxHH + i * 3,
                    argbRaw((int) (a * 0.14f / i), VOID_BG));
        }

        // 2. ENERGY RIM + VOID between — per column: void core, coloured rim top and bottom
        for (int x = -halfW; x <= halfW; x++) {
            float nx = (float) x / halfW;
            // env is a half-ellipse profile: 1 at the centre, 0 at the cusps.
            float env = (float) Math.sqrt(Math.max(0f, 1f - nx * nx)); // 0 at the cusps, 1 centred
            float jag = (hash(x, 7) - 0.5f) * 5f * env;
            float hh = Math.max(0.5f, maxHH * env + jag);
            int xc = cx + x;
            int topY = cy - (int) hh;
            int botY = cy + (int) hh;
            g.fill(xc, topY, xc + 1, botY, argbRaw((int) (a * 0.88f), VOID_BG));
            // rim colour: magenta (caps) → violet → cyan → toward white at the centre
            int rim = lerpColor(lerpColor(MAGENTA, VIOLET, Math.abs(nx)), CYAN, env * env);
            rim = lerpColor(rim, WHITE, env * 0.5f);
            g.fill(xc, topY - 1, xc + 1, topY + 1, argbRaw(a, rim));
            g.fill(xc, botY - 1, xc + 1, botY + 1, argbRaw(a, rim));
        }

        // 3. WHITE HOT filament down the horizontal core (peaks mid, fades toward the caps)
        for (int x = -halfW; x <= halfW; x++) {
            float nx = (float) x / halfW;
            if (Math.abs(nx) > 0.90f) {
                continue;
            }
            int xc = cx + x;
            g.fill(xc, cy - 1, xc + 1, cy + 1, argbRaw((int) (a * (1f - Math.abs(nx))), WHITE));
        }

        // 4. END FLARES — crackle at the two cusps
        drawCrackle(g, cx - halfW, cy, -1, a, t);
        drawCrackle(g, cx + halfW, cy, 1, a, t);

        // 5. EJECTED VOID MOTES — tiny cyan/magenta particles flung from the core
        for (int i = 0; i < 9; i++) {
            // Each mote loops every 1/0.6 s, offset per index so they never all launch together.
            float life = frac(t * 0.6f + i * 0.131f);
            float ang = hash(i, 11) * 6.283f;
            float dist = life * (halfW * 0.5f + 12f);
            int ex = cx + (int) (Math.cos(ang) * dist);
            int ey = cy + (int) (Math.sin(ang) * dist * 0.4f - life * 7f);
            int fa = (int) (a * (1f - life));
            if (fa < 10) {
                continue;
            }
            int col = hash(i, 12) > 0.5f ? CYAN : MAGENTA;
            g.fill(ex, ey, ex + 2, ey + 2, argbRaw(fa, col));
        }
    }

    /** Tiny zig-zag arcs running outward from a rift end, with occasional violet branches. */
    private static void drawCrackle(GuiGraphics g, int sx, int sy, int dir, int a, float t) {
        int px = sx;
        int py = sy;
        int steps = 6;
        // The seed changes 12 times a second, so the end crackles reshape at that rate.
        int seedShift = (int) (t * 12f);
        for (int s = 0; s < steps; s++) {
            int nx = px + dir * (3 + (int) (hash(s + seedShift, 20) * 4f));
            int ny = py + (int) ((hash(s + seedShift, 21) - 0.5f) * 9f);
            int fa = (int) (a * (1f - (float) s / steps));
            drawLine(g, px, py, nx, ny, argbRaw(fa, (s & 1) == 0 ? CYAN : WHITE));
            // sporadic branch
            if (hash(s + seedShift, 22) > 0.6f) {
                drawLine(g, px, py, px + dir * 4, py + (int) ((hash(s, 23) - 0.5f) * 11), argbRaw((int) (fa * 0.6f), VIOLET));
            }
            px = nx;
            py = ny;
        }
    }

    // ==================== shared details ====================

    /** Moving specular highlight band across the lit tint — a pale wash sweeping the fill. */
    private static void drawShine(GuiGraphics g, int left, int barTop, int fillW, int height, float t) {
        // The shine crosses the fill once every 2 s.
        int phase = left + (int) (frac(t * 0.5f) * fillW);
        int color = lighten(curTint, 0.85f);
        for (int dx = -6; dx <= 6; dx++) {
            int x = phase + dx;
            if (x >= left && x < left + fillW) {
                int a = (int) (0x5A * (1f - Math.abs(dx) / 6f));
                g.fill(x, barTop, x + 1, barTop + height, argb(a, color));
            }
        }
    }

    private static void drawLine(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        int guard = 0;
        boolean steep = dy > dx;
        int rx0 = x0;
        int ry0 = y0;
        int px = x0;
        int py = y0;
        // This is Bresenham stepping that merges each straight run into one fill. Steep lines
        // flush when x changes, giving vertical strips; shallow lines flush when y changes, giving
        // horizontal strips. The guard stops after about 200 steps, so a longer line is drawn only
        // up to the point reached.
        while (!(px == x1 && py == y1) && guard++ <= 200) {
            int e2 = 2 * err;
            int nx = px;
            int ny = py;
            if (e2 > -dy) {
                err -= dy;
                nx += sx;
            }
            if (e2 < dx) {
                err += dx;
                ny += sy;
            }
            boolean major = steep ? nx != px : ny != py;
            if (major) {
                flushRun(g, rx0, ry0, px, py, color);
                rx0 = nx;
                ry0 = ny;
            }
            px = nx;
            py = ny;
        }
        flushRun(g, rx0, ry0, px, py, color);
    }

    private static void flushRun(GuiGraphics g, int ax, int ay, int bx, int by, int color) {
        // Both endpoints are inclusive, hence the +1 on the far edge.
        g.fill(Math.min(ax, bx), Math.min(ay, by),
                Math.max(ax, bx) + 1, Math.max(ay, by) + 1, color);
    }

    // ==================== spectrum analyzer ====================

    /**
     * Music spectrum analyzer around the phase-2 plate: deck columns mirrored out from the centre,
     * rising above and hanging below the bar, and side rows growing out of both bar ends that
     * continue the same spectrum. Scaled by the spectrum config intensity and the loudness.
     */
    private static void drawAnalyzer(GuiGraphics g, int left, int barTop, int right, int barBot, boolean enraged) {
        float intensity = DogConfig.CLIENT.bossBarSpectrumIntensity.get().floatValue();
        if (intensity <= 0f || !DogMusicAnalysis.isActive()) {
            return;
        }
        float amp = DogMusicAnalysis.loudness();
        float scale = intensity * Mth.lerp(amp, ANALYZER_LOUDNESS_WEIGHT, 1f);
        int root = enraged ? lerpColor(ANALYZER_ROOT_COLOR, ENRAGE_RED, 0.6f) : ANALYZER_ROOT_COLOR;
        int tip = enraged ? lerpColor(ANALYZER_TIP_COLOR, ENRAGE_RED, 0.35f) : ANALYZER_TIP_COLOR;

        // one continuous spectrum: the deck slots first, then the side rows
        int deckSlots = BAR_W / 2 / ANALYZER_SLOT_PX;
        int sideRows = Math.max(1, (barBot - barTop) / ANALYZER_SLOT_PX);
        int totalSlots = deckSlots + sideRows;
        int centerX = (left + right) / 2;

        // The fills are queued and flushed together rather than one by one.
        g.drawManaged(() -> {
            // deck: column pairs mirrored from the centre, above and below the bar
            for (int step = 0; step < deckSlots; step++) {
                // Positions step by 1/34 along the whole analyzer, so the deck samples the low
                // indices and the side rows the top ones.
                float level = sampleSpectrum((float) step / (totalSlots - 1));
                int len = columnLength(level, scale, 1f);
                if (len <= 0) continue;
                int dx = step * ANALYZER_SLOT_PX;
                int rootA = analyzerAlpha(0f, level);
                int tipA = analyzerAlpha(1f, level);
                if (rootA < 4) continue;
                for (int dir = -1; dir <= 1; dir += 2) {
                    // The left column ends at the centre and the right one starts there. A 2 px
                    // column on a 3 px pitch leaves a 1 px gap.
                    int x = dir < 0 ? centerX - dx - ANALYZER_COLUMN_PX : centerX + dx;
                    g.fillGradient(x, barTop - len, x + ANALYZER_COLUMN_PX, barTop,
                            argbRaw(tipA, tip), argbRaw(rootA, root));
                    g.fillGradient(x, barBot, x + ANALYZER_COLUMN_PX, barBot + len,
                            argbRaw(rootA, root), argbRaw(tipA, tip));
                }
            }

            // sides: the rest of the spectrum as rows growing outward from both bar ends
            for (int step = 0; step < sideRows; step++) {
                float level = sampleSpectrum((float) (deckSlots + step) / (totalSlots - 1));
                int len = columnLength(level, scale, ANALYZER_SIDE_REACH);
                int y = barTop + step * ANALYZER_SLOT_PX;
                drawAnalyzerRow(g, left, y, len, level, root, tip, false);
                drawAnalyzerRow(g, right, y, len, level, root, tip, true);
            }
        });
    }

    /** Spectrum level at a position 0..1 along the whole analyzer. */
    private static float sampleSpectrum(float t) {
        // Position 0..1 maps to spectrum index 0..61.
        int index = Math.round(Mth.clamp(t, 0f, 1f) * 61f);
        return DogMusicAnalysis.spectrum(index);
    }

    /** Column length in px for a level; zero only when the level is silent. */
    private static int columnLength(float level, float reachScale, float edgeScale) {
        if (level <= 0f) {
            return 0;
        }
        // Any non-silent level gets at least 1 px, so quiet bands still show.
        return Math.max(ANALYZER_MIN_PX, Math.round(level * ANALYZER_REACH_PX * reachScale * edgeScale));
    }

    /**
     * One horizontal analyzer row growing outward from a bar edge ({@code rightward} = toward +x,
     * else −x), fading from root to tip.
     */
    private static void drawAnalyzerRow(GuiGraphics g, int edgeX, int y, int capPx, float rawLevel,
                                        int root, int tip, boolean rightward) {
        for (int x = 0; x < capPx; x++) {
            float t = capPx <= 1 ? 0f : (float) x / (capPx - 1); // 0 = base (bar edge), 1 = tip
            int a = analyzerAlpha(t, rawLevel);
            // Alpha only falls toward the tip, so once it drops below 4 the rest of the row would
            // be invisible too.
            if (a < 4) break;
            int px = rightward ? edgeX + x : edgeX - 1 - x;
            g.fill(px, y, px + 1, y + ANALYZER_SLOT_PX - 1, argbRaw(a, lerpColor(root, tip, t)));
        }
    }

    /** Alpha along a column (0 = root, 1 = tip), floored so quiet columns stay faintly visible. */
    private static int analyzerAlpha(float t, float level) {
        // At level 0 the strength is 0.35, giving a root alpha of 71 and a tip alpha of 14. At
        // level 1 the root reaches 205.
        float strength = ANALYZER_FLOOR_ALPHA + (1f - ANALYZER_FLOOR_ALPHA) * level;
        // strength floors even a silent column; caps at full.
        return (int) Math.min(0xFF, Mth.lerp(t, ANALYZER_ROOT_ALPHA, ANALYZER_TIP_ALPHA) * strength);
    }

    // ==================== helpers ====================

    private static DevourerHeadEntity findHead(Minecraft mc) {
        if (mc.level == null) {
            return null;
        }
        for (Entity e : mc.level.entitiesForRendering()) {
            // This returns the first living head that isn't in the DEVOUR phase, or null when
            // there is no level.
            if (e instanceof DevourerHeadEntity head && head.isAlive() && head.getPhase() != DevourerPhase.DEVOUR) {
                return head;
            }
        }
        return null;
    }

    private static int tintFor(DevourerPhase phase) {
        return switch (phase) {
            case AGGRESSIVE, MAELSTROM -> AGGRESSIVE;
            case LASER, DYING -> LASER;
            default -> PASSIVE;
        };
    }

    /** Red pulsing toward a lighter red — the enrage rim. */
    private static int pulseRed(float t) {
        float pulse = 0.5f + 0.5f * Mth.sin(t * 8.0f);
        return lighten(0xE01030, pulse * 0.5f);
    }

    /** ARGB with the intro fade multiplier applied to the alpha. */
    private static int argb(int a, int rgb) {
        // This is scaled by the intro fade. The phase-2 and flatline paths use argbRaw so they are
        // never faded.
        return argbRaw((int) (a * alphaMul), rgb);
    }

    private static int argbRaw(int a, int rgb) {
        // The alpha is clamped to 0..255 and any alpha already in rgb is dropped.
        return (Mth.clamp(a, 0, 255) << 24) | (rgb & 0xFFFFFF);
    }

    /** Alpha bits for text, following the intro fade. */
    private static int textAlpha() {
        return Mth.clamp((int) (0xFF * alphaMul), 0, 255) << 24;
    }

    private static int lerpColor(int a, int b, float f) {
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int r = (int) Mth.lerp(f, ar, br);
        int g = (int) Mth.lerp(f, ag, bg);
        int bl = (int) Mth.lerp(f, ab, bb);
        return (r << 16) | (g << 8) | bl;
    }

    private static int lighten(int rgb, float f) {
        int r = (int) Mth.lerp(f, (rgb >> 16) & 0xFF, 255f);
        int g = (int) Mth.lerp(f, (rgb >> 8) & 0xFF, 255f);
        int b = (int) Mth.lerp(f, rgb & 0xFF, 255f);
        return (r << 16) | (g << 8) | b;
    }

    private static int darken(int rgb, float f) {
        int r = (int) (((rgb >> 16) & 0xFF) * (1f - f));
        int g = (int) (((rgb >> 8) & 0xFF) * (1f - f));
        int b = (int) ((rgb & 0xFF) * (1f - f));
        return (r << 16) | (g << 8) | b;
    }

    /** Smoothstep. */
    private static float ease(float t) {
        return t * t * (3f - 2f * t);
    }

    private static float easeOut(float t) {
        float u = 1f - t;
        return 1f - u * u * u;
    }

    /** Ease-out with a slight overshoot. */
    private static float easeOutBack(float t) {
        float c1 = 1.70158f;
        float c3 = c1 + 1f;
        float u = t - 1f;
        // With c1 = 1.70158 the curve overshoots 1 by about 10% before landing exactly on 1 at t =
        // 1.
        return 1f + c3 * u * u * u + c1 * u * u;
    }

    /**
     * This stays in [0, 1) for negative inputs as well.
     */
    private static float frac(float v) {
        return v - Mth.floor(v);
    }

    /** Cheap deterministic hash → [0,1]; flicker/jitter without Random allocation per px. */
    private static float hash(int a, int salt) {
        // Integer multiplication wraps on overflow, which is the mixing this relies on. The sign
        // bit is masked before dividing, so the result is always within 0..1 inclusive. The same
        // (a, salt) pair always gives the same value, so shapes keyed by a fixed index stay put
        // from frame to frame.
        int h = a * 374761393 + salt * 668265263;
        h = (h ^ (h >> 13)) * 1274126177;
        h = h ^ (h >> 16);
        return (h & 0x7fffffff) / (float) 0x7fffffff;
    }
}
