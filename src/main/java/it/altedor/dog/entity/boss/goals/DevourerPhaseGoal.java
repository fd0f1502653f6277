package it.altedor.dog.entity.boss.goals;

import it.altedor.dog.DogConfig;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.boss.DevourerPhase;
import it.altedor.dog.entity.projectile.DogFireballEntity;
import it.altedor.dog.entity.projectile.DogLaserVolleyEntity;
import it.altedor.dog.laser.LaserPatternLibrary;
import it.altedor.dog.laser.LaserPatternSpec;
import it.altedor.dog.network.ClientboundPhase2Packet;
import it.altedor.dog.network.DogNetwork;
import it.altedor.dog.registry.ModEntities;
import it.altedor.dog.registry.ModSounds;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * The Devourer's phase state machine, driven from the head's AI each tick.
 */
public class DevourerPhaseGoal extends Goal {
    private static final int PASSIVE_DURATION_TICKS = 300;
    private static final int AGGRESSIVE_DURATION_TICKS = 300;
    private static final double FORCE_AGGRESSIVE_DISTANCE = 150.0;
    /** Turn radii within which a charge commits. */
    private static final double COMMIT_ENTER_RADII = 2.0;
    /** Turn radii beyond which a surge ends and steering resumes. */
    private static final double COMMIT_EXIT_RADII = 3.0;

    // ---- Escalation: the fight accelerates as the Devourer weakens. ----
    /** Health fractions at which each successively faster tier kicks in. */
    private static final double[] SPEED_THRESHOLDS = {0.92, 0.84, 0.76, 0.68};
    /** Speed added per tier. */
    private static final double SPEED_STEP_MULTIPLIER = 0.15;
    /** Health fraction at or below which the Devourer enrages. */
    private static final double ENRAGE_HEALTH_THRESHOLD = 0.3;

    // ---- Charges. ----
    /** Max per-tick turn (degrees) while driving along a committed heading. */
    private static final double COMMIT_SNAP_TURN_RATE_DEG = 45.0;
    /** Telegraph ticks held before a surge. */
    private static final int CHARGE_LOCK_TICKS = 8;
    /** Speed multiplier while locked on before a surge. */
    private static final double CHARGE_LOCK_SPEED_MULT = 0.5;
    /** Cap on the aim point's lead, in ticks. */
    private static final double MAX_LEAD_TICKS = 30.0;

    // ---- Laser choreography. ----
    /** Laser only unlocks once the health fraction is at or below this. */
    private static final double LASER_UNLOCK_HEALTH = 0.9;
    /** End the laser phase after this long (scaled by tempo). */
    private static final int LASER_DURATION_CAP_TICKS = 500;
    /** Linger after the last volley so its visuals resolve before cleanup. */
    private static final int LASER_EXIT_LINGER_TICKS = 25;
    /** Safety net if it can't reach the orbit radius in time. */
    private static final int LASER_APPROACH_TIMEOUT_TICKS = 60;
    /** Radius of the orbit around the player. */
    private static final double LASER_ORBIT_RADIUS = 20.0;
    /** Speed along the orbit. */
    private static final double LASER_ORBIT_SPEED = 2.8;
    /** Turn rate (deg/tick) used to arc onto the orbit on entry. */
    private static final double LASER_APPROACH_TURN_RATE_DEG = 25.0;
    /** How tightly the orbit centre tracks the moving player (0–1 lerp/tick). */
    private static final double LASER_CENTER_LERP = 0.05;
    /** Rotation of the orbit plane about the vertical, degrees per tick. */
    private static final double LASER_PRECESSION_DEG_PER_TICK = 2.0;
    /** Fraction of orbit radius a player must exceed before containment kicks in. */
    private static final double LASER_CONTAINMENT_START_FRACTION = 0.7;
    /** Max gentle radial push (blocks/tick) when the player is at the barrier. */
    private static final double LASER_CONTAINMENT_PUSH = 0.8;
    /** Inward pull applied once the player is outside the orbit radius. */
    private static final double LASER_CONTAINMENT_HARD_PULL = 0.5;
    /** Timer multiplier once enraged (shorter cadences). */
    private static final double ENRAGE_TEMPO = 0.75;
    /** Warm-up before a fresh laser's first volley. */
    private static final int LASER_FIRST_VOLLEY_TICK = 20;
    /** Deceptive volleys (two beam sets) telegraph longer. */
    private static final float LASER_DECEPTIVE_TELEGRAPH_MULT = 1.5f;
    /** Extra gap after a deceptive volley. */
    private static final int LASER_DECEPTIVE_RECOVERY_TICKS = 20;
    /** Telegraph multiplier for the near-death triple volley. */
    private static final float TRIPLE_TELEGRAPH_MULT = 1.9f;

    // ---- Phase 2 tuning. ----
    private static final double P2_TEMPO = 0.8;
    private static final float BIG_LASER_RADIUS = 4.0f;
    /** Passive turn rate multiplier in phase 2. */
    private static final double P2_PASSIVE_TURN_MULT = 1.6;
    /** Per-tick re-aim (degrees) during phase-2 surges. */
    private static final double P2_LUNGE_TRACK_DEG = 7.0;
    /**
     * Hard cap on a surge, in ticks, even when the aim stays close.
     */
    private static final int SURGE_MAX_TICKS = 32;
    private static final int WEAVE_TICKS = 18;
    /**
     * Blocks sideways from the target that a phase-2 weave aims at.
     */
    private static final double WEAVE_OFFSET = 24.0;
    /** Leaving aggressive at or below this health fraction unleashes the Maelstrom. */
    private static final double MAELSTROM_HEALTH = 0.25;
    /**
     * Number of tuck-and-dive cycles before the Maelstrom returns to passive.
     */
    private static final int MAELSTROM_LUNGES = 5;
    /** Circling speed and radius while tucking into the rift. */
    private static final double MAELSTROM_TUCK_SPEED = 13.0;
    private static final double MAELSTROM_TUCK_RADIUS = 5.0;
    private static final int MAELSTROM_TUCK_TIMEOUT = 55;
    private static final double MAELSTROM_DIVE_SPEED_MULT = 1.4;
    private static final double MAELSTROM_EXIT_DISTANCE = 30.0;
    private static final double MAELSTROM_EXIT_HEIGHT = 10.0;
    private static final double MAELSTROM_DIVE_DISTANCE = 55.0;
    private static final int MAELSTROM_DIVE_CAP_TICKS = 40;
    private static final int MAELSTROM_RING_OUTER = 18;
    private static final int MAELSTROM_RING_INNER = 12;
    private static final int MAELSTROM_AIMED_FAN = 7;

    /** Length of the death sequence, in ticks. */
    private static final int DEATH_DURATION = 200;
    /** Segments break on an eased schedule over this many ticks. */
    private static final int DEATH_DISINTEGRATE_TICKS = 168;
    /**
     * Exponent of the break schedule; above 1, most segments break late in the window.
     */
    private static final double DEATH_DISINTEGRATE_EASE = 2.2;
    /** Body stops moving here. */
    private static final int DEATH_STILL_AT = 172;
    /** Soul flash stage. */
    private static final int DEATH_FLASH_AT = 182;
    /** Funeral stage: final explosion on the corpse. */
    private static final int DEATH_FUNERAL_AT = 188;
    /** Per-tick speed decay while dying. */
    private static final double DEATH_SLOWDOWN = 0.95;
    private static final double MIN_DEATH_SPEED = 0.05;
    /** Max segments broken per tick. */
    private static final int DEATH_MAX_BREAKS_PER_TICK = 5;

    // ---- First contact: descend to a ring around the player and circle
    // before engaging. ----
    /** Ticks spent circling before the fight starts. */
    private static final int INTRO_CIRCLE_TICKS = 110;
    private static final double INTRO_DESCENT_SPEED = 0.65;
    private static final double INTRO_TURN_RATE_DEG = 6.0;
    private static final double INTRO_ARRIVE_EPS = 1.0;
    /** Height above the player at which the descent ends. */
    private static final double INTRO_HOVER_ABOVE = 22.0;
    private static final double INTRO_CIRCLE_RADIUS = 26.0;
    private static final double INTRO_CIRCLE_HEIGHT = 16.0;
    private static final double INTRO_CIRCLE_SPEED = 2.6;

    // ---- Phase 2 transition: rift above the player, dive in, circle, break out. ----
    private static final double PHASE2_HEALTH = 0.65;
    /**
     * Height of the rift above its anchor. The head stages 30 blocks below it before diving.
     */
    private static final double VORTEX_HEIGHT = 45.0;
    private static final int OPENING_TICKS = 30;
    private static final int OPENING_TIMEOUT_TICKS = 110;
    private static final double APPROACH_DEPTH = 30.0;
    private static final double APPROACH_ARRIVE_RADIUS = 7.0;
    private static final double DIVE_SPEED = 2.6;
    private static final double DIVE_TURN_RATE_DEG = 20.0;
    private static final double VORTEX_ARRIVE_RADIUS = 4.0;
    private static final double CONSUME_CIRCLE_RADIUS = 2.0;
    private static final double CONSUME_CIRCLE_SPEED = 3.5;
    private static final double VORTEX_CONSUME_RADIUS = 7.0;
    private static final int CONSUME_TIMEOUT_TICKS = 300;
    /**
     * 0.8 × DIVE_SPEED (2.6) = 2.08, the departure's steering speed.
     */
    private static final double DEPART_SPEED_MULT = 0.8;

    /** Hold-stage timings (ticks) of the phase 2 transition. */
    private static final int MUSIC_AT = 1;
    private static final int CRACK1_AT = 110;
    private static final int CRACK2_AT = 130;
    private static final int CRACK3_AT = 170;
    private static final int UNLEASH_AT = 188;

    /** Default range for phase 2 stage packets. */
    private static final double PHASE2_PACKET_RANGE = 256.0;

    /** Fan fired at the player when phase 2 breaks out: 3 rows of 6 shots,
     * slightly faster than a standard shot. */
    private static final int FAN_COLS = 6;
    private static final int FAN_ROWS = 3;
    private static final double FAN_SPREAD_DEG = 70.0;
    /** Vertical spread (degrees) across the 3 rows. */
    private static final double FAN_SPREAD_V_DEG = 30.0;
    /**
     * Fan shots fly 10% faster than the configured fireball speed.
     */
    private static final double FAN_SPEED_MULT = 1.1;

    private final DevourerHeadEntity head;

    /** Sub-states of the rift sequence. */
    private enum TransitionStage { OPENING, DIVE, CONSUME, HOLD }

    /** Visible charge sub-state. */
    private enum ChargeState { STEER, LOCK, SURGE }

    /** Sets the charge sub-state and its telegraph on the head. */
    private void setChargeState(ChargeState state) {
        setChargeState(state, true);
    }

    /** {@code telegraph=false} keeps the LOCK/SURGE tells hidden. */
    private void setChargeState(ChargeState state, boolean telegraph) {
        this.chargeState = state;
        this.head.setChargeTell(switch (state) {
            case STEER -> DevourerHeadEntity.ChargeTell.NONE;
            case LOCK -> telegraph ? DevourerHeadEntity.ChargeTell.LOCK : DevourerHeadEntity.ChargeTell.NONE;
            case SURGE -> telegraph ? DevourerHeadEntity.ChargeTell.SURGE : DevourerHeadEntity.ChargeTell.NONE;
        });
    }
    private int phaseTicks = 0;
    private ChargeState chargeState = ChargeState.STEER;
    /** Previous pattern, passed to the library's pick. */
    @Nullable
    private LaserPatternSpec lastPattern;
    private int lockTicksLeft = 0;
    private int surgeTicks = 0;
    /** Phase-2 weave: sideways repositioning after a passive surge. */
    private int weaveTicks = 0;
    /** Side of the weave as a horizontal direction unit vector. */
    @Nullable
    private Vec3 weaveDir = null;
    private TransitionStage transitionStage = TransitionStage.OPENING;
    private int transitionTicks = 0;
    /** Current circling angle around a rift. */
    private double consumeAngle = 0.0;
    private int consumeTicks = 0;
    private boolean departureStarted = false;
    /** Whether the last finale attack was the Maelstrom. */
    private boolean maelstromLast = false;
    private int maelstromLunge = 0;
    private boolean maelstromTucking = false;
    private boolean maelstromDiving = false;
    private int maelstromStageTicks = 0;
    /** Rift the Maelstrom is currently using. */
    @Nullable
    private Vec3 maelstromRift = null;

    // First-contact intro state (see {@link DevourerPhase#INTRO}).
    private int introTicks = 0;
    private boolean introDescended = false;
    private int introCircleTicks = 0;
    private double introOrbitAngle = 0.0;

    /** DEVOUR: swoop to the prey, carry it to the rift, then circle in. */
    private enum DevourStage { SWOOP, CARRY, REEL }
    private DevourStage devourStage = DevourStage.SWOOP;
    private int devourTicks = 0;
    private int devourReelTicks = 0;
    @Nullable
    private Vec3 devourRift = null;

    // Funeral staging state — see tickDying.
    private int deathTicks = 0;
    private int deathInitialSegments = 0;
    private boolean eulogyStarted = false;

    /** Committed heading during lock and surge. */
    private Vec3 commitDir = null;

    /** Laser choreography state. A radial approach brings the Devourer to its
     * orbit ring before the orbit begins; orbit ticks are counted separately. */
    private boolean laserApproaching = false;
    private int laserApproachTicks = 0;
    private int laserOrbitTicks = 0;
    private double laserTheta = 0.0;
    /** Azimuth (radians) of the orbit plane's horizontal axis. */
    private double laserPhi = 0.0;
    /** Smoothed orbit centre — trails the player so the whole orbit walks along. */
    @Nullable
    private Vec3 laserCenter = null;
    private int laserVolleyIndex = 0;
    private int laserNextVolleyTick = 0;

    // DEVOUR motion tuning.
    private static final double DEVOUR_DIVE_SPEED = 3.8;
    private static final double DEVOUR_RETREAT_SPEED = 1.6;
    private static final double DEVOUR_TURN_DEG = 14.0;
    private static final double DEVOUR_ARRIVE_RADIUS = 7.0;
    private static final int DEVOUR_REEL_TICKS = 60;
    private static final int DEVOUR_RIFT_REFRESH_TICKS = 45;
    private static final int DEVOUR_MAX_TICKS = 500;

    private static final double IDLE_SEEK_RANGE = 512.0;
    private static final double IDLE_SPEED_MULT = 0.7;

    public DevourerPhaseGoal(DevourerHeadEntity head) {
        this.head = head;
        // MOVE and LOOK together, so other goals needing movement or looking cannot run alongside
        // this one.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Always usable and never stops; the phase field alone decides what happens each tick.
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return true;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Timers here count ticks, so the goal must tick every game tick.
        return true;
    }

    @Override
    public void tick() {
        // DEVOUR bypasses enrage, the eulogy and the phase-2 health check entirely.
        if (head.getPhase() == DevourerPhase.DEVOUR) {
            tickDevour();
            return;
        }
        checkEnrage();
        LivingEntity target = head.getTarget();
        DevourerPhase phase = head.getPhase();

        // Eulogy stage, sent once when phase 2 drops to 5% health.
        if (!eulogyStarted && head.isPhaseTwo() && phase != DevourerPhase.DYING
                && head.getHealth() <= head.getMaxHealth() * DevourerHeadEntity.EULOGY_HEALTH_FRACTION) {
            // The latch makes this fire once per fight, because nothing here resets it.
            eulogyStarted = true;
            broadcastPhase2(ClientboundPhase2Packet.STAGE_EULOGY_START, head.position());
        }
        // DYING is handled before the phase-2 health check, so a dying head never restarts the
        // transition.
        if (phase == DevourerPhase.DYING) {
            tickDying(target);
            return;
        }

        // Reaching the phase 2 health threshold starts the transition from any combat phase.
        if (phase != DevourerPhase.TRANSITION && phase != DevourerPhase.IDLE && phase != DevourerPhase.DEPARTING) {
            // isPhaseTwo becomes true only at unleash, and TRANSITION is excluded here, so the
            // rift sequence cannot restart midway. IDLE and a departure are excluded too.
            if (!head.isPhaseTwo() && (head.getHealth() / head.getMaxHealth()) <= PHASE2_HEALTH) {
                beginTransition(target);
                return;
            }
        }

        switch (phase) {
            case IDLE -> tickIdle(target);
            case PASSIVE -> tickPassive(target);
            case AGGRESSIVE -> tickAggressive(target);
            case LASER -> tickLaser(target);
            case TRANSITION -> tickTransition(target);
            case MAELSTROM -> tickMaelstrom(target);
            case INTRO -> tickIntro(target);
            case DYING -> tickDying(target);
            case DEPARTING -> tickDeparting();
        }
    }

    private void tickDeparting() {
        // Departure: open a rift overhead, dive into it, and leave once the
        // body is through. Stage packets reach every player.
        if (!departureStarted) {
            departureStarted = true;
            Vec3 vortex = head.position().add(0, VORTEX_HEIGHT, 0);
            head.setVortexPos(vortex);
            transitionStage = TransitionStage.OPENING;
            transitionTicks = 0;
            consumeTicks = 0;
            head.level().playSound(null, BlockPos.containing(vortex), ModSounds.RIFT_OPEN.get(),
                    SoundSource.HOSTILE, 10.0F, 0.85F);
            // Departure packets use an unlimited range, so every player in the level receives
            // them.
            broadcastPhase2(ClientboundPhase2Packet.STAGE_VORTEX_OPEN, vortex, Double.MAX_VALUE);
            return;
        }
        Vec3 vortex = head.getVortexPos();
        switch (transitionStage) {
            case OPENING -> {
                // Move below the rift, then dive once in position or on timeout.
                Vec3 staging = vortex.add(0, -APPROACH_DEPTH, 0);
                steer(staging, 2.08, DIVE_TURN_RATE_DEG);
                transitionTicks++;
                boolean inPosition = head.position().distanceToSqr(staging) < APPROACH_ARRIVE_RADIUS * APPROACH_ARRIVE_RADIUS;
                if ((transitionTicks >= OPENING_TICKS && inPosition)
                        || transitionTicks >= OPENING_TIMEOUT_TICKS) {
                    transitionTicks = 0;
                    transitionStage = TransitionStage.DIVE;
                }
            }
            case DIVE -> {
                steer(vortex, 2.08, DIVE_TURN_RATE_DEG);
                if (head.position().distanceToSqr(vortex) < VORTEX_ARRIVE_RADIUS * VORTEX_ARRIVE_RADIUS) {
                    transitionStage = TransitionStage.CONSUME;
                    Vec3 rel = head.position().subtract(vortex);
                    consumeAngle = Math.atan2(rel.z, rel.x);
                    head.level().playSound(null, BlockPos.containing(vortex), ModSounds.RIFT_TELEPORT.get(),
                            SoundSource.HOSTILE, 10.0F, 0.9F);
                    broadcastPhase2(ClientboundPhase2Packet.STAGE_HEAD_IN, vortex, Double.MAX_VALUE);
                }
            }
            // Handles CONSUME. HOLD is never set during departure.
            default -> {
                tickConsumeCircle(vortex);
                consumeTicks++;
                Entity tail = head.getTailEntity();
                boolean tailIn = tail == null
                        || tail.position().distanceToSqr(vortex) < VORTEX_CONSUME_RADIUS * VORTEX_CONSUME_RADIUS;
                if (tailIn || consumeTicks >= CONSUME_TIMEOUT_TICKS) {
                    broadcastPhase2(ClientboundPhase2Packet.STAGE_BODY_IN, vortex, Double.MAX_VALUE);
                    head.level().playSound(null, BlockPos.containing(vortex), ModSounds.RIFT_BREAK.get(),
                            SoundSource.HOSTILE, 10.0F, 0.8F);
                    broadcastPhase2(ClientboundPhase2Packet.STAGE_DEPARTED, vortex, Double.MAX_VALUE);
                    // The head leaves once its tail is within 7 blocks, or after 300 ticks.
                    head.finishDeparture();
                }
            }
        }
    }

    /** First contact: descend toward a ring around the focus player, circle it
     * for a while, then start the fight (or go idle without a target). */
    private void tickIntro(@Nullable LivingEntity target) {
        introTicks++;
        // Without a target, the head circles the nearest player within 256 blocks. With no player
        // at all, it aims 60 blocks below itself.
        LivingEntity focus = target != null ? target : head.level().getNearestPlayer(head, PHASE2_PACKET_RANGE);
        Vec3 focusPos = focus != null ? focus.position() : new Vec3(head.getX(), head.getY() - 60, head.getZ());

        if (!introDescended) {
            // Descend toward the ring entry point until below the hover height.
            double hoverY = focusPos.y + INTRO_HOVER_ABOVE;
            // Descent ends once the head is at most 23 blocks above the focus, higher than the
            // 16-block ring. Circling then brings it down onto the ring.
            if (head.getY() > hoverY + INTRO_ARRIVE_EPS) {
                // The ring entry keeps the head's current bearing from the focus, so the descent
                // does not cut across it.
                double entryAngle = Math.atan2(head.getZ() - focusPos.z, head.getX() - focusPos.x);
                Vec3 ringEntry = focusPos.add(Math.cos(entryAngle) * INTRO_CIRCLE_RADIUS,
                        INTRO_CIRCLE_HEIGHT, Math.sin(entryAngle) * INTRO_CIRCLE_RADIUS);
                steer(ringEntry, INTRO_DESCENT_SPEED, INTRO_TURN_RATE_DEG);
                return;
            }
            introDescended = true;
            introCircleTicks = 0;
            introOrbitAngle = Math.atan2(head.getZ() - focusPos.z, head.getX() - focusPos.x);
        }
        if (introCircleTicks < INTRO_CIRCLE_TICKS) {
            introCircleTicks++;
            // 0.1 rad a tick on a 26-block ring is 2.6 blocks a tick, matching INTRO_CIRCLE_SPEED.
            // That is about 63 ticks a lap, so 110 ticks is about 1.75 laps.
            introOrbitAngle += 0.1;
            Vec3 ringPoint = focusPos.add(Math.cos(introOrbitAngle) * INTRO_CIRCLE_RADIUS,
                    INTRO_CIRCLE_HEIGHT, Math.sin(introOrbitAngle) * INTRO_CIRCLE_RADIUS);
            Vec3 toPoint = ringPoint.subtract(head.position());
            // The cap is 3.9, 1.5 × the circling speed, so a head that falls behind the moving
            // ring point can catch up.
            double cap = INTRO_CIRCLE_SPEED * 1.5;
            Vec3 vel = toPoint.length() > cap ? toPoint.normalize().scale(cap) : toPoint;
            head.setDeltaMovement(vel);
            if (vel.lengthSqr() > 1.0E-6) faceAlong(vel.normalize());
            return;
        }
        head.broadcastIntro(ClientboundPhase2Packet.STAGE_INTRO_END, head.position());
        // The intro ends in PASSIVE only with a target, and otherwise in IDLE.
        transitionTo(target != null ? DevourerPhase.PASSIVE : DevourerPhase.IDLE);
    }

    /** DEVOUR: open a rift, swoop to the eat point, hide the prey, carry it back
     * to the rift and circle in; the head is discarded at the end or on timeout. */
    private void tickDevour() {
        devourTicks++;
        // Past 500 ticks the devour ends regardless of its stage.
        if (devourTicks > DEVOUR_MAX_TICKS) {
            endDevour();
            return;
        }
        // The rift is fixed where the head stands on the first devour tick. From then on it is
        // re-sent every 45 ticks.
        if (devourRift == null) {
            devourRift = head.position();
            broadcastPhase2(ClientboundPhase2Packet.STAGE_MAELSTROM_RIFT_BIG, devourRift);
            head.level().playSound(null, BlockPos.containing(devourRift), ModSounds.RIFT_TELEPORT.get(),
                    SoundSource.HOSTILE, 10.0F, 0.85F);
        } else if (devourTicks % DEVOUR_RIFT_REFRESH_TICKS == 0) {
            // Re-send the rift periodically while the devour runs.
            broadcastPhase2(ClientboundPhase2Packet.STAGE_MAELSTROM_RIFT_BIG, devourRift);
        }

        Entity prey = resolveDevourPrey();
        Vec3 eat = head.getDevourEatPos();
        switch (devourStage) {
            case SWOOP -> {
                steer(eat, DEVOUR_DIVE_SPEED, DEVOUR_TURN_DEG);
                if (head.position().distanceToSqr(eat) <= DEVOUR_ARRIVE_RADIUS * DEVOUR_ARRIVE_RADIUS) {
                    fireDevourBeat(eat);
                    // Only a remove packet is sent to tracking clients; the prey is not removed on
                    // the server here.
                    hideDevouredDragon(prey);
                    devourStage = DevourStage.CARRY;
                }
            }
            case CARRY -> {
                steer(devourRift, DEVOUR_RETREAT_SPEED, DEVOUR_TURN_DEG);
                if (head.position().distanceToSqr(devourRift) <= DEVOUR_ARRIVE_RADIUS * DEVOUR_ARRIVE_RADIUS) {
                    devourStage = DevourStage.REEL;
                    devourReelTicks = 0;
                }
            }
            default -> {
                // Circle the rift while the body is reeled in.
                tickConsumeCircle(devourRift, MAELSTROM_TUCK_SPEED, MAELSTROM_TUCK_RADIUS);
                devourReelTicks++;
                // The reel lasts 60 ticks, then the head is discarded.
                if (devourReelTicks >= DEVOUR_REEL_TICKS) endDevour();
            }
        }
    }

    /** @return the devour prey, if it is loaded (server only). */
    @Nullable
    private Entity resolveDevourPrey() {
        UUID id = head.getDevourPreyId();
        if (id != null && head.level() instanceof ServerLevel level) return level.getEntity(id);
        return null;
    }

    /** Removes the prey from the view of every client tracking it. */
    private void hideDevouredDragon(@Nullable Entity prey) {
        if (prey != null && head.level() instanceof ServerLevel level) {
            level.getChunkSource().broadcastAndSend(prey, new ClientboundRemoveEntitiesPacket(prey.getId()));
        }
    }

    /** The swallow beat: eat stage packet, sounds, head event, and the title
     * flash on the first kill. */
    private void fireDevourBeat(Vec3 eat) {
        broadcastPhase2(ClientboundPhase2Packet.STAGE_RITUAL_RIP, eat);
        head.level().playSound(null, BlockPos.containing(eat), ModSounds.RIFT_BREAK.get(),
                SoundSource.HOSTILE, 12.0F, 0.75F);
        head.level().playSound(null, BlockPos.containing(eat), ModSounds.SPAWN.get(),
                SoundSource.HOSTILE, 11.0F, 0.9F);
        head.level().broadcastEntityEvent(head, DevourerHeadEntity.EVENT_WARP_BURST);
        if (head.isDevourFirstKill()) sendDevourNameFlash();
    }

    private void endDevour() {
        if (devourRift != null) broadcastPhase2(ClientboundPhase2Packet.STAGE_RITUAL_VANISH, devourRift);
        // Devour is the head's last phase: it is discarded rather than transitioned.
        head.discard();
    }

    /** Title flash sent directly to players within 200 blocks. */
    private void sendDevourNameFlash() {
        Component title = Component.translatable("dog.devour.flash.title")
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD);
        Component sub = Component.translatable("dog.devour.flash.subtitle")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        for (ServerPlayer player : ((ServerLevel) head.level()).players()) {
            if (player.distanceToSqr(head) <= 200.0 * 200.0) {
                // Title timing in ticks: 10 fade in, 70 stay, 25 fade out. The timing packet goes
                // before the texts.
                player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 25));
                player.connection.send(new ClientboundSetTitleTextPacket(title));
                player.connection.send(new ClientboundSetSubtitleTextPacket(sub));
            }
        }
    }

    /** One-way enrage at low health. */
    private void checkEnrage() {
        // Enrage is one-way: nothing here clears it, and its tempo and speed effects last for the
        // rest of the fight.
        if (head.isEnraged()) return;
        if ((head.getHealth() / head.getMaxHealth()) <= ENRAGE_HEALTH_THRESHOLD) {
            head.setEnraged(true);
        }
    }

    /** Timer multiplier: shorter cadences when enraged and again in phase 2. */
    private double tempo() {
        // The multipliers stack. Enraged in phase 2 gives 0.75 × 0.8 = 0.6, so a 300-tick passive
        // phase lasts 180 ticks.
        double t = head.isEnraged() ? ENRAGE_TEMPO : 1.0;
        if (head.isPhaseTwo()) t *= P2_TEMPO;
        return t;
    }

    private void tickIdle(LivingEntity target) {
        if (target != null) {
            transitionTo(DevourerPhase.PASSIVE);
            return;
        }
        Player nearest = head.level().getNearestPlayer(head, IDLE_SEEK_RANGE);
        if (nearest != null) {
            // Drift toward the nearest player in range.
            steer(nearest.position(), DogConfig.COMMON.passiveSpeed.get() * IDLE_SPEED_MULT, DogConfig.COMMON.passiveTurnRateDeg.get());
            return;
        }
        // With no player within 512 blocks, the head only climbs back to the floor. Above it, the
        // velocity is left unchanged.
        double floorY = preferredFloorY(DogConfig.COMMON.groundClearance.get());
        if (head.getY() < floorY) {
            steer(new Vec3(head.getX(), floorY, head.getZ()), DogConfig.COMMON.passiveSpeed.get() * IDLE_SPEED_MULT, DogConfig.COMMON.passiveTurnRateDeg.get());
        }
    }

    private void tickPassive(LivingEntity target) {
        if (target == null) {
            transitionTo(DevourerPhase.IDLE);
            return;
        }
        double turn = DogConfig.COMMON.passiveTurnRateDeg.get();
        if (head.isPhaseTwo()) turn *= P2_PASSIVE_TURN_MULT;
        steerWithCommit(target, currentSpeed(DogConfig.COMMON.passiveSpeed.get()), turn, false);
        phaseTicks++;
        tickFireballs(target);
        boolean tooFar = head.distanceToSqr(target) > FORCE_AGGRESSIVE_DISTANCE * FORCE_AGGRESSIVE_DISTANCE;
        // The duration is truncated to whole ticks. Being more than 150 blocks away also forces
        // the aggressive phase at once.
        if (tooFar || phaseTicks >= (int) (PASSIVE_DURATION_TICKS * tempo())) {
            transitionTo(DevourerPhase.AGGRESSIVE);
        }
    }

    /** Fires aimed shots from the mouth once health is at or below the
     * configured threshold. */
    private void tickFireballs(LivingEntity target) {
        var cfg = DogConfig.COMMON;
        if (head.getHealth() > head.getMaxHealth() * cfg.fireballHealthThreshold.get()) return;
        int interval = (int) (cfg.fireballIntervalTicks.get() * tempo());
        // The interval is kept at 1 or more, because tempo scaling can truncate it to 0 and the
        // modulo would divide by zero. phaseTicks is incremented before this call, so the first
        // shot lands at phaseTicks == interval.
        if (phaseTicks % Math.max(1, interval) != 0) return;

        ServerLevel level = (ServerLevel) head.level();
        Vec3 heading = head.getDeltaMovement();
        // A near-stationary head takes its mouth direction from the target instead of its own
        // velocity.
        if (heading.lengthSqr() < 1.0E-4) heading = target.getEyePosition().subtract(head.position());
        double speed = cfg.fireballSpeed.get();
        Vec3 mouth = head.position().add(heading.normalize().scale(4.0));
        Vec3 aim = predictAim(target, speed).subtract(mouth).normalize();
        // Phase 2 adds one shot on each side, 10 degrees off the aim.
        int wings = head.isPhaseTwo() ? 1 : 0;
        Vec3 side = aim.cross(new Vec3(0, 1, 0));
        // aim × up vanishes when the aim is vertical, so the side axis falls back to +X.
        if (side.lengthSqr() < 1.0E-6) side = aim.cross(new Vec3(1, 0, 0));
        side = side.normalize();
        // One shot before phase 2, and three in phase 2 (−10°, 0°, +10°).
        for (int i = -wings; i <= wings; i++) {
            double angle = Math.toRadians(i * 10.0);
            Vec3 shot = aim.scale(Math.cos(angle)).add(side.scale(Math.sin(angle))).normalize();
            DogFireballEntity fireball = ModEntities.FIREBALL.get().create(level);
            if (fireball == null) continue;
            fireball.setOwner(head);
            fireball.setPos(mouth.add(shot.scale(1.5)));
            fireball.setDeltaMovement(shot.scale(speed));
            level.addFreshEntity(fireball);
        }
        level.playSound(null, head.blockPosition(), ModSounds.FIREBALL.get(), SoundSource.HOSTILE, 6.0F, 1.0F);
    }

    /** Faster, telegraphed charges; afterwards moves on to the Maelstrom, the
     * laser or back to passive. */
    private void tickAggressive(LivingEntity target) {
        if (target == null) {
            transitionTo(DevourerPhase.IDLE);
            return;
        }
        steerWithCommit(target, currentSpeed(DogConfig.COMMON.aggressiveSpeed.get()), DogConfig.COMMON.aggressiveTurnRateDeg.get(), true);
        phaseTicks++;
        if (phaseTicks >= (int) (AGGRESSIVE_DURATION_TICKS * tempo())) {
            double healthFraction = head.getHealth() / head.getMaxHealth();
            // At low phase-2 health the Maelstrom and the laser alternate.
            if (head.isPhaseTwo() && healthFraction <= MAELSTROM_HEALTH && !maelstromLast) {
                maelstromLast = true;
                transitionTo(DevourerPhase.MAELSTROM);
            } else if (healthFraction <= LASER_UNLOCK_HEALTH) {
                maelstromLast = false;
                transitionTo(DevourerPhase.LASER);
            } else {
                transitionTo(DevourerPhase.PASSIVE);
            }
        }
    }

    private void tickLaser(LivingEntity target) {
        if (target == null) {
            transitionTo(DevourerPhase.IDLE);
            return;
        }
        double tempo = tempo();
        // A null centre marks a fresh laser phase. transitionTo clears it, so every laser phase
        // starts with its approach.
        if (laserCenter == null) {
            laserCenter = liftOrbitCentre(target.position());
            // Random azimuth for the orbit plane.
            laserPhi = head.getRandom().nextDouble() * Math.PI * 2.0;
            laserApproaching = true;
        }
        // Orbit basis: u is a horizontal axis at azimuth phi, v is vertical;
        // the ring lies in their plane.
        Vec3 u = new Vec3(Math.cos(laserPhi), 0, Math.sin(laserPhi));
        Vec3 v = new Vec3(0, 1, 0);

        if (laserApproaching) {
            // Head for the nearest point of the orbit ring.
            Vec3 rel = head.position().subtract(laserCenter);
            // Projects the offset onto the orbit plane, so the approach aims at the nearest point
            // of the ring.
            Vec3 planar = u.scale(rel.dot(u)).add(v.scale(rel.dot(v)));
            if (planar.lengthSqr() < 1.0E-6) planar = u; // dead centre: approach along the u axis
            Vec3 ringPoint = laserCenter.add(planar.normalize().scale(LASER_ORBIT_RADIUS));
            steer(ringPoint, LASER_ORBIT_SPEED, LASER_APPROACH_TURN_RATE_DEG);
            laserApproachTicks++;
            boolean arrived = head.position().distanceToSqr(ringPoint) < 4.0 * 4.0;
            if (arrived || laserApproachTicks >= LASER_APPROACH_TIMEOUT_TICKS) {
                // The phase is taken from the offset measured before this tick's move. Orbiting
                // then sets the velocity to the whole offset to the next ring point, so a head
                // that timed out off the ring is pulled straight onto it.
                laserTheta = Math.atan2(rel.dot(v), rel.dot(u));
                laserApproaching = false;
                laserOrbitTicks = 0;
                laserNextVolleyTick = (int) (LASER_FIRST_VOLLEY_TICK * tempo);
            }
            return;
        }

        // Orbiting: follow the ring, keep the centre trailing the player, and
        // shoot on schedule.
        laserOrbitTicks++;
        // A 5% lerp per tick closes about half the gap to the player in 14 ticks (0.95^14 ≈ 0.49).
        laserCenter = liftOrbitCentre(laserCenter.lerp(target.position(), LASER_CENTER_LERP));
        // Rotate the orbit plane about the vertical.
        laserPhi += Math.toRadians(LASER_PRECESSION_DEG_PER_TICK);
        // Advances 2.8 / 20 = 0.14 rad a tick, about 45 ticks per loop.
        laserTheta += LASER_ORBIT_SPEED / LASER_ORBIT_RADIUS;
        u = new Vec3(Math.cos(laserPhi), 0, Math.sin(laserPhi));
        Vec3 newPos = laserCenter.add(u.scale(Math.cos(laserTheta) * LASER_ORBIT_RADIUS)
                .add(v.scale(Math.sin(laserTheta) * LASER_ORBIT_RADIUS)));
        Vec3 delta = newPos.subtract(head.position());
        head.setDeltaMovement(delta);
        if (delta.lengthSqr() > 1.0E-6) faceAlong(delta.normalize());
        containTarget(target);

        if (laserVolleyIndex < DogConfig.COMMON.laserVolleyCount.get()
                && laserOrbitTicks >= laserNextVolleyTick) {
            boolean desperate = head.isPhaseTwo()
                    && head.getHealth() / head.getMaxHealth() <= MAELSTROM_HEALTH;
            // Volleys at or below 25% health in phase 2 are never deceptive; they are triples.
            boolean deceptive = !desperate
                    && head.getRandom().nextFloat() < DogConfig.COMMON.laserDeceptiveChance.get().floatValue();
            // For example, a 40-tick telegraph on a deceptive volley at tempo 0.6 is 40 × 1.5 ×
            // 0.6 = 36 ticks.
            int volleyTelegraph = (int) (DogConfig.COMMON.laserTelegraphTicks.get()
                    * (desperate ? TRIPLE_TELEGRAPH_MULT
                    : deceptive ? LASER_DECEPTIVE_TELEGRAPH_MULT : 1.0f)
                    * tempo);
            DogLaserVolleyEntity volley = spawnVolley(target, volleyTelegraph, deceptive);
            laserVolleyIndex++;
            // Schedule the next volley after this one's final burst plus the gap.
            int emitAt = volley != null ? volley.getFinalBurstStartTicks() : volleyTelegraph;
            int settle = (int) (DogConfig.COMMON.laserFireToNextGapTicks.get() * tempo)
                    + (deceptive ? (int) (LASER_DECEPTIVE_RECOVERY_TICKS * tempo) : 0);
            laserNextVolleyTick = laserOrbitTicks + emitAt + settle;
        }

        // The laser phase ends 25 ticks after the last scheduled gap, or at the cap of 500 × tempo
        // (300 at tempo 0.6), whichever comes first.
        boolean volleysDone = laserVolleyIndex >= DogConfig.COMMON.laserVolleyCount.get()
                && laserOrbitTicks >= laserNextVolleyTick + LASER_EXIT_LINGER_TICKS;
        if (volleysDone || laserOrbitTicks >= (int) (LASER_DURATION_CAP_TICKS * tempo)) {
            transitionTo(DevourerPhase.PASSIVE);
        }
    }

    /** MAELSTROM outer tick: alternating tuck/dive stages until the lunges are
     * spent, then back to passive. */
    private void tickMaelstrom(@Nullable LivingEntity target) {
        if (target == null) {
            transitionTo(DevourerPhase.IDLE);
            return;
        }
        maelstromStageTicks++;
        // With neither flag set, the next tick opens a new rift. Lunges repeat until
        // MAELSTROM_LUNGES is reached.
        if (maelstromTucking) {
            tickMaelstromTuck(target);
        } else if (maelstromDiving) {
            tickMaelstromDive(target);
        } else {
            beginMaelstromTuck();
        }
    }

    /** Open a rift at the head and start circling into it. */
    private void beginMaelstromTuck() {
        maelstromRift = head.position();
        broadcastPhase2(ClientboundPhase2Packet.STAGE_MAELSTROM_RIFT_BIG, maelstromRift);
        head.level().playSound(null, BlockPos.containing(maelstromRift), ModSounds.RIFT_TELEPORT.get(),
                SoundSource.HOSTILE, 9.0F, 0.9F);
        // The circle starts at the +X side of the rift. At 13 / 5 = 2.6 rad per tick the head
        // jumps about 150° around the rift each tick.
        consumeAngle = 0.0;
        maelstromTucking = true;
        maelstromStageTicks = 0;
    }

    private void tickMaelstromTuck(LivingEntity target) {
        if (maelstromRift == null) {
            maelstromTucking = false;
            return;
        }
        tickConsumeCircle(maelstromRift, MAELSTROM_TUCK_SPEED, MAELSTROM_TUCK_RADIUS);
        Entity tail = head.getTailEntity();
        boolean tailIn = tail == null || tail.position().distanceToSqr(maelstromRift) < 49;
        // The tuck ends once the tail is within 7 blocks of the rift, or after 55 ticks.
        if (!tailIn && maelstromStageTicks < MAELSTROM_TUCK_TIMEOUT) return;

        // Tuck done: reappear at a random point around the target, fire the
        // barrage, and dive at the target.
        double angle = head.getRandom().nextDouble() * Math.PI * 2.0;
        // The exit is 30 blocks out in a random direction and 10 up from the target's eyes.
        Vec3 exit = target.getEyePosition().add(
                Math.cos(angle) * MAELSTROM_EXIT_DISTANCE, MAELSTROM_EXIT_HEIGHT,
                Math.sin(angle) * MAELSTROM_EXIT_DISTANCE);
        Vec3 dive = target.getEyePosition().subtract(exit).normalize();
        // Move the head to the exit rift and pull the body through after it.
        broadcastPhase2(ClientboundPhase2Packet.STAGE_MAELSTROM_RIFT_BIG, exit);
        // The head is teleported to the exit rift, and the body is then pulled through after it.
        head.moveTo(exit.x, exit.y, exit.z, head.getYRot(), head.getXRot());
        faceAlong(dive);
        head.pullBodyThrough(exit);
        head.level().playSound(null, BlockPos.containing(exit), ModSounds.RIFT_BREAK.get(),
                SoundSource.HOSTILE, 9.0F, 1.05F);
        head.level().broadcastEntityEvent(head, DevourerHeadEntity.EVENT_WARP_BURST);
        spawnMaelstromBarrage(exit, dive, target);
        commitDir = dive;
        double speed = currentSpeed(DogConfig.COMMON.aggressiveSpeed.get())
                * DogConfig.COMMON.surgeSpeedMultiplier.get() * MAELSTROM_DIVE_SPEED_MULT;
        head.setDeltaMovement(dive.scale(speed));
        faceAlong(dive);
        // The exit becomes the reference point for measuring how far the dive has gone.
        maelstromRift = exit;
        maelstromTucking = false;
        maelstromDiving = true;
        maelstromStageTicks = 0;
    }

    private void tickMaelstromDive(LivingEntity target) {
        // Bend the dive toward the target's eye each tick.
        if (commitDir != null) {
            Vec3 aim = target.getEyePosition().subtract(head.position());
            if (aim.lengthSqr() > 1.0E-6) commitDir = bendToward(commitDir, aim.normalize(), P2_LUNGE_TRACK_DEG);
        }
        driveAlongCommit(currentSpeed(DogConfig.COMMON.aggressiveSpeed.get())
                * DogConfig.COMMON.surgeSpeedMultiplier.get() * MAELSTROM_DIVE_SPEED_MULT);
        if (head.tickCount % 3 == 0) {
            head.level().broadcastEntityEvent(head, DevourerHeadEntity.EVENT_WARP_TRAIL);
        }
        // A lunge ends 55 blocks past the exit, or after 40 ticks.
        boolean past = maelstromRift != null
                && head.position().distanceToSqr(maelstromRift) > MAELSTROM_DIVE_DISTANCE * MAELSTROM_DIVE_DISTANCE;
        if (past || maelstromStageTicks >= MAELSTROM_DIVE_CAP_TICKS) {
            maelstromLunge++;
            maelstromDiving = false;
            maelstromRift = null;
            commitDir = null;
            if (maelstromLunge >= MAELSTROM_LUNGES) {
                transitionTo(DevourerPhase.PASSIVE);
            }
        }
    }

    /** Barrage from the exit rift: an outer and an inner ring of fireballs
     * along the dive, plus a narrow fan aimed at the target. */
    private void spawnMaelstromBarrage(Vec3 rift, Vec3 dive, LivingEntity target) {
        ServerLevel level = (ServerLevel) head.level();
        Vec3 side = dive.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < 1.0E-6) side = dive.cross(new Vec3(1, 0, 0));
        side = side.normalize();
        // side and up, together with dive, form the frame the rings are drawn in.
        Vec3 up = side.cross(dive).normalize();
        double speed = DogConfig.COMMON.fireballSpeed.get();
        spawnFireballRingAt(rift, dive, side, up, MAELSTROM_RING_OUTER, 0.0, 0.62, speed);
        // Outer ring: 18 shots at 20° spacing. Inner ring: 12 shots at 30°, turned 15° (π/12) so
        // its shots fall between the outer ones.
        spawnFireballRingAt(rift, dive, side, up, MAELSTROM_RING_INNER, Math.PI / 12.0, 0.42, speed);
        // Narrow fan around the lead aim.
        Vec3 aim = predictAim(target, speed).subtract(rift).normalize();
        for (int i = 0; i < MAELSTROM_AIMED_FAN; i++) {
            // Seven shots from −24° to +24° in 8° steps.
            double a = Math.toRadians(-24.0 + (48.0 * i) / (MAELSTROM_AIMED_FAN - 1));
            Vec3 shot = aim.scale(Math.cos(a)).add(side.scale(Math.sin(a))).normalize();
            spawnFireball(level, rift.add(shot.scale(3.0)), shot.scale(speed * FAN_SPEED_MULT));
        }
        level.playSound(null, BlockPos.containing(rift), ModSounds.FIREBALL.get(), SoundSource.HOSTILE, 8.0F, 0.85F);
    }

    /** One ring of fireballs around the dive axis; each velocity blends the dive
     * direction with the ring's outward direction by {@code radialMix}. */
    private void spawnFireballRingAt(Vec3 rift, Vec3 dive, Vec3 side, Vec3 up, int count, double phase, double radialMix, double speed) {
        ServerLevel level = (ServerLevel) head.level();
        for (int i = 0; i < count; i++) {
            double angle = phase + (i * (Math.PI * 2.0 / count));
            Vec3 radial = side.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
            // With a mix of 0.62, the velocity is 38% dive and 62% outward before normalizing.
            Vec3 velocity = dive.scale(1.0 - radialMix).add(radial.scale(radialMix)).normalize().scale(speed);
            spawnFireball(level, rift.add(radial.scale(3.0)), velocity);
        }
    }

    private void spawnFireball(ServerLevel level, Vec3 pos, Vec3 velocity) {
        DogFireballEntity.makeRoomFor(level, DogConfig.COMMON.maxConcurrentFireballs.get());
        DogFireballEntity fireball = ModEntities.FIREBALL.get().create(level);
        if (fireball == null) return;
        fireball.setOwner(head);
        fireball.setPos(pos);
        fireball.setDeltaMovement(velocity);
        level.addFreshEntity(fireball);
    }

    /** DYING: coast to a stop while segments break on an eased time schedule,
     * then the soul flash, the funeral explosion and finally removal. */
    private void tickDying(@Nullable LivingEntity target) {
        // Runs only on the first dying tick, because deathTicks is incremented immediately after.
        if (deathTicks == 0) {
            // Kept at least 1. With no segments left, removedSoFar already equals that value, so
            // the break loop never runs.
            deathInitialSegments = Math.max(1, head.remainingSegmentCount());
            broadcastPhase2(ClientboundPhase2Packet.STAGE_DEATH_BEGIN, head.position());
        }
        deathTicks++;

        // Keep the current heading with decaying speed, then hold still.
        if (deathTicks < DEATH_STILL_AT) {
            Vec3 v = head.getDeltaMovement();
            double sp = v.length();
            // A stopped head keeps coasting along its look direction.
            Vec3 dir = sp > 1.0E-4 ? v.scale(1.0 / sp) : head.getLookAngle();
            // Speed drops by 5% a tick down to a floor of 0.05. A speed of 2.0 reaches the floor
            // after about 74 ticks.
            head.setDeltaMovement(dir.scale(Math.max(MIN_DEATH_SPEED, sp * DEATH_SLOWDOWN)));
            faceAlong(dir);
        } else {
            head.setDeltaMovement(Vec3.ZERO);
        }

        // Ease-in schedule for breaking segments, capped per tick.
        if (deathTicks <= DEATH_DISINTEGRATE_TICKS) {
            double progress = deathTicks / (double) DEATH_DISINTEGRATE_TICKS;
            // Ease-in with exponent 2.2. With 40 segments at tick 84, progress is 0.5 and 0.5^2.2
            // ≈ 0.218, so 8 segments should be gone.
            int targetRemoved = (int) (deathInitialSegments * Math.pow(progress, DEATH_DISINTEGRATE_EASE));
            int removedSoFar = deathInitialSegments - head.remainingSegmentCount();
            int budget = DEATH_MAX_BREAKS_PER_TICK;
            // At most 5 breaks per tick, so a long body can fall behind the curve. Breaking
            // happens only up to tick 168, and whatever is behind by then is not caught up here.
            for (int n = removedSoFar; n < targetRemoved && budget > 0; n++, budget--) {
                Vec3 pos = head.removeRandomSegment();
                if (pos == null) break; // no segments left
                head.level().playSound(null, BlockPos.containing(pos), ModSounds.SEGMENT_BREAK.get(),
                        SoundSource.HOSTILE, 3.0F, 0.8F + head.getRandom().nextFloat() * 0.4F);
                broadcastPhase2(ClientboundPhase2Packet.STAGE_DEATH_SEGMENT_BREAK, pos);
            }
        }
        // Exact-tick checks, so the flash and the funeral each fire once. The sequence is:
        // breaking ends at 168, the body stops at 172, flash at 182, funeral at 188, finishFuneral
        // from 200.
        if (deathTicks == DEATH_FLASH_AT) {
            broadcastPhase2(ClientboundPhase2Packet.STAGE_DEATH_FLASH, head.position());
        }
        if (deathTicks == DEATH_FUNERAL_AT) {
            broadcastPhase2(ClientboundPhase2Packet.STAGE_DEATH_FUNERAL, head.position());
            head.level().playSound(null, head.blockPosition(), ModSounds.DEATH_EXPLOSION.get(),
                    SoundSource.HOSTILE, 14.0F, 1.0F);
            head.level().playSound(null, head.blockPosition(), ModSounds.RIFT_BREAK.get(),
                    SoundSource.HOSTILE, 14.0F, 0.75F);
        }
        if (deathTicks >= DEATH_DURATION) {
            head.finishFuneral();
        }
    }

    /** Commit to the transition: open the vortex above the player and head for it. */
    private void beginTransition(@Nullable LivingEntity target) {
        Vec3 anchor = target != null ? target.position() : head.position();
        Vec3 vortex = anchor.add(0, VORTEX_HEIGHT, 0);
        head.setVortexPos(vortex);
        // transitionTo resets transitionStage to OPENING and clears the consume counters, so the
        // rift sequence always starts from its first stage.
        transitionTo(DevourerPhase.TRANSITION);
        head.level().playSound(null, BlockPos.containing(vortex), ModSounds.RIFT_OPEN.get(), SoundSource.HOSTILE, 10.0F, 1.0F);
        broadcastPhase2(ClientboundPhase2Packet.STAGE_VORTEX_OPEN, vortex);
    }

    /** The phase 2 transition: move below the rift, dive in, circle until the
     * tail is in, then hold while the rift cracks and finally unleash phase 2. */
    private void tickTransition(@Nullable LivingEntity target) {
        Vec3 vortex = head.getVortexPos();
        switch (transitionStage) {
            case OPENING -> {
                // Move below the vortex, then dive once in position or on timeout.
                Vec3 staging = vortex.add(0, -APPROACH_DEPTH, 0);
                // Below the rift the head flies at 3.25. The departure uses 2.08, which equals
                // DIVE_SPEED × DEPART_SPEED_MULT (2.6 × 0.8).
                steer(staging, 3.25, DIVE_TURN_RATE_DEG);
                transitionTicks++;
                // Squared distance: within 7 blocks of the staging point.
                boolean inPosition = head.position().distanceToSqr(staging) < APPROACH_ARRIVE_RADIUS * APPROACH_ARRIVE_RADIUS;
                if ((transitionTicks >= OPENING_TICKS && inPosition)
                        || transitionTicks >= OPENING_TIMEOUT_TICKS) {
                    transitionTicks = 0;
                    transitionStage = TransitionStage.DIVE;
                }
            }
            case DIVE -> {
                steer(vortex, DIVE_SPEED, DIVE_TURN_RATE_DEG);
                // Squared distance: within 4 blocks of the vortex.
                if (head.position().distanceToSqr(vortex) < VORTEX_ARRIVE_RADIUS * VORTEX_ARRIVE_RADIUS) {
                    transitionStage = TransitionStage.CONSUME;
                    Vec3 rel = head.position().subtract(vortex);
                    consumeAngle = Math.atan2(rel.z, rel.x);
                    head.level().playSound(null, BlockPos.containing(vortex), ModSounds.RIFT_TELEPORT.get(), SoundSource.HOSTILE, 10.0F, 1.0F);
                    broadcastPhase2(ClientboundPhase2Packet.STAGE_HEAD_IN, vortex);
                }
            }
            case CONSUME -> {
                tickConsumeCircle(vortex);
                consumeTicks++;
                // Until the tail is near the vortex — or the timeout.
                Entity tail = head.getTailEntity();
                boolean tailIn = tail == null
                        || tail.position().distanceToSqr(vortex) < VORTEX_CONSUME_RADIUS * VORTEX_CONSUME_RADIUS;
                // The tail counts as in when it is within 7 blocks; a missing tail counts as in.
                // Consuming ends after 300 ticks regardless.
                if (tailIn || consumeTicks >= CONSUME_TIMEOUT_TICKS) {
                    transitionStage = TransitionStage.HOLD;
                    transitionTicks = 0;
                    broadcastPhase2(ClientboundPhase2Packet.STAGE_BODY_IN, vortex);
                }
            }
            case HOLD -> {
                tickConsumeCircle(vortex);
                transitionTicks++;
                // Stage ticks are compared with the counter after its increment, so MUSIC_AT = 1
                // fires on the first HOLD tick. Each cue fires exactly once, and UNLEASH_AT ends
                // HOLD through unleash.
                switch (transitionTicks) {
                    case MUSIC_AT -> broadcastPhase2(ClientboundPhase2Packet.STAGE_MUSIC_SWAP, vortex);
                    case CRACK1_AT -> crack(ClientboundPhase2Packet.STAGE_CRACK_1, vortex, false);
                    case CRACK2_AT -> crack(ClientboundPhase2Packet.STAGE_CRACK_2, vortex, false);
                    case CRACK3_AT -> crack(ClientboundPhase2Packet.STAGE_CRACK_3, vortex, true);
                    case UNLEASH_AT -> unleash(target, vortex);
                    default -> { }
                }
            }
        }
    }

    /** Circles the vortex at the default speed and radius. */
    private void tickConsumeCircle(Vec3 vortex) {
        tickConsumeCircle(vortex, CONSUME_CIRCLE_SPEED, CONSUME_CIRCLE_RADIUS);
    }

    private void tickConsumeCircle(Vec3 vortex, double speed) {
        tickConsumeCircle(vortex, speed, CONSUME_CIRCLE_RADIUS);
    }

    /** Moves the head straight to the next point on a horizontal circle around
     * {@code vortex}. */
    private void tickConsumeCircle(Vec3 vortex, double speed, double radius) {
        // Moves speed / radius radians a tick. The default of 3.5 / 2 is 1.75 rad. The velocity is
        // set to the full offset, so the head jumps to each point rather than steering.
        consumeAngle += speed / radius;
        Vec3 newPos = vortex.add(Math.cos(consumeAngle) * radius, 0, Math.sin(consumeAngle) * radius);
        Vec3 delta = newPos.subtract(head.position());
        head.setDeltaMovement(delta);
        if (delta.lengthSqr() > 1.0E-6) faceAlong(delta.normalize());
    }

    /** One crack of the vortex: a sound and the stage packet. */
    private void crack(byte stage, Vec3 vortex, boolean isBreak) {
        head.level().playSound(null, BlockPos.containing(vortex), (isBreak ? ModSounds.RIFT_BREAK : ModSounds.RIFT_CRACK).get(),
                SoundSource.HOSTILE, 12.0F, 1.0F);
        broadcastPhase2(stage, vortex);
    }

    /** Enter phase 2 and surge out of the vortex toward the player. */
    private void unleash(@Nullable LivingEntity target, Vec3 vortex) {
        // The fallback victim is the nearest player within 256 blocks.
        LivingEntity victim = target != null ? target : head.level().getNearestPlayer(head, PHASE2_PACKET_RANGE);
        // With no player in range the surge heads straight down.
        Vec3 dir = victim != null ? victim.getEyePosition().subtract(vortex).normalize() : new Vec3(0, -1, 0);

        // Set before currentSpeed is read, so the opening surge already includes the phase-2 speed
        // multiplier.
        head.setPhaseTwo();
        // This must run before the surge setup below, because transitionTo puts the charge state
        // back to STEER and clears commitDir.
        transitionTo(DevourerPhase.AGGRESSIVE);
        // Start straight in a surge toward the victim.
        setChargeState(ChargeState.SURGE);
        commitDir = dir;
        double speed = currentSpeed(DogConfig.COMMON.aggressiveSpeed.get()) * DogConfig.COMMON.surgeSpeedMultiplier.get();
        head.setDeltaMovement(dir.scale(speed));
        faceAlong(dir);

        head.level().playSound(null, BlockPos.containing(vortex), ModSounds.RIFT_BREAK.get(), SoundSource.HOSTILE, 12.0F, 0.9F);
        head.level().playSound(null, BlockPos.containing(vortex), ModSounds.SPAWN.get(), SoundSource.HOSTILE, 10.0F, 1.0F);
        broadcastPhase2(ClientboundPhase2Packet.STAGE_UNLEASH, vortex);
        head.broadcastScriptedTaunt("dog.taunt.p2", true);
        // The fan needs a victim to aim at; without one only the surge happens.
        if (victim != null) spawnFireballFan(victim, vortex, dir);
    }

    /** A 3×6 fan of fireballs from the vortex along the dive line. */
    private void spawnFireballFan(LivingEntity victim, Vec3 vortex, Vec3 dir) {
        ServerLevel level = (ServerLevel) head.level();
        Vec3 side = dir.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < 1.0E-6) side = dir.cross(new Vec3(1, 0, 0));
        side = side.normalize();
        // up is perpendicular to both dir and side, so rows spread off the dive line.
        Vec3 up = side.cross(dir).normalize();
        double speed = DogConfig.COMMON.fireballSpeed.get() * FAN_SPEED_MULT;
        for (int row = 0; row < FAN_ROWS; row++) {
            // The three rows sit at −15°, 0° and +15° pitch.
            double pitch = Math.toRadians(-FAN_SPREAD_V_DEG / 2.0
                    + (FAN_SPREAD_V_DEG * row) / (FAN_ROWS - 1));
            // Offset alternate rows by half a column so the gaps break up.
            double stagger = (row & 1) == 1 ? 0.5 : 0.0;
            for (int i = 0; i < FAN_COLS; i++) {
                double yaw = Math.toRadians(-FAN_SPREAD_DEG / 2.0
                        + (FAN_SPREAD_DEG * (i + stagger)) / (FAN_COLS - 1));
                Vec3 shot = dir.scale(Math.cos(yaw) * Math.cos(pitch))
                        .add(side.scale(Math.sin(yaw) * Math.cos(pitch)))
                        .add(up.scale(Math.sin(pitch))).normalize();
                DogFireballEntity fireball = ModEntities.FIREBALL.get().create(level);
                if (fireball == null) continue;
                fireball.setOwner(head);
                fireball.setPos(vortex.add(shot.scale(4.0)));
                fireball.setDeltaMovement(shot.scale(speed));
                level.addFreshEntity(fireball);
            }
        }
        level.playSound(null, BlockPos.containing(vortex), ModSounds.FIREBALL.get(), SoundSource.HOSTILE, 8.0F, 0.8F);
    }

    private void broadcastPhase2(byte stage, Vec3 pos) {
        broadcastPhase2(stage, pos, PHASE2_PACKET_RANGE);
    }

    /** Sends a phase-2 stage packet to players within {@code range} of
     * {@code pos}; {@link Double#MAX_VALUE} reaches every player in the level. */
    private void broadcastPhase2(byte stage, Vec3 pos, double range) {
        ClientboundPhase2Packet packet = new ClientboundPhase2Packet(stage, pos.x, pos.y, pos.z);
        // Double.MAX_VALUE squared overflows to infinity. The flag skips the distance test instead
        // of relying on that.
        boolean everyone = range >= Double.MAX_VALUE;
        for (ServerPlayer player : ((ServerLevel) head.level()).players()) {
            if (everyone || player.position().distanceToSqr(pos) < range * range) {
                DogNetwork.sendToPlayer(player, packet);
            }
        }
    }

    /** Keeps the target inside the laser orbit: a soft push near the edge, a
     * hard pull beyond the radius, and a ceiling above the centre. */
    private void containTarget(LivingEntity target) {
        if (laserCenter == null) return;
        Vec3 fromCenter = target.position().subtract(laserCenter);
        double dx = fromCenter.x, dz = fromCenter.z;
        double distance = Math.sqrt(dx * dx + dz * dz);
        double softStart = LASER_ORBIT_RADIUS * LASER_CONTAINMENT_START_FRACTION;
        boolean corrected = false;
        // softStart is 14 blocks, and distance is at least that here, so dividing by it is safe.
        if (distance > softStart) {
            Vec3 outwardUnit = new Vec3(dx / distance, 0, dz / distance);
            // Outside the radius: cancel outward velocity and pull back in.
            if (distance > LASER_ORBIT_RADIUS) {
                Vec3 velocity = target.getDeltaMovement();
                double outwardSpeed = velocity.dot(outwardUnit);
                if (outwardSpeed > 0) velocity = velocity.subtract(outwardUnit.scale(outwardSpeed));
                // Outward velocity is removed first, so the 0.5 inward pull is never spent against
                // the player's own motion.
                target.setDeltaMovement(velocity.subtract(outwardUnit.scale(LASER_CONTAINMENT_HARD_PULL)));
            } else {
                // Grows linearly from 0 at 14 blocks to 0.8 at 20. At 17 blocks the push is (3 /
                // 6) × 0.8 = 0.4.
                double strength = ((distance - softStart) / (LASER_ORBIT_RADIUS - softStart)) * LASER_CONTAINMENT_PUSH;
                target.push(-outwardUnit.x * strength, 0, -outwardUnit.z * strength);
            }
            corrected = true;
        }
        // Altitude ceiling: more than one orbit radius above the centre pulls down.
        if (fromCenter.y > LASER_ORBIT_RADIUS) {
            Vec3 velocity = target.getDeltaMovement();
            if (velocity.y > 0) velocity = new Vec3(velocity.x, 0, velocity.z);
            target.setDeltaMovement(velocity.subtract(0, LASER_CONTAINMENT_HARD_PULL, 0));
            corrected = true;
        }
        // Marks the velocity change so it is sent to the player's client.
        if (corrected) target.hurtMarked = true;
    }

    /** Spawns the next volley from a picked pattern. Deceptive volleys get a
     * second beam set; near-death phase-2 volleys get three sets. In phase 2 a
     * tracking big beam is added. @return the spawned volley, or {@code null}
     * if it could not be created or no pattern was picked. */
    @Nullable
    private DogLaserVolleyEntity spawnVolley(LivingEntity target, int telegraphTicks, boolean deceptive) {
        ServerLevel level = (ServerLevel) head.level();
        DogLaserVolleyEntity volley = ModEntities.VOLLEY.get().create(level);
        if (volley == null) return null;

        boolean phaseTwoNow = head.isPhaseTwo();
        float healthNow = head.getHealth() / head.getMaxHealth();
        LaserPatternSpec pattern = LaserPatternLibrary.pick(
                head.getRandom(), phaseTwoNow, healthNow, lastPattern);
        // Recorded even when it is null, so the next pick gets null as the previous pattern.
        lastPattern = pattern;
        if (pattern == null) return null;

        Vec3 spawnPos = pattern.spawn() == LaserPatternSpec.Spawn.CASTER
                ? head.position() : target.position();

        int anchorId = -1;
        LaserPatternSpec.Anchors anchors = new LaserPatternSpec.Anchors(
                target.getEyePosition().subtract(spawnPos),
                target.position().subtract(spawnPos),
                head.position().subtract(spawnPos));
        int cap = DogConfig.COMMON.maxBeamsPerVolley.get();
        List<DogLaserVolleyEntity.Beam> beams = pattern.build(head.getRandom(), anchors, cap);

        // Candidates for the extra beam sets of deceptive and triple volleys.
        List<LaserPatternSpec> extras = LaserPatternLibrary.targetSpawned(
                phaseTwoNow, healthNow);

        List<DogLaserVolleyEntity.Beam> combined = new ArrayList<>(beams);
        boolean desperate = head.isPhaseTwo()
                && head.getHealth() / head.getMaxHealth() <= MAELSTROM_HEALTH;
        DogLaserVolleyEntity.Beam bigBeam = null;
        if (head.isPhaseTwo()) {
            Vec3 muzzle = head.position().subtract(spawnPos);
            Vec3 aim = target.getEyePosition().subtract(head.position()).normalize();
            bigBeam = new DogLaserVolleyEntity.Beam(muzzle, aim, 140.0f, BIG_LASER_RADIUS);
            // Deceptive and triple volleys fire the big beam with their last set
            // instead of the first.
            int lockTick = desperate ? (int) (telegraphTicks * 0.44f)
                    : deceptive ? (int) (telegraphTicks * DogLaserVolleyEntity.DECEPTIVE_TELEGRAPH_VISIBLE) : 1;
            // Truncation can make lockTick 0 for short telegraphs, so the lock tick is clamped to
            // at least 1. With a 40-tick telegraph it is 17 for triple volleys, 22 for deceptive
            // ones and 1 otherwise.
            volley.setTrackingBigBeam(muzzle, Math.max(1, lockTick), target.getId(), aim);
            // Plain volleys carry the big beam in their only set. Deceptive volleys put it in the
            // second set and triple volleys in the third.
            if (!deceptive && !desperate) combined.add(bigBeam);
        }

        volley.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
        if (desperate) {
            // Extra patterns are built around the target's feet. For a TARGET-spawned volley this
            // offset is zero and the beams pass through unchanged.
            Vec3 recenter = target.position().subtract(spawnPos);
            // The two extra sets exclude the main pattern, and the second also excludes the first.
            // Once candidates run out the pick is null, and that set builds as an empty list.
            LaserPatternSpec first = pickExtra(extras, pattern, null);
            LaserPatternSpec second = pickExtra(extras, pattern, first);
            List<DogLaserVolleyEntity.Beam> b = new ArrayList<>(
                    offsetBeams(buildExtraPattern(first, target), recenter));
            List<DogLaserVolleyEntity.Beam> c = new ArrayList<>(
                    offsetBeams(buildExtraPattern(second, target), recenter));
            if (bigBeam != null) {
                c.add(bigBeam);
            }
            volley.initTriple(combined, b, c, telegraphTicks);
            level.addFreshEntity(volley);
            return volley;
        }
        List<DogLaserVolleyEntity.Beam> secondBeams = List.of();
        if (deceptive) {
            LaserPatternSpec secondPattern = pickExtra(extras, pattern, null);
            // Extra patterns are built around the target; shift them into the
            // volley's frame.
            Vec3 recenter = target.position().subtract(spawnPos);
            List<DogLaserVolleyEntity.Beam> second = new ArrayList<>(
                    offsetBeams(buildExtraPattern(secondPattern, target), recenter));
            if (bigBeam != null) {
                second.add(bigBeam);
            }
            secondBeams = second;
        }
        volley.init(combined, telegraphTicks, anchorId, secondBeams);
        level.addFreshEntity(volley);
        return volley;
    }

    /** Weighted draw from {@code candidates}, excluding the given patterns by
     * identity. Does not touch the RNG when nothing is left. */
    @Nullable
    private LaserPatternSpec pickExtra(List<LaserPatternSpec> candidates,
                                       @Nullable LaserPatternSpec excludeA, @Nullable LaserPatternSpec excludeB) {
        int total = 0;
        for (LaserPatternSpec spec : candidates) {
            if (spec != excludeA && spec != excludeB) total += spec.weight();
        }
        if (total <= 0) return null;
        // Draws in [0, total). With weights 3 and 1, rolls 0–2 return the first spec and roll 3
        // returns the second.
        int roll = head.getRandom().nextInt(total);
        for (LaserPatternSpec spec : candidates) {
            if (spec == excludeA || spec == excludeB) continue;
            roll -= spec.weight();
            if (roll < 0) return spec;
        }
        return null;
    }

    /** Builds an extra pattern's beams relative to the target's position. */
    private List<DogLaserVolleyEntity.Beam> buildExtraPattern(
            @Nullable LaserPatternSpec spec, LivingEntity target) {
        if (spec == null) return List.of();
        Vec3 origin = target.position();
        // The origin is the target's feet, so the feet anchor is zero.
        LaserPatternSpec.Anchors anchors = new LaserPatternSpec.Anchors(
                target.getEyePosition().subtract(origin), Vec3.ZERO,
                head.position().subtract(origin));
        return spec.build(head.getRandom(), anchors, DogConfig.COMMON.maxBeamsPerVolley.get());
    }

    /** Shifts beam origins by {@code offset}; a near-zero offset returns the list as is. */
    private static List<DogLaserVolleyEntity.Beam> offsetBeams(List<DogLaserVolleyEntity.Beam> beams, Vec3 offset) {
        // The result may be the input list itself, or List.of() from buildExtraPattern. Callers
        // therefore copy it into a new ArrayList before adding the big beam.
        if (offset.lengthSqr() < 1.0E-6) return beams;
        List<DogLaserVolleyEntity.Beam> shifted = new ArrayList<>(beams.size());
        for (DogLaserVolleyEntity.Beam beam : beams) {
            shifted.add(new DogLaserVolleyEntity.Beam(beam.origin().add(offset), beam.direction(), beam.length()));
        }
        return shifted;
    }

    /** Base speed scaled up for each health tier already crossed. */
    private double currentSpeed(double baseSpeed) {
        double healthFraction = head.getHealth() / head.getMaxHealth();
        double multiplier = 1.0;
        // Each threshold is tested independently. At 0.80 health two tiers apply (×1.30), and at
        // 0.50 all four apply (×1.60), before the phase-2 multiplier.
        for (double threshold : SPEED_THRESHOLDS) {
            if (healthFraction <= threshold) multiplier += SPEED_STEP_MULTIPLIER;
        }
        if (head.isPhaseTwo()) multiplier *= DogConfig.COMMON.phase2SpeedMultiplier.get();
        return baseSpeed * multiplier;
    }

    /** Intercept point for the aim: the target's eye moved ahead along its
     * per-tick motion by the estimated travel time, capped at MAX_LEAD_TICKS. */
    private Vec3 predictAim(LivingEntity target, double speed) {
        Vec3 eye = target.getEyePosition();
        // Displacement since the previous tick, taken from the last-tick coordinates.
        Vec3 perTick = new Vec3(target.getX() - target.xo, target.getY() - target.yo, target.getZ() - target.zo);
        if (perTick.lengthSqr() < 1.0E-6) return eye;
        // Lead equals travel time. At 40 blocks and speed 2 that is 20 ticks, and the lead is
        // capped at 30. The max(0.1) guards against a zero speed.
        double interceptTicks = Math.min(head.position().distanceTo(eye) / Math.max(speed, 0.1), MAX_LEAD_TICKS);
        return eye.add(perTick.scale(interceptTicks));
    }

    /**
     * Charge loop toward a lead intercept: steer in, commit when close (a brief
     * lock, then a straight surge), and resume steering once far enough away or
     * after the surge cap. In phase 2, passive surges are followed by a sideways
     * weave and aggressive surges bend toward the live aim.
     *
     * @param surgeCharges whether charges lock first and surge at the boosted,
     *                     telegraphed speed (aggressive); passive surges
     *                     immediately at normal speed without telegraph.
     */
    private void steerWithCommit(LivingEntity target, double speed, double maxTurnDeg, boolean surgeCharges) {
        Vec3 aim = predictAim(target, speed);
        // Radius of the tightest circle the head can fly. For example, speed 1.0 at 10°/tick is
        // 0.1745 rad, about 5.7 blocks. A charge then commits inside about 11.5 blocks and ends
        // beyond about 17.2.
        double turnRadius = speed / Math.toRadians(maxTurnDeg);
        double distance = head.position().distanceTo(aim);

        // State transitions: steer → (lock →) surge → steer.
        if (chargeState == ChargeState.STEER && distance < turnRadius * COMMIT_ENTER_RADII) {
            // Passive charges go straight to SURGE with no tell. Aggressive charges lock first and
            // show the LOCK and SURGE tells.
            setChargeState(surgeCharges ? ChargeState.LOCK : ChargeState.SURGE, surgeCharges);
            lockTicksLeft = CHARGE_LOCK_TICKS;
            surgeTicks = 0;
            commitDir = aim.subtract(head.position()).normalize();
        } else {
            // A surge ends once the aim point is three turn radii away, or after 32 ticks,
            // whichever comes first.
            if (chargeState == ChargeState.SURGE
                    && (distance > turnRadius * COMMIT_EXIT_RADII || surgeTicks >= SURGE_MAX_TICKS)) {
                setChargeState(ChargeState.STEER);
                commitDir = null;
                // The weave follows only passive surges in phase 2. Aggressive surges return
                // straight to steering.
                if (!surgeCharges && head.isPhaseTwo()) beginWeave();
            }
        }

        switch (chargeState) {
            case STEER -> {
                if (weaveTicks > 0 && !surgeCharges && weaveDir != null) {
                    // Weave: steer toward a point offset sideways from the target.
                    weaveTicks--;
                    Vec3 weaveTarget = target.position().add(weaveDir.scale(WEAVE_OFFSET));
                    steer(weaveTarget, speed, maxTurnDeg);
                } else {
                    steer(aim, speed, maxTurnDeg);
                }
            }
            case LOCK -> {
                // Drift slowly while re-aiming the commit at the intercept.
                commitDir = aim.subtract(head.position()).normalize();
                driveAlongCommit(speed * CHARGE_LOCK_SPEED_MULT);
                // The lock lasts CHARGE_LOCK_TICKS (8) ticks before the surge and its sound.
                if (--lockTicksLeft <= 0) {
                    setChargeState(ChargeState.SURGE);
                    surgeTicks = 0;
                    head.level().broadcastEntityEvent(head, DevourerHeadEntity.EVENT_WARP_BURST);
                    head.level().playSound(null, head.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                            SoundSource.HOSTILE, 3.5F, 1.45F);
                }
            }
            case SURGE -> {
                surgeTicks++;
                // Phase 2 bends the committed heading toward the live aim, a few
                // degrees per tick.
                if (surgeCharges && head.isPhaseTwo() && commitDir != null) {
                    Vec3 liveAim = aim.subtract(head.position());
                    if (liveAim.lengthSqr() > 1.0E-6) {
                        commitDir = bendToward(commitDir, liveAim.normalize(), P2_LUNGE_TRACK_DEG);
                    }
                }
                driveAlongCommit(surgeCharges ? speed * DogConfig.COMMON.surgeSpeedMultiplier.get() : speed);
                // Sent every third tick while an aggressive surge lasts.
                if (surgeCharges && head.tickCount % 3 == 0) {
                    head.level().broadcastEntityEvent(head, DevourerHeadEntity.EVENT_WARP_TRAIL);
                }
            }
        }
    }

    /** Starts a weave to a random side of the current heading. */
    private void beginWeave() {
        Vec3 velocity = head.getDeltaMovement();
        // With no usable velocity, the weave side is taken relative to +X.
        Vec3 forward = velocity.lengthSqr() > 1.0E-6 ? velocity.normalize() : new Vec3(1, 0, 0);
        Vec3 side = forward.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < 1.0E-6) side = forward.cross(new Vec3(1, 0, 0));
        side = side.normalize();
        // A coin flip picks which side. The weave then aims 24 blocks off the target for 18 ticks.
        weaveDir = head.getRandom().nextBoolean() ? side : side.scale(-1);
        weaveTicks = WEAVE_TICKS;
    }

    /** Drive along the committed heading at a speed (turning toward it at a
     * capped rate) and face along it. */
    private void driveAlongCommit(double speed) {
        Vec3 velocity = head.getDeltaMovement();
        // From a standstill the head snaps straight onto the committed heading. Otherwise it turns
        // at most 45° a tick.
        Vec3 dir = velocity.lengthSqr() < 1.0E-6 ? commitDir : bendToward(velocity.normalize(), commitDir, COMMIT_SNAP_TURN_RATE_DEG);
        dir = liftFromGround(dir); // a committed charge still avoids the ground
        head.setDeltaMovement(dir.scale(speed));
        faceAlong(dir);
    }

    /**
     * Propulsive steering: the velocity bends toward the target, rotating at
     * most {@code maxTurnDeg} per tick toward the desired direction. The heading
     * carries across ticks on the velocity itself.
     */
    private void steer(Vec3 targetPos, double speed, double maxTurnDeg) {
        Vec3 desired = targetPos.subtract(head.position());
        // When the head is already at the target point, the velocity is left as it was.
        if (desired.lengthSqr() < 1.0E-6) return;
        desired = desired.normalize();

        Vec3 velocity = head.getDeltaMovement();
        // From a standstill the head turns instantly toward the target point; the turn cap only
        // limits changes to an existing heading.
        Vec3 currentDir = velocity.lengthSqr() < 1.0E-6 ? desired : velocity.normalize();

        // Ground avoidance is applied after the turn-rate clamp.
        Vec3 newDir = liftFromGround(bendToward(currentDir, desired, maxTurnDeg));
        head.setDeltaMovement(newDir.scale(speed));
        faceAlong(newDir);
    }

    /** Tilts the direction upward in proportion to how far the head is below
     * the preferred floor height; unchanged when above it, when avoidance is
     * off, or in phases that script their own altitude. */
    private Vec3 liftFromGround(Vec3 dir) {
        double strength = DogConfig.COMMON.groundAvoidance.get();
        // Phases that script their own altitude skip the lift, so dives and circles through rifts
        // are not bent upward.
        if (strength <= 0.0 || isAltitudeScripted(head.getPhase())) return dir;
        double clearance = DogConfig.COMMON.groundClearance.get();
        double depth = preferredFloorY(clearance) - head.getY();
        if (depth <= 0) return dir; // at or above clearance — leave untouched
        // Depth is scaled by the clearance, kept at 1 or more to avoid a zero divisor. For
        // example, 5 blocks under a clearance of 10 gives 0.5 × strength of upward tilt.
        double lift = Mth.clamp(depth / Math.max(1.0, clearance), 0.0, 1.0) * strength;
        Vec3 lifted = dir.add(0, lift, 0);
        // Keep the original heading if the lift cancels it out.
        return lifted.lengthSqr() < 1.0E-6 ? dir : lifted.normalize();
    }

    /** Raises the laser orbit centre so it sits at least one orbit radius above
     * the ground clearance height. */
    private Vec3 liftOrbitCentre(Vec3 centre) {
        if (DogConfig.COMMON.groundAvoidance.get() <= 0.0) return centre;
        double clearance = DogConfig.COMMON.groundClearance.get();
        double lowest = head.level().getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.floor(centre.x), Mth.floor(centre.z)) + clearance;
        // The ring lies in a vertical plane, so a centre one radius above ground + clearance keeps
        // the ring's lowest point at the clearance height.
        double minCentreY = lowest + LASER_ORBIT_RADIUS;
        return centre.y >= minCentreY ? centre : new Vec3(centre.x, minCentreY, centre.z);
    }

    /** Floor height under the head: MOTION_BLOCKING_NO_LEAVES plus clearance. */
    private double preferredFloorY(double clearance) {
        int x = Mth.floor(head.getX());
        int z = Mth.floor(head.getZ());
        return head.level().getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + clearance;
    }

    /** Phases that control their own altitude and skip ground avoidance. */
    private static boolean isAltitudeScripted(DevourerPhase phase) {
        return phase == DevourerPhase.INTRO
                || phase == DevourerPhase.TRANSITION
                || phase == DevourerPhase.DEPARTING
                || phase == DevourerPhase.DEVOUR
                || phase == DevourerPhase.DYING;
    }

    /** Rotates {@code currentDir} toward {@code desired} by at most {@code maxTurnDeg}. */
    private static Vec3 bendToward(Vec3 currentDir, Vec3 desired, double maxTurnDeg) {
        // The dot product of two unit vectors can land just outside [-1, 1] through rounding, and
        // acos would then return NaN; the clamp keeps the angle defined.
        double angle = Math.acos(Mth.clamp(currentDir.dot(desired), -1.0, 1.0));
        double maxTurn = Math.toRadians(maxTurnDeg);
        // Also returns early for a near-zero angle, because the interpolation below divides by
        // sin(angle).
        if (angle <= maxTurn || angle < 1.0E-4) return desired;
        double sinAngle = Math.sin(angle);
        // Spherical interpolation by a fixed angle. With 90° between the vectors and a 45° cap, a
        // = b = sin45°/sin90° ≈ 0.707, so the result points 45° from each.
        double a = Math.sin(angle - maxTurn) / sinAngle;
        double b = Math.sin(maxTurn) / sinAngle;
        return currentDir.scale(a).add(desired.scale(b)).normalize();
    }

    /**
     * Sets the head's yaw and pitch to face {@code direction}. Yaw is only
     * updated when the direction has a horizontal component.
     */
    private void faceAlong(Vec3 direction) {
        if (direction.horizontalDistanceSqr() > 1.0E-6) {
            // Converts radians to degrees, then subtracts 90 so that +Z gives yaw 0. For example,
            // (0, 0, 1) gives atan2 = 90°, so the yaw is 0.
            float yaw = (float) Math.toDegrees(Math.atan2(direction.z, direction.x)) - 90.0f;
            head.setYRot(yaw);
        }
        double horizontal = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        // Negated so that an upward direction gives a negative pitch, which is how the head's
        // pitch reads as looking up.
        float pitch = (float) -Math.toDegrees(Math.atan2(direction.y, horizontal));
        head.setXRot(pitch);
    }

    /**
     * Resets every per-phase counter and sub-state. It does not reset maelstromLast, lastPattern,
     * eulogyStarted, departureStarted or the devour and death state, so those carry across phases.
     */
    private void transitionTo(DevourerPhase newPhase) {
        head.setPhase(newPhase);
        phaseTicks = 0;
        introTicks = 0;
        introDescended = false;
        introCircleTicks = 0;
        introOrbitAngle = 0.0;
        setChargeState(ChargeState.STEER);
        lockTicksLeft = 0;
        surgeTicks = 0;
        weaveTicks = 0;
        weaveDir = null;
        commitDir = null;
        laserApproaching = false;
        laserApproachTicks = 0;
        laserOrbitTicks = 0;
        laserTheta = 0.0;
        laserPhi = 0.0;
        laserCenter = null;
        laserVolleyIndex = 0;
        laserNextVolleyTick = 0;
        transitionStage = TransitionStage.OPENING;
        transitionTicks = 0;
        consumeAngle = 0.0;
        consumeTicks = 0;
        maelstromLunge = 0;
        maelstromDiving = false;
        maelstromTucking = false;
        maelstromStageTicks = 0;
        maelstromRift = null;
    }
}
