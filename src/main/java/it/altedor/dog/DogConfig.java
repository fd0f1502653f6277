/*
 * Declares the mod's client and common settings as two NeoForge config specs and gives the rest of
 * the mod typed handles for reading them. A static initializer runs each holder's constructor once
 * through a ModConfigSpec.Builder. The constructor records every key under its push/pop section,
 * and configure returns the holder paired with the built spec. Callers keep the public handles and
 * read them when needed. Enum handles go through readEnum, which accepts raw Strings from
 * hand-edited files and falls back to the default. EffectQuality turns the client quality setting
 * into scaled counts, and dumpCommon and commonValue reach the Common handles by reflection using
 * dotted section.key paths.
 */
package it.altedor.dog;

import it.altedor.dog.client.DogGlowColor;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * All tunable values, split per side. Client-only values (sound, rendering) live
 * in {@link #CLIENT}; gameplay values live in {@link #COMMON}.
 */
public final class DogConfig {

    /**
     * The client value handles. This instance and CLIENT_SPEC come out of the same configure call,
     * so every handle in it belongs to that spec and to no other.
     */
    public static final Client CLIENT;
    /**
     * The built client spec, holding every key, section, range and validator that the Client
     * constructor declared.
     */
    public static final ModConfigSpec CLIENT_SPEC;
    /**
     * The common holder and its spec, paired the same way as the client ones. dumpCommon and
     * commonValue read their handles from this instance by reflection.
     */
    public static final Common COMMON;
    public static final ModConfigSpec COMMON_SPEC;

    static {
        // configure passes a fresh builder to the Client constructor and builds the spec from
        // whatever that constructor defined. Every key must therefore be declared inside the
        // constructor, because the spec is fixed once configure returns. getLeft is the holder and
        // getRight is the spec.
        Pair<Client, ModConfigSpec> client = new ModConfigSpec.Builder().configure(Client::new);
        CLIENT = client.getLeft();
        CLIENT_SPEC = client.getRight();

        // A second, separate builder, so common keys end up in their own spec. A common key may
        // share a name with a client key without clashing.
        Pair<Common, ModConfigSpec> common = new ModConfigSpec.Builder().configure(Common::new);
        COMMON = common.getLeft();
        COMMON_SPEC = common.getRight();
    }

    /**
     * Holds the client-side handles. Declaration order here is for grouping only. Each key's path
     * and section come from the define calls in the constructor, not from the order of these
     * fields.
     */
    public static final class Client {
        public final ModConfigSpec.DoubleValue bossMusicVolume;
        public final ModConfigSpec.BooleanValue musicReactiveVfx;
        public final ModConfigSpec.BooleanValue voidVignetteEnabled;
        public final ModConfigSpec.DoubleValue voidVignetteIntensity;
        public final ModConfigSpec.DoubleValue bossBarHaloIntensity;
        public final ModConfigSpec.DoubleValue bossBarSpectrumIntensity;

        public final ModConfigSpec.DoubleValue reactiveSkyIntensity;

        public final ModConfigSpec.EnumValue<EffectQuality> effectQuality;
        public final ModConfigSpec.BooleanValue chargeEffectsEnabled;
        public final ModConfigSpec.BooleanValue maelstromRiftsEnabled;
        public final ModConfigSpec.BooleanValue screenShakeEnabled;
        public final ModConfigSpec.DoubleValue bodyDetailDistanceScale;
        public final ModConfigSpec.BooleanValue cullBuriedSegments;

        public final ModConfigSpec.DoubleValue musicReactiveIntensity;

        public final ModConfigSpec.BooleanValue bossRadarEnabled;
        public final ModConfigSpec.DoubleValue bossRadarSize;
        public final ModConfigSpec.IntValue bossRadarRange;
        public final ModConfigSpec.DoubleValue bossRadarOpacity;
        /**
         * Stored as a plain string handle rather than a parsed colour. The define call below
         * attaches a predicate, so only strings that DogGlowColor.isValid accepts count as valid
         * for this key.
         */
        public final ModConfigSpec.ConfigValue<String> bodyGlowColor;

        public final ModConfigSpec.DoubleValue bossRadarDeadZone;

        /**
         * Use this rather than effectQuality.get(), which can hand back a raw String from a
         * hand-edited file. For example, a file value of " medium " comes back as MEDIUM, and
         * "ULTRA" comes back as the default, HIGH.
         */
        public EffectQuality effectQuality() {
            return readEnum(effectQuality, EffectQuality.class);
        }

        /**
         * Package-private, because only configure should run it. Every define between a push and
         * its matching pop lands in that section, so this handle's path is sound.bossMusicVolume.
         */
        Client(ModConfigSpec.Builder b) {
            // The sound section holds a single key.
            b.push("sound");
            // Limited to 0.0 to 1.0 with a default of 1.0. The lower bound of 0 is what allows the
            // comment's "0 disables" case.
            bossMusicVolume = b
                .comment(
                        "Volume of the boss soundtrack. Independent of the vanilla Music",
                        "slider, and scaled by Master volume only. 0 disables boss music.")
                .defineInRange("bossMusicVolume", 1.0, 0.0, 1.0);
            // Closes sound before visuals opens. Without this pop, every visual key would nest one
            // level deeper, becoming sound.visuals.effectQuality, for example.
            b.pop();

            // Every remaining client key sits under visuals, up to the pop at the end of the
            // constructor.
            b.push("visuals");
            // defineEnum writes the constant's name into the file with HIGH as the default. The
            // effectQuality() accessor above is the read path that tolerates hand-edited text.
            effectQuality = b
                .comment(
                        "Detail level for his world effects (charge rings, shockwaves, rifts).",
                        "Lower this first if the fight runs badly.",
                        "HIGH / MEDIUM (60%) / LOW (35%) / OFF.",
                        "OFF still plays the same fight: only the effects go, not the boss,",
                        "his attacks or their damage.")
                .defineEnum("effectQuality", EffectQuality.HIGH);
            chargeEffectsEnabled = b
                .comment(
                        "Rings and tears thrown off by his charge.",
                        "The heaviest single effect; turn off if charges cause frame drops.")
                .define("chargeEffectsEnabled", true);
            maelstromRiftsEnabled = b
                .comment(
                        "Draw the rifts he opens during phase 2 lunges.",
                        "The lunge itself happens either way.")
                .define("maelstromRiftsEnabled", true);
            screenShakeEnabled = b
                .comment(
                        "Camera shake during charges, lasers and the phase 2 eruption.",
                        "Costs no performance; turn off for comfort.")
                .define("screenShakeEnabled", true);
            cullBuriedSegments = b
                .comment(
                        "Skip drawing body segments buried inside solid blocks.",
                        "He passes through terrain, so much of the body is often inside rock.",
                        "Turn off if segments vanish while you can still see them.")
                .define("cullBuriedSegments", true);
            // Ranges from 0.0 to 8.0. The config text describes lowering it as trading detail for
            // speed, which makes 0 the most aggressive setting the spec allows.
            bodyDetailDistanceScale = b
                .comment(
                        "How far away segments keep their spikes. Past it they draw plain.",
                        "Spikes are most of the body's rendering cost, and most of a 340 block",
                        "worm is far away at any moment, so this is the biggest performance",
                        "lever after effectQuality.",
                        "1.0 is intended. Lower for speed, raise if you see spikes pop in.")
                .defineInRange("bodyDetailDistanceScale", 1.0, 0.0, 8.0);
            bossRadarEnabled = b
                .comment(
                        "Overhead trace of his body drawn around the crosshair, which stands",
                        "in for you. He is 340 blocks long, so which end is near you matters",
                        "more than a compass bearing would tell you.")
                .define("bossRadarEnabled", true);
            // Bounded from 0.4 to 3.0, so the trace can shrink to 40 percent of the intended size
            // at most.
            bossRadarSize = b
                .comment(
                        "How far the trace spreads from the crosshair. 1.0 is the intended",
                        "look; raise it for more room to read, lower it to keep the view clear.")
                .defineInRange("bossRadarSize", 1.0, 0.4, 3.0);
            // An IntValue rather than a double, with range 48 to 1024 and default 200.
            bossRadarRange = b
                .comment(
                        "How many blocks the outer edge represents. Anything further away is",
                        "pinned to the edge rather than dropped.")
                .defineInRange("bossRadarRange", 200, 48, 1024);
            // The lower bound is 0.1, not 0, so the trace cannot be made fully transparent through
            // this key.
            bossRadarOpacity = b
                .comment(
                        "Opacity of the trace. It sits over the middle of the screen, so this",
                        "is the setting to reach for if it distracts.")
                .defineInRange("bossRadarOpacity", 1.0, 0.1, 1.0);
            // The validator first type-checks the object with a pattern match and then leaves the
            // format check to DogGlowColor.isValid. The default "6A2FA0" is given without a
            // leading '#'.
            bodyGlowColor = b
                .comment(
                        "Colour of his outline, as RRGGBB hex.",
                        "bodyGlow in the common config turns the outline off entirely.")
                .define("bodyGlowColor", "6A2FA0",
                        o -> o instanceof String s && DogGlowColor.isValid(s));
            // Given in pixels with range 0 to 64. Per its text, the radius is multiplied by
            // bossRadarSize, so the default 14 at size 2.0 clears about 28 pixels.
            bossRadarDeadZone = b
                .comment(
                        "Pixels around the crosshair kept clear of the radar trace. 0 turns it off.",
                        "Scaled by bossRadarSize.")
                .defineInRange("bossRadarDeadZone", 14.0, 0.0, 64.0);
            musicReactiveVfx = b
                .comment(
                        "Let the visuals move with the soundtrack instead of a fixed timer.",
                        "They animate either way, so this does not turn anything off.")
                .define("musicReactiveVfx", true);
            // Ranges from 0.0 to 2.0. Its text ties it to musicReactiveVfx, so when that boolean
            // is false this value has no effect on what is drawn.
            musicReactiveIntensity = b
                .comment(
                        "How strongly the music drives those visuals. 1.0 is the intended",
                        "look, lower is subtler, and 0 keeps the effects but stops the music",
                        "from moving them. Ignored when musicReactiveVfx is false.")
                .defineInRange("musicReactiveIntensity", 1.0, 0.0, 2.0);
            voidVignetteEnabled = b
                .comment(
                        "Whether the screen edges darken while the Devourer is alive. Nothing",
                        "about the fight depends on it.")
                .define("voidVignetteEnabled", true);
            // Shares the 0.0 to 2.0 range and the 1.0 default with the other intensity keys in
            // this section.
            voidVignetteIntensity = b
                .comment("Strength of that edge darkening. 1.0 is the intended look.")
                .defineInRange("voidVignetteIntensity", 1.0, 0.0, 2.0);
            bossBarHaloIntensity = b
                .comment(
                        "Strength of the glow around the boss bar. 0 removes the halo and",
                        "leaves the bar itself unchanged.")
                .defineInRange("bossBarHaloIntensity", 1.0, 0.0, 2.0);
            // Range 0.0 to 2.0. Its text says nothing is drawn without audible boss music,
            // whatever this value is.
            bossBarSpectrumIntensity = b
                .comment(
                        "Size of the spectrum analyzer around the phase 2 boss bar.",
                        "0 removes it. Nothing is drawn when no boss music is audible.")
                .defineInRange("bossBarSpectrumIntensity", 1.0, 0.0, 2.0);
            reactiveSkyIntensity = b
                .comment(
                        "How strongly the phase 2 sky moves with the soundtrack.",
                        "0 leaves the sky intact but still. Phase 1's sky never reacts.")
                .defineInRange("reactiveSkyIntensity", 1.0, 0.0, 2.0);
            // Closes visuals. Each push in this constructor has exactly one pop.
            b.pop();
        }
    }

    /**
     * How heavy this fight's world effects may be, on the client only.
     *
     * This never touches gameplay: the boss, every attack and their damage are
     * identical at any level. It only decides which effects are drawn and how many.
     */
    public enum EffectQuality {
        /** Everything, at full detail. */
        HIGH(1.0F, 1.0F),
        /** Most effects kept, with fewer particles. */
        MEDIUM(0.6F, 0.75F),
        /** Fewer particles still. Nothing is skipped outright. */
        LOW(0.35F, 0.5F),
        /** No particles at all. */
        OFF(0.0F, 0.0F);

        /**
         * Multiplier used by count(). MEDIUM's 0.6 and LOW's 0.35 are the 60% and 35% that the
         * effectQuality config text quotes.
         */
        private final float countScale;
        /**
         * Multiplier used by detail(). Its values (0.75, 0.5) are milder than countScale, so
         * detail drops off more slowly than particle counts do.
         */
        private final float detailScale;

        /**
         * Both scales are fixed per constant and set only here.
         */
        EffectQuality(float countScale, float detailScale) {
            this.countScale = countScale;
            this.detailScale = detailScale;
        }

        /** Scales a particle count, never below 1 unless OFF. */
        public int count(int full) {
            // OFF returns 0 before any scaling. Any other level returns at least 1, even when full
            // is 0. Examples: MEDIUM count(10) rounds 6.0 to 6; LOW count(2) rounds 0.7 to 1; LOW
            // count(1) rounds 0.35 to 0, and the floor raises that to 1.
            return this == OFF ? 0 : Math.max(1, Math.round(full * this.countScale));
        }

        /** Scales ring sampling and similar cosmetic detail, never below a usable floor. */
        public int detail(int full, int floor) {
            // OFF returns 0 and ignores floor. Otherwise the result never drops below floor. For
            // example, MEDIUM detail(32, 8) gives 24, and LOW detail(10, 8) rounds 5 and is raised
            // to 8. A floor above full returns the floor, which is more than full.
            return this == OFF ? 0 : Math.max(floor, Math.round(full * this.detailScale));
        }

        /** No particle effects at all, so callers can skip building lists they would discard. */
        public boolean isOff() {
            // True exactly when count and detail would both return 0, so a caller can test this
            // once before any effect work.
            return this == OFF;
        }
    }

    /**
     * Holds the gameplay handles. dumpCommon and commonValue find them by reflecting over this
     * class's declared fields, so any field of a ConfigValue type added here shows up in both
     * automatically.
     */
    public static final class Common {
        public final ModConfigSpec.BooleanValue tauntsEnabled;
        public final ModConfigSpec.IntValue tauntCooldownSeconds;
        /**
         * A fraction of maximum health from 0.0 to 1.0, so 0.9 means taunts start below 90%
         * health.
         */
        public final ModConfigSpec.DoubleValue tauntHealthThreshold;
        public final ModConfigSpec.EnumValue<TauntTrigger> tauntTrigger;
        public final ModConfigSpec.IntValue tauntIntervalSeconds;
        /**
         * Tier thresholds are counts of hits he lands, with range 1 to 10000. Each of the two
         * ranges is checked on its own.
         */
        public final ModConfigSpec.IntValue tauntTier2Hits;
        public final ModConfigSpec.IntValue tauntTier3Hits;

        public final ModConfigSpec.BooleanValue gravityAuraEnabled;
        public final ModConfigSpec.DoubleValue gravityAuraRange;

        /**
         * All laser timings are in server ticks, 20 per second, so the default of 24 is 1.2
         * seconds of warning.
         */
        public final ModConfigSpec.IntValue laserTelegraphTicks;
        public final ModConfigSpec.DoubleValue laserDeceptiveChance;
        public final ModConfigSpec.IntValue laserVolleyCount;
        public final ModConfigSpec.IntValue laserFireToNextGapTicks;

        public final ModConfigSpec.DoubleValue passiveSpeed;
        public final ModConfigSpec.DoubleValue aggressiveSpeed;
        /**
         * The range starts at 1.0, so a charge can never be slower than aggressiveSpeed.
         */
        public final ModConfigSpec.DoubleValue surgeSpeedMultiplier;
        public final ModConfigSpec.DoubleValue passiveTurnRateDeg;
        public final ModConfigSpec.DoubleValue aggressiveTurnRateDeg;
        /**
         * Pushes him back up when he ends up in the ground.
         * He passes through blocks, so without this he seeks a player standing on
         * the ground by flying into it.
         */
        public final ModConfigSpec.DoubleValue groundAvoidance;
        /** Blocks above the terrain he tries to stay at. */
        public final ModConfigSpec.DoubleValue groundClearance;

        /**
         * A base figure for a single player. The coopScaling multiplier compounds on top of it
         * when he is summoned.
         */
        public final ModConfigSpec.DoubleValue maxHealth;
        public final ModConfigSpec.DoubleValue armor;
        /** Resists armor being eaten through by heavy hits. Does nothing while armor is 0. */
        public final ModConfigSpec.DoubleValue armorToughness;
        public final ModConfigSpec.DoubleValue knockbackResistance;
        /**
         * Multiplied by segmentSpacing, this gives the body's length. At the defaults, 102 ×
         * 3.28125 is about 335 blocks.
         */
        public final ModConfigSpec.IntValue segmentCount;
        public final ModConfigSpec.DoubleValue segmentSpacing;
        public final ModConfigSpec.DoubleValue attackDamageMultiplier;
        /**
         * Beams one Doombeam volley may contain.
         *
         * Every beam is sent to every nearby client, so this is bandwidth as well
         * as server work.
         */
        public final ModConfigSpec.IntValue maxBeamsPerVolley;
        /**
         * Health the boss regains each time regeneration is allowed to fire.
         *
         * 0 turns it off, which is the default.
         */
        public final ModConfigSpec.DoubleValue regenAmount;
        /** Ticks between regeneration attempts. 20 is once a second. */
        public final ModConfigSpec.IntValue regenIntervalTicks;
        /** Chance that any one interval actually heals, from 0 to 1. */
        public final ModConfigSpec.DoubleValue regenChance;
        /**
         * Armor points of the player's his attacks ignore.
         *
         * Armor is a percentage reduction, so a damage multiplier only scales what
         * survives it; ignoring armor removes the reduction instead.
         */
        public final ModConfigSpec.DoubleValue armorPierce;
        /** Same, for armor toughness. A negative value means track half of `armorPierce`. */
        public final ModConfigSpec.DoubleValue armorToughnessPierce;
        /**
         * Protection levels of the player's his attacks ignore.
         *
         * Protection is its own reduction step inside damage calculation, so
         * `armorPierce` does not reach it.
         */
        public final ModConfigSpec.DoubleValue enchantmentPierce;
        /**
         * Seconds his attacks suppress regeneration, shown as Devoured Vitality.
         *
         * 0 is off.
         */
        public final ModConfigSpec.IntValue regenHaltSeconds;
        /**
         * Potency of regeneration suppression, from 1 to 5.
         *
         * 1 stops natural regeneration only, so potions and items still work.
         * 2 to 5 also cut every other source a quarter at a time; 5 stops
         * healing entirely.
         */
        public final ModConfigSpec.IntValue regenHaltLevel;
        /** Seconds between seal applications, counted from the last one. */
        public final ModConfigSpec.IntValue regenHaltCooldownSeconds;

        /** Whether he eats his victims' enchantments. Off by default; see the config. */
        public final ModConfigSpec.BooleanValue enchantDevourEnabled;
        /** Seconds between one player having gear eaten and the next time it can happen to them. */
        public final ModConfigSpec.IntValue enchantDevourCooldownSeconds;
        /** Levels taken from the chosen item each event. */
        public final ModConfigSpec.IntValue enchantDevourCount;
        /** What the cheapest enchantment heals. The rarities between are spread across this and the next. */
        public final ModConfigSpec.DoubleValue enchantDevourHealMinPercent;
        /**
         * The high end of the enchantment heal, as a percent of maximum health. This spec does not
         * order it against enchantDevourHealMinPercent.
         */
        public final ModConfigSpec.DoubleValue enchantDevourHealMaxPercent;
        /**
         * Whether the theft survives the boss.
         *
         * Off, and everything he takes comes back when he is dead or gone. On, an
         * item changed stays changed.
         */
        public final ModConfigSpec.BooleanValue enchantDevourPermanent;
        /**
         * Multiplies damage dealt TO him by players, including from their summons.
         *
         * Applied before armor. Damage with no player behind it is unaffected.
         */
        public final ModConfigSpec.DoubleValue playerDamageMultiplier;
        /** Multiplies the damage he deals once phase 2 begins. */
        public final ModConfigSpec.DoubleValue phase2DamageMultiplier;
        /**
         * Multiplies his movement speed once phase 2 begins.
         *
         * 1.0 means phase 2 moves at the same speed as phase 1.
         */
        public final ModConfigSpec.DoubleValue phase2SpeedMultiplier;
        /**
         * The bite value, which the config text says is applied through the attack damage
         * attribute at spawn. That makes it unlike the per-hit values read each time, such as
         * segmentContactDamage.
         */
        public final ModConfigSpec.DoubleValue biteDamage;
        public final ModConfigSpec.BooleanValue contactDamageEnabled;

        public final ModConfigSpec.BooleanValue bodyGlow;
        public final ModConfigSpec.DoubleValue contactKnockback;
        public final ModConfigSpec.DoubleValue segmentContactDamage;
        public final ModConfigSpec.DoubleValue segmentDamageToHeadRatio;
        public final ModConfigSpec.BooleanValue mergeMeleeSegmentHits;
        /**
         * An IntValue in ticks. 0 is allowed and turns only this window off.
         */
        public final ModConfigSpec.IntValue bossHitCooldownTicks;

        public final ModConfigSpec.BooleanValue blockVanillaEffects;
        /**
         * List handles are typed List<? extends String>. Each is declared with defineList and an
         * element check that accepts only Strings.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> blockedEffects;
        public final ModConfigSpec.DoubleValue laserDamage;
        public final ModConfigSpec.DoubleValue fireballDamage;
        public final ModConfigSpec.DoubleValue fireballHealthThreshold;
        public final ModConfigSpec.IntValue fireballIntervalTicks;
        public final ModConfigSpec.IntValue maxConcurrentFireballs;
        public final ModConfigSpec.DoubleValue fireballSpeed;
        public final ModConfigSpec.DoubleValue cosmicFlameDamage;
        public final ModConfigSpec.IntValue cosmicFlameProcIntervalTicks;
        public final ModConfigSpec.IntValue cosmicFlameDurationTicks;
        public final ModConfigSpec.DoubleValue cosmicFlameArmorReduction;
        public final ModConfigSpec.IntValue cosmicFlameResistanceReduction;

        public final ModConfigSpec.DoubleValue coopHealthMultiplierPerPlayer;
        public final ModConfigSpec.DoubleValue coopDamageMultiplierPerPlayer;
        public final ModConfigSpec.DoubleValue coopPlayerRange;
        public final ModConfigSpec.BooleanValue coopCountCreativePlayers;

        /**
         * Read through despawnMode(), never through get(), so a hand-edited value cannot cause a
         * cast failure.
         */
        public final ModConfigSpec.EnumValue<DespawnMode> despawnMode;
        public final ModConfigSpec.DoubleValue despawnRadius;
        public final ModConfigSpec.IntValue despawnGraceSeconds;
        /**
         * The three deathBudget keys only matter under DEATH_COUNTDOWN. This class does not
         * combine them; the minimum is a separate floor from per-player × multiplier.
         */
        public final ModConfigSpec.IntValue deathBudgetPerPlayer;
        public final ModConfigSpec.DoubleValue deathBudgetMultiplier;
        public final ModConfigSpec.IntValue deathBudgetMinimum;

        public final ModConfigSpec.BooleanValue dragonDevourCutscene;
        public final ModConfigSpec.BooleanValue dragonDropsReward;
        public final ModConfigSpec.EnumValue<ViewDistanceNotice> lowViewDistanceNotice;
        public final ModConfigSpec.BooleanValue notifyOnOutdatedDefaults;
        public final ModConfigSpec.BooleanValue extendBossTrackingRange;

        /** Whether the Worm is consumed when it summons him. */
        public final ModConfigSpec.BooleanValue consumeSummonItem;

        public final ModConfigSpec.BooleanValue shiftTimeOnSummon;
        /** Time of day he arrives at, in vanilla ticks. */
        public final ModConfigSpec.IntValue summonTimeOfDay;
        public final ModConfigSpec.BooleanValue freezeDaylightCycle;
        public final ModConfigSpec.BooleanValue setWeatherOnSummon;
        public final ModConfigSpec.EnumValue<SummonWeather> summonWeather;
        public final ModConfigSpec.BooleanValue freezeWeather;
        /**
         * Command strings are stored without the leading slash. This class only stores them;
         * running them happens elsewhere.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> summonCommands;
        public final ModConfigSpec.ConfigValue<List<? extends String>> departureCommands;

        /**
         * The default list holds only minecraft:overworld. Its config text says an empty list
         * allows every dimension.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> summonableDimensions;
        public final ModConfigSpec.BooleanValue requireOpenSky;
        public final ModConfigSpec.BooleanValue autoDetectModdedDragons;
        public final ModConfigSpec.ConfigValue<List<? extends String>> extraDragonEntityTypes;
        public final ModConfigSpec.ConfigValue<List<? extends String>> dragonDeathSilencedSounds;

        // EnumValue.get() may hold a raw String when the value came from a hand
        // edited file, so every enum is read through readEnum instead of a cast.

        public TauntTrigger tauntTrigger() {
            // Every enum accessor here has the same shape. A direct get() would be typed
            // TauntTrigger but could hold a String at runtime, which would fail at the call site.
            return readEnum(tauntTrigger, TauntTrigger.class);
        }

        /**
         * Same pattern for despawnMode, with DEATH_COUNTDOWN as its fallback default.
         */
        public DespawnMode despawnMode() {
            return readEnum(despawnMode, DespawnMode.class);
        }

        /**
         * Same pattern, with EVERYONE as the fallback.
         */
        public ViewDistanceNotice lowViewDistanceNotice() {
            return readEnum(lowViewDistanceNotice, ViewDistanceNotice.class);
        }

        /**
         * Same pattern, with THUNDER as the fallback.
         */
        public SummonWeather summonWeather() {
            return readEnum(summonWeather, SummonWeather.class);
        }
        /**
         * Like Client's constructor, but the keys are often shorter than the field names.
         * tauntsEnabled is stored as taunts.enabled, and that path is the one dumpCommon reports
         * and commonValue matches.
         */
        Common(ModConfigSpec.Builder b) {
            // Under taunts the keys drop the prefix: enabled, cooldownSeconds, trigger,
            // intervalSeconds, healthThreshold, tier2Hits, tier3Hits.
            b.push("taunts");
            tauntsEnabled = b
                .comment("Whether the Devourer shows taunt text on screen.")
                .define("enabled", true);
            tauntCooldownSeconds = b
                .comment(
                        "Minimum seconds between taunts he throws for hurting a player.",
                        "Applies to ON_BITE and ANY_DAMAGE; INTERVAL uses its own timer.")
                .defineInRange("cooldownSeconds", 60, 1, 600);
            // Stored as the constant's name, ON_BITE by default. Renaming a TauntTrigger constant
            // would make existing files fall back to the default through readEnum.
            tauntTrigger = b
                .comment(
                        "What makes him talk.",
                        "ON_BITE: his bite only. ANY_DAMAGE: body contact, lasers and fireball impacts",
                        "too, though still held to cooldownSeconds. INTERVAL: on a timer instead.")
                .defineEnum("trigger", TauntTrigger.ON_BITE);
            tauntIntervalSeconds = b
                .comment(
                        "Seconds between taunts when trigger is INTERVAL. Each one counts as an",
                        "escalation, so the tiers below still advance.")
                .defineInRange("intervalSeconds", 45, 1, 600);
            // At the default of 0.9, a 2000-health boss stays silent on damage until he drops
            // below 1800.
            tauntHealthThreshold = b
                .comment(
                        "Damage taunts only start once his health is below this fraction of",
                        "his maximum.")
                .defineInRange("healthThreshold", 0.9, 0.0, 1.0);
            tauntTier2Hits = b
                .comment(
                        "Hits he lands before taunts move up to tier 2. Calamity escalates",
                        "at 6 hits; this is about 3x that, since a Minecraft boss is hit more",
                        "often. Under INTERVAL each taunt counts as one hit instead.")
                .defineInRange("tier2Hits", 40, 1, 10000);
            tauntTier3Hits = b
                .comment(
                        "Hits he lands before taunts move up to tier 3. Calamity escalates",
                        "at 10 hits; this is about 3x that.")
                .defineInRange("tier3Hits", 80, 1, 10000);
            b.pop();

            // A small section with two keys, both prefixed gravityAura, so the paths read
            // auras.gravityAuraEnabled and auras.gravityAuraRange.
            b.push("auras");
            gravityAuraEnabled = b
                .comment("Whether players near the boss are given Slowness I.")
                .define("gravityAuraEnabled", true);
            gravityAuraRange = b
                .comment("Radius of the gravity aura, in blocks.")
                .defineInRange("gravityAuraRange", 96.0, 8.0, 256.0);
            b.pop();

            // Keys here are unprefixed, giving paths like lasers.telegraphTicks and
            // lasers.volleyCount.
            b.push("lasers");
            laserTelegraphTicks = b
                .comment(
                        "Ticks between a laser telegraph appearing and the laser firing.",
                        "20 ticks = 1 second.")
                .defineInRange("telegraphTicks", 24, 5, 100);
            laserDeceptiveChance = b
                .comment(
                        "Chance from 0 to 1 that a volley mixes two firing patterns instead",
                        "of using one.")
                .defineInRange("deceptiveChance", 0.35, 0.0, 1.0);
            laserVolleyCount = b
                .comment("Number of volleys fired per laser phase.")
                .defineInRange("volleyCount", 8, 1, 32);
            laserFireToNextGapTicks = b
                .comment("Ticks between a volley's last shot and the next telegraph.")
                .defineInRange("fireToNextGapTicks", 10, 0, 200);
            b.pop();

            // Speeds are in blocks per tick. At 20 ticks per second, the passive 1.4 is 28 blocks
            // per second and the aggressive 3.6 is 72.
            b.push("movement");
            passiveSpeed = b
                .comment("Speed during the passive phase, in blocks per tick.")
                .defineInRange("passiveSpeed", 1.4, 0.2, 10.0);
            aggressiveSpeed = b
                .comment(
                        "Speed during the aggressive phase, in blocks per tick, before the",
                        "charge surge multiplier is applied.")
                .defineInRange("aggressiveSpeed", 3.6, 0.2, 10.0);
            // At the defaults, a locked-on charge runs at 3.6 × 2.25 = 8.1 blocks per tick, before
            // any phase 2 multiplier.
            surgeSpeedMultiplier = b
                .comment(
                        "Speed multiplier applied during a locked-on charge.")
                .defineInRange("surgeSpeedMultiplier", 2.25, 1.0, 6.0);
            // Worked example of the radius formula in its text: 8 degrees is about 0.1396 radians,
            // and 1.4 / 0.1396 is about 10.0 blocks. Both turn rates are bounded from 1 to 90
            // degrees per tick.
            passiveTurnRateDeg = b
                .comment(
                        "Turn rate during the passive phase, in degrees per tick. Turning",
                        "radius is speed / radians(rate), so lower values give wider arcs and",
                        "he overshoots and swings back instead of tracking the player closely.",
                        "8 degrees at speed 1.4 is roughly a 10 block radius.")
                .defineInRange("passiveTurnRateDeg", 8.0, 1.0, 90.0);
            // Using the same formula, 10 degrees is about 0.1745 radians, and 3.6 / 0.1745 is
            // about 20.6 blocks, which the text rounds to 21.
            aggressiveTurnRateDeg = b
                .comment(
                        "Turn rate during the aggressive phase, in degrees per tick.",
                        "10 degrees at speed 3.6 is roughly a 21 block radius.")
                .defineInRange("aggressiveTurnRateDeg", 10.0, 1.0, 90.0);
            // Range 0.0 to 4.0. The bottom of the range, 0, is the value its text describes as
            // turning the upward push off.
            groundAvoidance = b
                .comment(
                        "How hard he is pushed back up when he ends up in the ground.",
                        "He flies through terrain, and aiming at a player standing on it used",
                        "to carry him underground and keep him there. Raise if he still spends",
                        "time in the floor, lower for more willingness to dive.",
                        "0 restores the old behaviour.")
                .defineInRange("groundAvoidance", 1.0, 0.0, 4.0);
            groundClearance = b
                .comment(
                        "Blocks above the terrain he tries to stay. He can still dip below it",
                        "briefly during a charge; the deeper he goes the harder he climbs out.")
                .defineInRange("groundClearance", 8.0, 0.0, 64.0);
            b.pop();

            // The largest section. Keys here keep their full names, so paths read
            // combat.maxHealth, combat.cosmicFlameDamage and so on.
            b.push("combat");
            maxHealth = b
                .comment(
                        "Base maximum health, for a single player. Only applies to a newly",
                        "spawned boss: one already in the world keeps its current health and",
                        "maximum until it is respawned.")
                .defineInRange("maxHealth", 2000.0, 1.0, 1_000_000.0);
            armor = b
                .comment(
                        "Armor points. 30 is Minecraft's own ceiling for the attribute, not a limit here.",
                        "Armor is weak against big hits by design, so for a boss that survives endgame",
                        "gear use playerDamageMultiplier below instead.")
                .defineInRange("armor", 0.0, 0.0, 30.0);
            armorToughness = b
                .comment(
                        "Armor toughness, capped at 20 by the attribute. Resists armor being eaten",
                        "through by heavy hits. Does nothing while armor is 0.")
                .defineInRange("armorToughness", 0.0, 0.0, 20.0);
            // Range 2 to 512. At the maximum with default spacing, the body would be 512 × 3.28125
            // = 1680 blocks.
            segmentCount = b
                .comment(
                        "Body segments behind the head. Applies to a newly summoned boss only.",
                        "Every segment is a ticked, tracked entity, so this is the most expensive number",
                        "in the file.")
                .defineInRange("segmentCount", 102, 2, 512);
            // The default 3.28125 is exactly 105/32 blocks. The range runs from 0.25 to 32.
            segmentSpacing = b
                .comment(
                        "Blocks between segments along his path. Applies to a newly summoned boss only.",
                        "Raise it if you have remodelled him with longer segments, lower it for a denser",
                        "body.")
                .defineInRange("segmentSpacing", 3.28125, 0.25, 32.0);
            knockbackResistance = b
                .comment(
                        "Resistance to knockback, 0 to 1. 1 is Minecraft's ceiling.",
                        "He never moves either way; this is what mods that read the attribute see.")
                .defineInRange("knockbackResistance", 1.0, 0.0, 1.0);
            attackDamageMultiplier = b
                .comment(
                        "Multiplies damage HE DEALS to players: bite, body, lasers, fireballs",
                        "and Cosmic Flame. Stacks with the phase 2 and co-op multipliers.")
                .defineInRange("attackDamageMultiplier", 1.0, 0.0, 100.0);
            // Range 16 to 20000, default 2048. Its text says beams past the cap are dropped and
            // logged, not that the volley is refused.
            maxBeamsPerVolley = b
                .comment(
                        "Most beams one Doombeam volley may contain. Extra beams are dropped and logged.",
                        "Every beam is sent to every nearby client, so this is bandwidth as well as work.")
                .defineInRange("maxBeamsPerVolley", 2048, 16, 20000);
            // The default of 0.0 leaves regeneration off. The interval and chance keys below then
            // have no effect.
            regenAmount = b
                .comment(
                        "Health he regains each time regeneration fires. 0 is off.",
                        "Paused during the entrance, the phase 2 transition, the death and the departure.")
                .defineInRange("regenAmount", 0.0, 0.0, 100_000.0);
            regenIntervalTicks = b
                .comment("Ticks between regeneration attempts. 20 is once a second.")
                .defineInRange("regenIntervalTicks", 20, 1, 12000);
            // Combined with regenIntervalTicks. At chance 0.5 and interval 20, he heals on average
            // every other second.
            regenChance = b
                .comment("Chance each attempt heals him, 0 to 1.")
                .defineInRange("regenChance", 1.0, 0.0, 1.0);
            armorPierce = b
                .comment(
                        "Armor points of yours he ignores. 20 ignores a fully armored player.",
                        "Armor is percentage reduction, so raising attackDamageMultiplier only multiplies",
                        "what survives it; this removes the reduction instead.")
                .defineInRange("armorPierce", 0.0, 0.0, 30.0);
            // The range starts at -1.0 so that the tracking sentinel is a valid value. At
            // armorPierce 20, the text's rule gives 10 toughness ignored.
            armorToughnessPierce = b
                .comment(
                        "Armor toughness of yours he ignores. -1 tracks half of armorPierce.")
                .defineInRange("armorToughnessPierce", -1.0, -1.0, 20.0);
            enchantmentPierce = b
                .comment(
                        "Protection levels of yours he ignores, counted the way vanilla counts them.",
                        "Separate from armorPierce, because Protection is a separate reduction step.")
                .defineInRange("enchantmentPierce", 0.0, 0.0, 20.0);
            regenHaltSeconds = b
                .comment(
                        "Seconds his attacks seal your healing for, shown as Devoured Vitality. 0 is off.")
                .defineInRange("regenHaltSeconds", 0, 0, 600);
            // A 1 to 5 level. Its text places the step from "natural regeneration only" at 1 and
            // full suppression at 5.
            regenHaltLevel = b
                .comment(
                        "How deeply Devoured Vitality bites, 1 to 5.",
                        "1 stops natural regeneration only, so potions and golden apples still work.",
                        "2 to 5 also cut every other source a quarter at a time; 5 stops healing entirely.")
                .defineInRange("regenHaltLevel", 1, 1, 5);
            regenHaltCooldownSeconds = b
                .comment(
                        "Seconds before a hit can seal your healing again, counted from the last time it",
                        "was applied.")
                .defineInRange("regenHaltCooldownSeconds", 30, 0, 600);
            enchantDevourEnabled = b
                .comment(
                        "Whether he eats levels off your enchanted gear, healing on what he takes.",
                        "Curses are left alone. What he takes comes back when he is dead or gone.")
                .define("enchantDevourEnabled", false);
            enchantDevourCooldownSeconds = b
                .comment(
                        "Seconds between one player having gear eaten and the next time it can happen to",
                        "them.")
                .defineInRange("enchantDevourCooldownSeconds", 30, 1, 600);
            enchantDevourCount = b
                .comment("Enchantment levels taken from the chosen item each time.")
                .defineInRange("enchantDevourCount", 1, 1, 10);
            // Paired with enchantDevourHealMaxPercent. Both are percents of maximum health from 0
            // to 100, so at 2000 health the defaults heal 20 to 100.
            enchantDevourHealMinPercent = b
                .comment("Percent of his maximum health he regains for a common enchantment.")
                .defineInRange("enchantDevourHealMinPercent", 1.0, 0.0, 100.0);
            enchantDevourHealMaxPercent = b
                .comment("Percent for a very rare one. The rarities between are spread across the two.")
                .defineInRange("enchantDevourHealMaxPercent", 5.0, 0.0, 100.0);
            enchantDevourPermanent = b
                .comment(
                        "NOT RECOMMENDED. Keeps what he ate after he is gone.",
                        "Every fight then degrades gear permanently, with no way to undo it short of",
                        "re-enchanting.")
                .define("enchantDevourPermanent", false);
            // Range 0.0 to 100.0. At 0.5, a 10-damage player hit is counted as 5 before armor, and
            // further scaled by segmentDamageToHeadRatio when it lands on the body.
            playerDamageMultiplier = b
                .comment(
                        "Multiplies damage PLAYERS DEAL to him, including from their summons.",
                        "Below 1 makes him tankier without changing his health bar, which is",
                        "useful when a pack's weapons outscale him. Above 1 makes him softer.",
                        "Applied before armor, and it stacks with segmentDamageToHeadRatio.",
                        "Damage from anything with no player behind it is unaffected.")
                .defineInRange("playerDamageMultiplier", 1.0, 0.0, 100.0);
            // The lower bound of 1.0 means phase 2 can never deal less than phase 1 through this
            // key.
            phase2DamageMultiplier = b
                .comment(
                        "Multiplies his outgoing damage in phase 2, covering the bite, body",
                        "contact, fireballs and lasers. 1.0 means phase 2 deals the same",
                        "damage as phase 1.")
                .defineInRange("phase2DamageMultiplier", 1.5, 1.0, 10.0);
            // Also floored at 1.0. At defaults, his phase 2 aggressive speed is 3.6 × 1.3 = 4.68
            // blocks per tick.
            phase2SpeedMultiplier = b
                .comment(
                        "Multiplies his movement speed in phase 2. 1.0 means phase 2 moves at",
                        "the same speed as phase 1.")
                .defineInRange("phase2SpeedMultiplier", 1.3, 1.0, 6.0);
            biteDamage = b
                .comment(
                        "Damage dealt by the head touching a living entity. Applied through",
                        "the attack damage attribute when he spawns.")
                .defineInRange("biteDamage", 10.0, 0.0, 10000.0);
            // One switch covering head and body contact together. Ranged attacks are governed by
            // their own damage keys.
            contactDamageEnabled = b
                .comment(
                        "Whether touching him deals damage at all, covering both the head",
                        "bite and body contact. Turning this off makes the fight friendlier to",
                        "melee builds, since the body is about 335 blocks long and passes",
                        "through the player constantly. Lasers, fireballs and Cosmic Flame are",
                        "not affected.")
                .define("contactDamageEnabled", true);

            // Stored under the key bodyGlow. As its text notes, a file that still holds the older
            // key gets the default for this one.
            bodyGlow = b
                .comment(
                        "Outline him through terrain, head and body.",
                        "Draws every body part twice, so turn it off if the fight runs badly.",
                        "Renamed from headGlow; an older config reverts to the default.")
                .define("bodyGlow", true);
            contactKnockback = b
                .comment(
                        "Knockback applied when he touches an entity. Vanilla melee is around",
                        "0.4. High values push melee players out of range faster than they can",
                        "attack. 0 disables knockback.")
                .defineInRange("contactKnockback", 0.5, 0.0, 5.0);
            // At segmentDamageToHeadRatio 0.9, a 10-damage hit on a segment passes 9 on to his
            // health.
            segmentContactDamage = b
                .comment(
                        "Damage dealt by the body segments touching a living entity. Read per",
                        "hit, so changes apply immediately.")
                .defineInRange("segmentContactDamage", 8.0, 0.0, 10000.0);
            segmentDamageToHeadRatio = b
                .comment(
                        "Fraction of damage dealt to a body segment that is passed on to his",
                        "health. 1.0 makes the body as vulnerable as the head; lower values",
                        "make hitting the head more effective. A single hit overlapping several",
                        "segments still counts once, so this only scales damage.")
                .defineInRange("segmentDamageToHeadRatio", 0.9, 0.0, 1.0);
            // Works alongside bossHitCooldownTicks but is a separate key. Setting only one of them
            // leaves the other's throttling in place.
            mergeMeleeSegmentHits = b
                .comment(
                        "Whether one melee swing damages him only once when it overlaps",
                        "several body segments, which is easy to do up close and with sweeping",
                        "weapons. true counts a swing as a single hit. false lets every",
                        "overlapped segment deal damage, multiplying melee damage by the number",
                        "of segments caught. Projectiles are never merged either way, so each",
                        "arrow or bullet that connects always counts.")
                .define("mergeMeleeSegmentHits", true);
            bossHitCooldownTicks = b
                .comment(
                        "Invulnerability window covering his whole body, in ticks. 20 is one second.",
                        "Caps the damage a ~100 segment worm multiplies from one area attack, and caps",
                        "genuine multi-hit weapons with it.",
                        "0 turns off this window only. mergeMeleeSegmentHits above is separate and still",
                        "merges a swing; set both for no throttling at all.")
                .defineInRange("bossHitCooldownTicks", 2, 0, 100);
            blockVanillaEffects = b
                .comment(
                        "Whether vanilla status effects such as poison, wither and slowness",
                        "are blocked from applying to him. Modded effects are not covered,",
                        "because weapon mods often build their mechanics on their own effects.",
                        "Use blockedEffects below to block specific ids.")
                .define("blockVanillaEffects", true);
            // The default list holds his own flame effect id. The element check accepts any
            // String, so it does not validate id format here.
            blockedEffects = b
                .comment(
                        "Effect ids that never apply to him, from any source. Defaults to his",
                        "own Cosmic Flame. Add ids here to block anything that trivialises the",
                        "fight in your pack.")
                .defineList("blockedEffects", List.of("dog:cosmic_flame"), o -> o instanceof String);
            laserDamage = b
                .comment(
                        "Damage dealt by each laser hit. Read per hit, so changes apply",
                        "immediately.")
                .defineInRange("laserDamage", 12.0, 0.0, 10000.0);
            fireballDamage = b
                .comment("Damage dealt by a fireball hit, which also sets the target on fire.")
                .defineInRange("fireballDamage", 7.0, 0.0, 10000.0);
            fireballHealthThreshold = b
                .comment(
                        "Fireballs become available once his health is below this fraction of",
                        "his maximum. Calamity uses 0.75.")
                .defineInRange("fireballHealthThreshold", 0.75, 0.0, 1.0);
            // Range 1 to 500, counted per dimension according to its text.
            maxConcurrentFireballs = b
                .comment(
                        "Most Faith Incinerators in the air at once, per dimension.",
                        "At the limit the oldest is retired to make room for the new one.")
                .defineInRange("maxConcurrentFireballs", 48, 1, 500);
            fireballIntervalTicks = b
                .comment(
                        "Ticks between fireballs during the passive phase. 20 ticks = 1",
                        "second.")
                .defineInRange("fireballIntervalTicks", 45, 5, 400);
            // 2.5 blocks per tick × 20 ticks per second = 50 blocks per second, the figure in its
            // text.
            fireballSpeed = b
                .comment(
                        "Fireball speed in blocks per tick. 2.5 is 50 blocks per second.")
                .defineInRange("fireballSpeed", 2.5, 0.2, 10.0);
            // The text's rate formula at the defaults: 2.0 × 20 / 10 = 4 damage per second. A
            // procIntervalTicks of 1 would make that 40.
            cosmicFlameDamage = b
                .comment(
                        "Damage per Cosmic Flame tick, plus 1 per amplifier level. Damage per",
                        "second is damage x 20 / procIntervalTicks, so the defaults give about",
                        "4 per second. Vanilla fire is 1 per second.")
                .defineInRange("cosmicFlameDamage", 2.0, 0.0, 100.0);
            cosmicFlameProcIntervalTicks = b
                .comment("Ticks between Cosmic Flame damage ticks. 20 is once per second.")
                .defineInRange("cosmicFlameProcIntervalTicks", 10, 1, 100);
            cosmicFlameDurationTicks = b
                .comment(
                        "Cosmic Flame duration applied by a fireball hit, in ticks.",
                        "20 ticks = 1 second.")
                .defineInRange("cosmicFlameDurationTicks", 100, 1, 2400);
            // Range 0 to 30. Its text says armor toughness falls by a quarter of this, so 8 armor
            // removed also takes 2 toughness.
            cosmicFlameArmorReduction = b
                .comment(
                        "Armor points removed while Cosmic Flame is active. Armor toughness is",
                        "reduced by a quarter of this value. Applied as an attribute modifier,",
                        "so it shows in tooltips and is removed when the effect ends.",
                        "0 disables it.")
                .defineInRange("cosmicFlameArmorReduction", 0.0, 0.0, 30.0);
            cosmicFlameResistanceReduction = b
                .comment(
                        "Levels of Resistance removed while Cosmic Flame is active, if the",
                        "entity has any. Restored when the effect ends. 0 disables it.")
                .defineInRange("cosmicFlameResistanceReduction", 1, 0, 10);
            b.pop();

            // Both multipliers compound per player beyond the first. For four players, damage is
            // 1.15^3 ≈ 1.52 times the base.
            b.push("coopScaling");
            // Health is base × multiplier^(players − 1). With 4 players: 2000 × 1.5^3 = 2000 ×
            // 3.375 = 6750, matching its text.
            coopHealthMultiplierPerPlayer = b
                .comment(
                        "Health multiplier applied per player beyond the first, compounding.",
                        "The player count is taken once, when he is summoned. At 1.5 with a",
                        "base of 2000: 2 players 3000, 3 players 4500, 4 players 6750.",
                        "1.0 disables health scaling.")
                .defineInRange("coopHealthMultiplierPerPlayer", 1.5, 1.0, 10.0);
            coopDamageMultiplierPerPlayer = b
                .comment(
                        "Outgoing damage multiplier applied per player beyond the first,",
                        "compounding. The player count is taken once, when he is summoned.",
                        "1.0 disables damage scaling.")
                .defineInRange("coopDamageMultiplierPerPlayer", 1.15, 1.0, 10.0);
            coopPlayerRange = b
                .comment(
                        "Radius in blocks used to count players for the co-op scaling above.",
                        "Counted once, when he is summoned, so players who arrive later do not",
                        "raise his health mid-fight.")
                .defineInRange("coopPlayerRange", 256.0, 16.0, 1024.0);
            coopCountCreativePlayers = b
                .comment(
                        "Whether creative mode players count toward the co-op scaling above.",
                        "Spectators never count.")
                .define("coopCountCreativePlayers", false);
            b.pop();

            // Only despawnMode is read in every mode. Each of the other keys here applies to one
            // mode.
            b.push("despawn");
            // Defaults to DEATH_COUNTDOWN. Read it through despawnMode(), which maps unreadable
            // text back to that default.
            despawnMode = b
                .comment(
                        "What ends the fight when the players cannot.",
                        "NEVER: he stays until something kills him.",
                        "ABANDONED: if no living player is within despawnRadius for",
                        "despawnGraceSeconds, he opens a vortex and returns to his own realm.",
                        "DEATH_COUNTDOWN: the party shares a budget of deaths, sized from the",
                        "players present at the summon. Each death spends one, and he leaves",
                        "when it reaches zero.")
                .defineEnum("despawnMode", DespawnMode.DEATH_COUNTDOWN);
            despawnRadius = b
                .comment(
                        "ABANDONED only. How far from him a living player can be and still",
                        "count as fighting, in blocks. Large by default, since he covers ground",
                        "quickly and a player kiting him at range is still in the fight.")
                .defineInRange("despawnRadius", 256.0, 16.0, 1024.0);
            // Range 1 to 60, so an abandoned fight cannot end instantly through this key.
            despawnGraceSeconds = b
                .comment(
                        "ABANDONED only. Seconds with no living player in range before he",
                        "leaves. Short by default, matching Terraria. The radius above is large",
                        "enough that an empty one means a wipe rather than someone briefly",
                        "stepping away.")
                .defineInRange("despawnGraceSeconds", 3, 1, 60);
            deathBudgetPerPlayer = b
                .comment(
                        "DEATH_COUNTDOWN only. Deaths granted per player counted at the",
                        "summon, using the same count as the co-op scaling above.")
                .defineInRange("deathBudgetPerPlayer", 2, 1, 100);
            deathBudgetMultiplier = b
                .comment(
                        "DEATH_COUNTDOWN only. Multiplies the whole budget, for a softer or",
                        "harsher run without changing the per-player figure.")
                .defineInRange("deathBudgetMultiplier", 1.0, 0.1, 10.0);
            deathBudgetMinimum = b
                .comment(
                        "DEATH_COUNTDOWN only. Minimum total budget, whatever the player count",
                        "and multiplier work out to.")
                .defineInRange("deathBudgetMinimum", 2, 1, 100);
            b.pop();

            // Keys about the server and networking, all under server.
            b.push("server");
            // Defaults to EVERYONE, the widest of the four notice levels.
            lowViewDistanceNotice = b
                .comment(
                        "Warn when the server's view distance is too low for him.",
                        "He is only sent to a client within the view distance, so a low",
                        "setting makes him go invisible mid-fight while still attacking.",
                        "Recommended: view-distance 12+.",
                        "NEVER / LOG_ONLY / OPERATORS / EVERYONE.")
                .defineEnum("lowViewDistanceNotice", ViewDistanceNotice.EVERYONE);
            notifyOnOutdatedDefaults = b
                .comment(
                        "Mention it when this config still has pre-1.1.0 balance defaults.",
                        "Existing config files never receive new defaults, so a balance pass",
                        "only reaches fresh installs. Run '/dog config defaults' to take them;",
                        "it only replaces values you have not changed yourself.",
                        "Never shown if you have tuned any of them.")
                .define("notifyOnOutdatedDefaults", true);
            extendBossTrackingRange = b
                .comment(
                        "Send his whole body to clients regardless of view distance.",
                        "Minecraft normally only sends an entity within the view distance, so",
                        "on a low setting most of his 340 block body is never sent and players",
                        "see segments missing or the boss invisible while it still attacks.",
                        "Turn off if another mod conflicts over entity tracking.")
                .define("extendBossTrackingRange", true);
            b.pop();

            // Keys about the dragon handoff, the summon item, time and weather, and summon
            // locations.
            b.push("progression");
            dragonDevourCutscene = b
                .comment(
                        "Whether the first Ender Dragon kill plays the devour cutscene, in",
                        "which the Devourer tears in, eats the dragon and vanishes. Cosmetic",
                        "only: the reward below still drops when this is off.")
                .define("dragonDevourCutscene", true);
            dragonDropsReward = b
                .comment(
                        "Whether killing the Ender Dragon gives the devour reward.",
                        "What it gives is the loot table dog:gameplay/dragon_devour; empty it in a",
                        "datapack to grant nothing.",
                        "Renamed from dragonDropsCosmicLarva, so an older config reverts to the default.")
                .define("dragonDropsReward", true);

            consumeSummonItem = b
                .comment(
                        "Whether the Cosmic Worm is used up when it summons him.",
                        "Off by default, so one Worm can summon him repeatedly. Turn on to",
                        "make every summon cost the full craft, which is the stricter",
                        "progression and closer to how Terraria treats boss summons.",
                        "Creative mode never consumes it either way.")
                .define("consumeSummonItem", false);
            shiftTimeOnSummon = b
                .comment(
                        "Whether summoning him changes the time of day.",
                        "False leaves the clock alone entirely, including the gradual shift",
                        "during the summon ritual.")
                .define("shiftTimeOnSummon", true);
            // The clock value for midnight, 18000, is the default. The range covers one full day
            // of ticks.
            summonTimeOfDay = b
                .comment(
                        "Time of day he arrives at, in vanilla ticks.",
                        "0 dawn, 6000 noon, 12000 dusk, 18000 midnight.",
                        "The ritual slews toward it, then his arrival sets it exactly.")
                .defineInRange("summonTimeOfDay", 18000, 0, 23999);
            freezeDaylightCycle = b
                .comment(
                        "Whether the daylight cycle stops while he is alive, holding the sky",
                        "at the time above. It is restored when he dies or leaves.")
                .define("freezeDaylightCycle", true);
            // Off by default, so summonWeather and freezeWeather below only matter once this is
            // turned on.
            setWeatherOnSummon = b
                .comment(
                        "Whether summoning him changes the weather. The old weather is put back when he",
                        "dies or leaves.")
                .define("setWeatherOnSummon", false);
            summonWeather = b
                .comment(
                        "The sky he arrives under. THUNDER also darkens it.")
                .defineEnum("summonWeather", SummonWeather.THUNDER);
            freezeWeather = b
                .comment("Whether the weather cycle stops while he is alive.")
                .define("freezeWeather", true);
            // An empty list by default, so nothing runs unless a pack adds commands.
            summonCommands = b
                .comment(
                        "Commands run once when he arrives, without the leading slash.",
                        "Run as the server at permission 4, positioned on him: @s is him and ~ ~ ~ is",
                        "where he is. Output is suppressed; failures are logged.")
                .defineList("summonCommands", List.of(), o -> o instanceof String);
            departureCommands = b
                .comment("Commands run once when he dies or leaves, same rules as above.")
                .defineList("departureCommands", List.of(), o -> o instanceof String);

            // The dimension filter. An empty list allows every dimension, which its text states.
            summonableDimensions = b
                .comment(
                        "Dimension ids in which the Cosmic Worm can summon him, for example",
                        "\"minecraft:overworld\". An empty list allows any dimension.")
                .defineList("summonableDimensions", List.of("minecraft:overworld"),
                        o -> o instanceof String);
            requireOpenSky = b
                .comment(
                        "Whether summoning needs open sky above you.",
                        "Ignored in dimensions with no open sky anywhere, like the End and the Nether,",
                        "so adding one to the list above is enough on its own.")
                .define("requireOpenSky", true);
            autoDetectModdedDragons = b
                .comment(
                        "Compatibility with Ender Dragon overhaul mods, which replace the",
                        "dragon with a custom entity that a vanilla-only check would miss,",
                        "breaking progression. When true, any sufficiently strong entity whose",
                        "id contains \"dragon\" and which dies in the End also counts as the",
                        "Ender Dragon. Set false to accept only the vanilla dragon and the list",
                        "below.")
                .define("autoDetectModdedDragons", true);
            extraDragonEntityTypes = b
                .comment(
                        "Additional entity type ids to treat as the Ender Dragon, for reworks",
                        "the detection above misses, for example",
                        "\"somemod:true_ender_dragon\". Always used, even when",
                        "autoDetectModdedDragons is false.")
                .defineList("extraDragonEntityTypes", List.of(), o -> o instanceof String);
            // The default is a list of sound ids. Its text says missing ids are ignored, so extra
            // entries cost nothing.
            dragonDeathSilencedSounds = b
                .comment(
                        "Sound ids stopped on nearby clients while the Devourer eats the",
                        "dragon, so it never plays its death sound. Muting the entity is not",
                        "enough, because dragon overhaul datapacks play their own death audio",
                        "with /playsound, which only /stopsound can cancel. Ids that do not",
                        "exist are ignored, so entries for other overhauls are harmless. The",
                        "MUSIC category is also stopped; boss music is unaffected because it",
                        "plays on the master channel.")
                .defineList("dragonDeathSilencedSounds",
                        List.of(
                                "minecraft:entity.ender_dragon.death",
                                "minecraft:entity.ender_dragon.growl",
                                "minecraft:entity.ender_dragon.hurt",
                                "minecraft:entity.warden.sonic_boom",
                                "true_ending:music.dragon_defeat"),
                        o -> o instanceof String);
            // Closes progression. Every push in the Common constructor has one matching pop.
            b.pop();
        }
    }

    /**
     * Reads an enum value defensively, falling back to its default.
     *
     * A raw String is parsed case-insensitively; anything unreadable yields the
     * default instead of throwing.
     */
    static <T extends Enum<T>> T readEnum(ModConfigSpec.EnumValue<T> value, Class<T> type) {
        // Assigned to Object deliberately. Because of erasure, holding the result as T would
        // insert a cast that fails on a raw String before the checks below could run.
        Object raw = value.get();
        // The normal case: the spec already holds a real constant of this enum.
        if (type.isInstance(raw)) {
            return type.cast(raw);
        }
        // Only Strings are parsed. Null or any other type skips straight to the default.
        if (raw instanceof String name) {
            try {
                // Trimmed and upper-cased with Locale.ROOT, so " thunder " maps to THUNDER
                // whatever the JVM's locale is. valueOf throws IllegalArgumentException on an
                // unknown name.
                return Enum.valueOf(type, name.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                // Falls through to the default rather than propagating.
            }
        }
        // Reached for null, for a String naming no constant, and for any other type. The caller
        // always gets a non-null constant of type T.
        return value.getDefault();
    }

    /**
     * Constant names are what the config file stores. Renaming one makes existing files fall back
     * to ON_BITE through readEnum.
     */
    public enum TauntTrigger {
        ON_BITE,
        ANY_DAMAGE,
        INTERVAL
    }

    /**
     * The names are stored in the despawn section, and unknown names fall back to DEATH_COUNTDOWN.
     */
    public enum DespawnMode {
        NEVER,
        ABANDONED,
        DEATH_COUNTDOWN
    }

    /**
     * Stored by name, with EVERYONE as the fallback.
     */
    public enum ViewDistanceNotice {
        NEVER,
        LOG_ONLY,
        OPERATORS,
        EVERYONE
    }

    /**
     * Stored by name, with THUNDER as the fallback.
     */
    public enum SummonWeather {
        CLEAR,
        RAIN,
        THUNDER
    }

    /** Snapshot of every common value, keyed by dotted path. */
    public static Map<String, Object> dumpCommon() {
        // LinkedHashMap keeps keys in the order the fields were visited, so repeated dumps of the
        // same class come out in the same order.
        Map<String, Object> out = new LinkedHashMap<>();
        // Includes every declared field, even non-config ones. The JVM makes no promise about
        // their order, so the map's order follows whatever the reflection returns.
        for (Field field : Common.class.getDeclaredFields()) {
            // Keeps fields whose declared type is ConfigValue or one of its subtypes, including
            // BooleanValue, IntValue, DoubleValue and EnumValue, and skips everything else.
            if (!ModConfigSpec.ConfigValue.class.isAssignableFrom(field.getType())) {
                continue;
            }
            try {
                // The fields are public on a public nested class, so no setAccessible call is
                // needed.
                ModConfigSpec.ConfigValue<?> value = (ModConfigSpec.ConfigValue<?>) field.get(COMMON);
                // The key is the section and key joined with dots, such as taunts.enabled. Values
                // go in as get() returns them, so an enum may appear as a raw String here.
                out.put(String.join(".", value.getPath()), value.get());
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // A value that cannot be read is skipped rather than aborting the rest of the dump.
            }
        }
        // A new map on every call, so callers may change it without touching the config.
        return out;
    }

    /**
     * Returns one config value by dotted path, such as {@code combat.cosmicFlameDamage},
     * or {@code null} when no value has that path.
     *
     * The same field-walking idiom as {@link #dumpCommon()}.
     */
    public static ModConfigSpec.ConfigValue<?> commonValue(String path) {
        // A linear scan over the same fields as dumpCommon, so each lookup costs a reflective walk
        // of the whole class.
        for (Field field : Common.class.getDeclaredFields()) {
            if (!ModConfigSpec.ConfigValue.class.isAssignableFrom(field.getType())) {
                continue;
            }
            try {
                ModConfigSpec.ConfigValue<?> value = (ModConfigSpec.ConfigValue<?>) field.get(COMMON);
                // The match uses the stored path, not the field name. "taunts.enabled" finds
                // tauntsEnabled, while "taunts.tauntsEnabled" finds nothing.
                if (String.join(".", value.getPath()).equals(path)) {
                    return value;
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Skipped, as in dumpCommon().
            }
        }
        // Reached when no readable handle has the path, including when the path is blank or null.
        return null;
    }

    /**
     * Private so the class only serves its static handles and helpers.
     */
    private DogConfig() {
    }
}
