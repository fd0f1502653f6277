package it.altedor.dog.client.sound;

import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.entity.boss.DevourerPhase;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side boss music director. Looks for a living Devourer head, picks the track that fits
 * its phase, streams it through {@link DogAudioEngine} while keeping vanilla music stopped, and
 * fades the track out when the player dies, the boss is gone or departs, or the boss music
 * volume is set to zero.
 *
 * <p>The target volume is the boss music slider times Minecraft's master volume, and is lowered
 * while the boss is in its laser phase.
 */
@EventBusSubscriber(modid = "dog", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class DogBossMusic {

    /** Which of the boss fight's three music files a voice is playing. */
    private enum Track {
        /** "Scourge of the Universe", with an intro. */
        SCOURGE(
                file("scourge_intro"),
                file("scourge_of_the_universe")
        ),
        /** "Universal Collapse", with an intro; used in phase two and the transition. */
        COLLAPSE(
                file("collapse_intro"),
                file("universal_collapse")
        ),
        /** "Eulogy for the Ego", loop only; used while the boss is dying or nearly dead. */
        EULOGY(
                null,
                file("eulogy_for_the_ego")
        );

        @Nullable
        final ResourceLocation intro;
        final ResourceLocation loop;

        Track(@Nullable ResourceLocation intro, ResourceLocation loop) {
            this.intro = intro;
            this.loop = loop;
        }

        private static ResourceLocation file(String name) {
            // For example, "scourge_intro" becomes dog:sounds/music/scourge_intro.ogg.
            return ResourceLocation.fromNamespaceAndPath("dog", "sounds/music/" + name + ".ogg");
        }
    }

    /** Re-scan for bosses every 20 ticks (1 s). */
    private static final int SCAN_INTERVAL_TICKS = 20;

    /** Fade-out length, in ticks (4 s at 20 TPS). */
    private static final int FADE_OUT_TICKS = 80;

    /** Ticks a tracked boss can be absent before it is treated as gone (~5 s). */
    private static final int BOSS_LOST_GRACE_TICKS = 100;

    /** Volume multiplier while the boss is in its laser phase. */
    private static final float LASER_DUCK = 0.40f;

    /** Fraction of the distance to the target volume covered each tick. */
    private static final float VOLUME_LERP = 0.08f;

    /**
     * A started track together with the boss it follows and its fade state.
     */
    private static final class Playing {
        final Track track;
        final MusicVoice voice;
        /**
         * Not final, because tick can switch to another living head.
         */
        DevourerHeadEntity boss;
        float volume; // 0..1 final gain
        int bossMissingTicks = 0;

        boolean fadingOut = false;
        float fadeStartVolume = 0f;
        int fadeElapsed = 0;

        private Playing(Track track, MusicVoice voice, DevourerHeadEntity boss, float volume) {
            this.track = track;
            this.voice = voice;
            this.boss = boss;
            this.volume = volume;
        }

        static Playing start(DevourerHeadEntity boss, Track track, float volume) {
            return start(boss, track, volume, false);
        }

        static Playing start(DevourerHeadEntity boss, Track track, float volume, boolean introFirst) {
            return new Playing(track, DogAudioEngine.play(
                    introFirst ? track.intro : null, track.loop, volume), boss, volume);
        }

        void beginFade() {
            if (!fadingOut) {
                fadingOut = true;
                fadeStartVolume = volume;
                fadeElapsed = 0;
            }
        }

        /**
         * Advance the fade; returns true once the voice is fully silent and stopped.
         */
        boolean tickFade() {
            fadeElapsed++;
            // p goes from 0 to 1 over FADE_OUT_TICKS and is eased in and out quadratically. At
            // tick 20, p = 0.25 and eased = 0.125; at tick 60, p = 0.75 and eased = 0.875.
            float p = Math.min(1f, fadeElapsed / (float) FADE_OUT_TICKS);
            float eased = p < 0.5f ? (2f * p * p) : (1f - 2f * (1f - p) * (1f - p));
            volume = fadeStartVolume * (1f - eased);
            voice.setGain(volume);
            // Stops early once the gain is under 0.001, and otherwise on the final tick.
            if (p >= 1f || volume <= 0.001f) {
                voice.requestStop();
                return true;
            }
            return false;
        }

        void tick() {
            Minecraft mc = Minecraft.getInstance();

            // A null player does not count as dead.
            boolean playerDead = mc.player != null && !mc.player.isAlive();

            // Here only a head that is still present but dead counts as gone. A removed head is
            // handled by the grace period below.
            boolean bossGone = !boss.isRemoved() && !boss.isAlive();
            if (boss.isRemoved()) {
                bossMissingTicks++;
                // While the tracked head is removed, periodically look for another living head
                // to follow instead of ending the track.
                if (bossMissingTicks % SCAN_INTERVAL_TICKS == 0 && mc.level != null) {
                    for (Entity entity : mc.level.entitiesForRendering()) {
                        if (entity instanceof DevourerHeadEntity head && head.isAlive()
                                && head.getPhase() != DevourerPhase.DEVOUR) {
                            boss = head;
                            bossMissingTicks = 0;
                            break;
                        }
                    }
                }
                // The search runs at 20, 40, 60, 80 and 100 missing ticks. Without a replacement,
                // the boss counts as gone at tick 101.
                if (bossMissingTicks > BOSS_LOST_GRACE_TICKS) {
                    bossGone = true;
                }
            } else {
                bossMissingTicks = 0;
            }

            // A departing boss ends the music as well.
            boolean leaving = !boss.isRemoved() && boss.getPhase() == DevourerPhase.DEPARTING;

            // Checked every tick, and currentVolume reads the live slider, so setting it to Off
            // fades the music even while Sound Options is open.
            boolean disabled = BossMusicSoundOption.currentVolume() <= 0.0;

            // fadeOut moves this track to the fading list, and nothing more is done to it here.
            if (playerDead || bossGone || disabled || leaving) {
                fadeOut();
                return;
            }

            float target = (float) BossMusicSoundOption.currentVolume() * masterVolume();
            if (boss.getPhase() == DevourerPhase.LASER) {
                target *= LASER_DUCK;
            }
            // Each tick covers 8% of the remaining gap: from 0 toward 1 the gain goes 0.08, then
            // 0.1536. A swapped-in track starting at 0 rises this way.
            volume += (target - volume) * VOLUME_LERP;
            voice.setGain(volume);
        }
    }

    /**
     * Minecraft's master volume, read live from the options so slider changes take effect
     * immediately.
     */
    private static float masterVolume() {
        return Minecraft.getInstance().options.getSoundSourceVolume(SoundSource.MASTER);
    }

    @Nullable
    private static Playing current;

    /**
     * Tracks fading out; each is dropped once tickFade reports it stopped.
     */
    private static final List<Playing> fading = new ArrayList<>();
    private static int scanCooldown = 0;

    /**
     * How long a request from {@link #requestIntroStart()} stays valid, in ticks.
     */
    private static final int INTRO_REQUEST_TTL_TICKS = 200;

    private static int introRequestTicks = 0;

    /**
     * Ticks a freshly appeared head is ignored, so that its synced phase has time to arrive.
     */
    private static final int DATA_SYNC_GRACE_TICKS = 3;

    private DogBossMusic() {
    }

    /**
     * Fades out and stops the current track over {@link #FADE_OUT_TICKS}.
     */
    public static void fadeOut() {
        // Does nothing when no track is current.
        if (current != null) {
            current.beginFade();
            fading.add(current);
            current = null;
        }
    }

    /**
     * Lets the next boss track start with its intro and makes the next tick scan for the boss.
     */
    public static void requestIntroStart() {
        introRequestTicks = INTRO_REQUEST_TTL_TICKS;
        scanCooldown = 0;
    }

    /**
     * Cross-fades the current track into "Universal Collapse", starting with its intro.
     */
    public static void swapToPhase2() {
        swapTrack(Track.COLLAPSE, true);
    }

    /**
     * Cross-fades the current track into "Eulogy for the Ego".
     */
    public static void swapToEulogy() {
        swapTrack(Track.EULOGY, false);
    }

    private static void swapTrack(Track next, boolean introThenLoop) {
        // Does nothing when no track is current or the target track is already playing, so
        // repeated calls never restart it.
        if (current == null || current.track == next) {
            return;
        }
        Playing old = current;
        old.beginFade();
        fading.add(old);
        // The new track follows the old track's boss and starts at 0 gain while the old one fades,
        // which gives a cross-fade. Eulogy has no intro, so it always starts at the loop.
        current = Playing.start(old.boss, next, 0f, introThenLoop && next.intro != null);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // Analysis gets the current voice, or the disc's analysis voice (null without a disc).
        DogMusicAnalysis.update(current != null ? current.voice : DogDiscVisualizer.analysisVoice());

        // Fades advance before the level check, so they still finish and stop once the world is
        // gone.
        fading.removeIf(Playing::tickFade);

        // Without a level, the current track stops at once with no fade.
        if (mc.level == null) {
            if (current != null) {
                current.voice.requestStop();
                current = null;
            }
            return;
        }

        if (current != null) {
            // A voice that is finished frees the slot, so the scan below can start a new track.
            if (current.voice.isFinished()) {
                current = null;
            } else {
                current.tick();
                // Repeated every tick, so vanilla music that starts during the fight is cut again.
                mc.getMusicManager().stopPlaying();
                return;
            }
        }

        // The intro request expires only while no track is current.
        if (introRequestTicks > 0) {
            introRequestTicks--;
        }

        // Pre-decrement: a cooldown of 1 scans on the next tick. requestIntroStart sets 0, so the
        // next tick scans at -1.
        if (--scanCooldown > 0) {
            return;
        }
        // Scans every tick while an intro request is pending, otherwise every 20 ticks.
        scanCooldown = introRequestTicks > 0 ? 1 : SCAN_INTERVAL_TICKS;
        if (BossMusicSoundOption.currentVolume() <= 0.0) {
            return;
        }

        // Boss music only starts for a living player.
        if (mc.player == null || !mc.player.isAlive()) {
            return;
        }

        // The first head that qualifies decides the track.
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (!(entity instanceof DevourerHeadEntity head) || !head.isAlive()
                    || head.getPhase() == DevourerPhase.DEVOUR
                    || head.getPhase() == DevourerPhase.DEPARTING) {
                continue;
            }
            DevourerPhase phase = head.getPhase();
            // Give a just-spawned head a few ticks for its phase to sync before reading it.
            if (head.tickCount < DATA_SYNC_GRACE_TICKS) {
                scanCooldown = 1;
                return;
            }
            // A head in its intro waits until an intro start has been requested.
            if (phase == DevourerPhase.INTRO && introRequestTicks <= 0) {
                scanCooldown = 1;
                return;
            }
            // Eulogy while dying or at 5% health in phase two; Collapse in phase two or the
            // transition; otherwise Scourge.
            boolean eulogyStretch = phase == DevourerPhase.DYING
                    || head.isPhaseTwo() && head.getHealth() <= head.getMaxHealth() * 0.05f;
            // With a max health of 1000, a phase-two head at 50 health or less gets Eulogy.
            Track track = eulogyStretch ? Track.EULOGY
                    : head.isPhaseTwo() || phase == DevourerPhase.TRANSITION
                            ? Track.COLLAPSE : Track.SCOURGE;

            // Only the Scourge theme starts with its intro, when one was requested or the boss
            // is still in its intro phase.
            boolean introThenLoop = track == Track.SCOURGE
                    && (introRequestTicks > 0 || phase == DevourerPhase.INTRO);
            // Consumed here so that a later boss does not start with its intro.
            introRequestTicks = 0;
            // Starts at the full target gain instead of fading in.
            current = Playing.start(head, track,
                    (float) BossMusicSoundOption.currentVolume() * masterVolume(), introThenLoop);
            mc.getMusicManager().stopPlaying();
            return;
        }
    }

}
