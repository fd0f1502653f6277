package it.altedor.dog.laser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.altedor.dog.entity.projectile.DogLaserVolleyEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * One laser-volley beam pattern parsed from JSON: a list of data-driven emitter primitives
 * (ring, cone, lattice, shell, converge, custom, repeat) that {@link #build} turns into concrete
 * {@link DogLaserVolleyEntity.Beam}s.
 *
 * <p>Every beam is computed at build time from the {@link Anchors} handed in, so a formation can
 * aim at the target. Beams default to a length of 150 blocks and a radius of 0.</p>
 *
 * <p>Selection is gated by {@code weight}, {@code phases} and the
 * {@code min_health}/{@code max_health} fraction window (see {@link #eligible}).</p>
 *
 * <p>Direction vectors given as literal {@code [x,y,z]} are normalized; string forms resolve
 * against the cast {@link Anchors}. Coordinates are never scaled.</p>
 */
public final class LaserPatternSpec {

    /** Where the volley is spawned: at the target or at the caster. */
    public enum Spawn { TARGET, CASTER }

    /** Snapshot of the cast geometry every emitter resolves its coordinates against. */
    public record Anchors(Vec3 targetEyes, Vec3 targetFeet, Vec3 caster) {}

    @FunctionalInterface
    private interface Emitter {
        /**
         * Appends to out without going past cap; positions are offset by pivot, and yaw is in
         * radians about +Y.
         */
        void emit(List<DogLaserVolleyEntity.Beam> out, RandomSource random, Anchors anchors, Vec3 pivot, double yaw, int cap);
    }

    private final Spawn spawn;
    /**
     * Kept in JSON order, so earlier emitters win when the cap cuts a volley short.
     */
    private final List<Emitter> emitters;
    private final int weight;
    private final boolean phaseOne;
    private final boolean phaseTwo;
    private final float minHealth;
    private final float maxHealth;

    private LaserPatternSpec(Spawn spawn, List<Emitter> emitters, int weight,
                             boolean phaseOne, boolean phaseTwo, float minHealth, float maxHealth) {
        this.spawn = spawn;
        this.emitters = emitters;
        this.weight = weight;
        this.phaseOne = phaseOne;
        this.phaseTwo = phaseTwo;
        this.minHealth = minHealth;
        this.maxHealth = maxHealth;
    }

    public Spawn spawn() {
        return spawn;
    }

    public int weight() {
        return weight;
    }

    /** True iff the weight is positive, the phase is allowed and the health fraction lies
        within the configured window. */
    public boolean eligible(boolean phaseTwo, float healthFraction) {
        if (this.weight <= 0) return false;
        // The caller's phase picks which flag must be set.
        if (phaseTwo ? !this.phaseTwo : !this.phaseOne) return false;
        // The window is inclusive at both ends; the defaults of 0 and 1 accept every fraction in
        // that range.
        return healthFraction >= this.minHealth && healthFraction <= this.maxHealth;
    }

    /**
     * Materialises the formation into concrete beams, capped at {@code cap}.
     */
    public List<DogLaserVolleyEntity.Beam> build(RandomSource random, Anchors anchors, int cap) {
        List<DogLaserVolleyEntity.Beam> beams = new ArrayList<>();
        for (Emitter emitter : this.emitters) {
            // Top-level emitters start with no offset and no turn; only repeat passes in others.
            emitter.emit(beams, random, anchors, Vec3.ZERO, 0.0, cap);
            // Once cap is reached, later emitters could add nothing.
            if (beams.size() >= cap) break;
        }
        // Emitters stop adding at cap, so the list is copied only if it is longer; otherwise the
        // working list itself is returned.
        return beams.size() > cap ? new ArrayList<>(beams.subList(0, cap)) : beams;
    }

    // -------------------------------------------------------------------------------------------
    // Parsing is strict: malformed patterns throw IllegalArgumentException.
    // -------------------------------------------------------------------------------------------

    public static LaserPatternSpec parse(JsonObject json) {
        Spawn spawn = switch (GsonHelper.getAsString(json, "spawn", "target").toLowerCase()) {
            case "target" -> Spawn.TARGET;
            case "caster" -> Spawn.CASTER;
            default -> throw new IllegalArgumentException("spawn must be \"target\" or \"caster\"");
        };
        JsonArray emitterArray = GsonHelper.getAsJsonArray(json, "emitters");
        List<Emitter> emitters = new ArrayList<>(emitterArray.size());
        for (JsonElement element : emitterArray) {
            emitters.add(parseEmitter(GsonHelper.convertToJsonObject(element, "emitter")));
        }
        // Weight is not checked here; zero or below makes the pattern never eligible.
        int weight = GsonHelper.getAsInt(json, "weight", 1);
        boolean pOne = true;
        boolean pTwo = true;
        // Without "phases" both phases are allowed; a listed but empty array is rejected below.
        // Duplicates are harmless.
        if (json.has("phases")) {
            pOne = false;
            pTwo = false;
            for (JsonElement element : GsonHelper.getAsJsonArray(json, "phases")) {
                int phase = element.getAsInt();
                if (phase == 1) pOne = true;
                else if (phase == 2) pTwo = true;
                else throw new IllegalArgumentException("phases may only contain 1 and 2");
            }
            if (!pOne && !pTwo) throw new IllegalArgumentException("phases must not be empty");
        }
        float minHealth = GsonHelper.getAsFloat(json, "min_health", 0.0f);
        float maxHealth = GsonHelper.getAsFloat(json, "max_health", 1.0f);
        // Equal bounds are allowed and leave a single-value window.
        if (minHealth > maxHealth) {
            throw new IllegalArgumentException("min_health must not be above max_health");
        }
        return new LaserPatternSpec(spawn, emitters, weight, pOne, pTwo, minHealth, maxHealth);
    }

    private static Emitter parseEmitter(JsonObject json) {
        String rawType = GsonHelper.getAsString(json, "type");
        // The "dog:" prefix is optional, but errors report the type as written.
        String type = rawType.startsWith("dog:") ? rawType.substring(4) : rawType;
        // Read for every type; repeat ignores both.
        float length = GsonHelper.getAsFloat(json, "length", 150f);
        float radius = GsonHelper.getAsFloat(json, "radius", 0f);
        return switch (type) {
            case "ring" -> parseRing(json, length, radius);
            case "cone" -> parseCone(json, length, radius);
            case "lattice" -> parseLattice(json, length, radius);
            case "shell" -> parseShell(json, length, radius);
            case "converge" -> parseConverge(json, length, radius);
            case "custom" -> parseCustom(json, length, radius);
            case "repeat" -> parseRepeat(json);
            default -> throw new IllegalArgumentException("unknown emitter type \"" + rawType + "\"");
        };
    }

    /** A horizontal ring of beams around the pivot. With {@code gaps}, that many adjacent beams
        drop out at a random point of the ring, leaving a hole. */
    private static Emitter parseRing(JsonObject json, float length, float radius) {
        int count = positive(GsonHelper.getAsInt(json, "count", 12), "count");
        // A separate key is needed because "radius" is already the beam radius.
        double ringRadius = GsonHelper.getAsDouble(json, "radius_blocks", 20.0);
        double height = GsonHelper.getAsDouble(json, "height", 0.0);
        // Negative gaps count as none.
        int gaps = Math.max(0, GsonHelper.getAsInt(json, "gaps", 0));
        boolean randomPhase = GsonHelper.getAsBoolean(json, "random_phase", false);
        // Default aim: straight down.
        PointRef aim = PointRef.parseDirection(json, "aim", new Vec3(0, -1, 0));
        return (out, random, anchors, pivot, yaw, cap) -> {
            // Drawn once per emit, so the whole ring turns together, and yaw is added so repeat
            // copies turn it too.
            double phase = (randomPhase ? random.nextDouble() * Math.PI * 2 : 0) + yaw;
            // When gaps is count or more, no hole is cut instead of dropping the whole ring. The
            // random draw happens only when a hole is cut, so it changes the later random
            // sequence.
            int gapStart = gaps > 0 && gaps < count ? random.nextInt(count) : -1;
            for (int i = 0; i < count && out.size() < cap; i++) {
                if (gapStart >= 0 && withinGap(i, gapStart, gaps, count)) continue;
                double angle = phase + Math.PI * 2 / count * i;
                // Angle 0 lies on +X and grows toward +Z, the same turn as rotateY.
                Vec3 origin = new Vec3(Math.cos(angle) * ringRadius, height, Math.sin(angle) * ringRadius).add(pivot);
                out.add(new DogLaserVolleyEntity.Beam(origin, aim.direction(anchors, origin, yaw), length, radius));
            }
        };
    }

    /** A fan from one point, sweeping a {@code pitch_span} x {@code yaw_span} arc (degrees)
        around a base aim. The base aim may track an anchor. */
    private static Emitter parseCone(JsonObject json, float length, float radius) {
        int pitchSteps = positive(GsonHelper.getAsInt(json, "pitch_steps", 7), "pitch_steps");
        int yawSteps = positive(GsonHelper.getAsInt(json, "yaw_steps", 13), "yaw_steps");
        double pitchSpan = GsonHelper.getAsDouble(json, "pitch_span", 90.0);
        double yawSpan = GsonHelper.getAsDouble(json, "yaw_span", 120.0);
        PointRef from = PointRef.parsePoint(json, "origin", PointRef.zero());
        PointRef towards = PointRef.parsePoint(json, "aim_at", PointRef.anchor(AnchorKind.TARGET_EYES));
        return (out, random, anchors, pivot, yaw, cap) -> {
            Vec3 origin = from.point(anchors, yaw).add(pivot);
            // The aim point is not shifted by the pivot, unlike the origin, so repeat copies of a
            // cone all aim at the same place.
            Vec3 base = towards.point(anchors, yaw).subtract(origin);
            // If the aim point sits on the origin there is no direction, so +Z is used instead.
            if (base.lengthSqr() < 1.0e-6) base = new Vec3(0, 0, 1);
            base = base.normalize();
            // This inverts Vec3.directionFromRotation: (0,0,1) gives yaw 0 and pitch 0, and
            // (0,-1,0) gives pitch 90.
            float baseYaw = (float) Math.toDegrees(Math.atan2(-base.x, base.z));
            float basePitch = (float) Math.toDegrees(-Math.asin(base.y));
            // A full cone is pitchSteps * yawSteps beams, 91 by default.
            for (int pr = 0; pr < pitchSteps && out.size() < cap; pr++) {
                // Offsets run from -span/2 to +span/2; the defaults, 7 steps over 90 degrees, give
                // -45 to 45 in 15-degree steps.
                float dp = (float) (step(pr, pitchSteps) * pitchSpan);
                for (int yr = 0; yr < yawSteps && out.size() < cap; yr++) {
                    float dy = (float) (step(yr, yawSteps) * yawSpan);
                    Vec3 dir = Vec3.directionFromRotation(basePitch + dp, baseYaw + dy);
                    out.add(new DogLaserVolleyEntity.Beam(origin, dir.normalize(), length, radius));
                }
            }
        };
    }

    /** Curtains of parallel beams: {@code sets} curtains spread evenly over half a turn, each
        fired from one side or, with {@code both_sides}, from both. With {@code spread}, every
        beam of a curtain instead starts at one source point and fans out toward its lane. */
    private static Emitter parseLattice(JsonObject json, float length, float radius) {
        int lanes = positive(GsonHelper.getAsInt(json, "lanes", 5), "lanes");
        double spacing = GsonHelper.getAsDouble(json, "spacing", 9.0);
        double distance = GsonHelper.getAsDouble(json, "distance", 45.0);
        double height = GsonHelper.getAsDouble(json, "height", 0.0);
        // Fewer than 1 set is raised to 1 instead of rejected.
        int sets = Math.max(1, GsonHelper.getAsInt(json, "sets", 2));
        boolean bothSides = GsonHelper.getAsBoolean(json, "both_sides", false);
        boolean randomPhase = GsonHelper.getAsBoolean(json, "random_phase", false);
        boolean spread = GsonHelper.getAsBoolean(json, "spread", false);
        return (out, random, anchors, pivot, yaw, cap) -> {
            double basePhase = (randomPhase ? random.nextDouble() * Math.PI * 2 : 0) + yaw;
            for (int set = 0; set < sets && out.size() < cap; set++) {
                // The sets are spread over half a turn, so with 2 sets the curtains are 90 degrees
                // apart.
                double setYaw = basePhase + set * (Math.PI / sets);
                Vec3 axis = new Vec3(Math.cos(setYaw), 0, Math.sin(setYaw)); // curtain normal
                Vec3 across = new Vec3(-Math.sin(setYaw), 0, Math.cos(setYaw)); // along curtain
                // With both_sides the sides are -1 and 1, otherwise only 1.
                for (int side = bothSides ? -1 : 1; side <= 1 && out.size() < cap; side += 2) {
                    // For side 1 the source sits at -distance along the normal and fires along
                    // +axis; side -1 mirrors this.
                    Vec3 source = axis.scale(-distance * side).add(0, height, 0).add(pivot);
                    for (int i = 0; i < lanes && out.size() < cap; i++) {
                        // Lanes are centred on the pivot: 5 lanes at spacing 9 sit at -18, -9, 0,
                        // 9 and 18.
                        double lane = (i - (lanes - 1) / 2.0) * spacing;
                        if (spread) {
                            Vec3 aimPoint = across.scale(lane).add(0, height, 0).add(pivot);
                            Vec3 dir = aimPoint.subtract(source);
                            // This is only possible when distance is 0 and the lane is 0; the beam
                            // is dropped, not replaced.
                            if (dir.lengthSqr() < 1.0e-6) continue;
                            out.add(new DogLaserVolleyEntity.Beam(source, dir.normalize(), length, radius));
                        } else {
                            out.add(new DogLaserVolleyEntity.Beam(
                                    source.add(across.scale(lane)), axis.scale(side), length, radius));
                        }
                    }
                }
            }
        };
    }

    /** Beams from random points on a shell around the pivot, each aimed through a random point
        within {@code scatter} of the pivot. */
    private static Emitter parseShell(JsonObject json, float length, float radius) {
        int count = positive(GsonHelper.getAsInt(json, "count", 100), "count");
        double shellRadius = GsonHelper.getAsDouble(json, "shell_radius", 100.0);
        double scatter = GsonHelper.getAsDouble(json, "scatter", 35.0);
        return (out, random, anchors, pivot, yaw, cap) -> {
            for (int i = 0; i < count && out.size() < cap; i++) {
                Vec3 origin = randomUnit(random).scale(shellRadius).add(pivot);
                // A uniform distance scale packs aim points toward the pivot instead of filling
                // the scatter ball evenly.
                Vec3 through = randomUnit(random).scale(random.nextDouble() * scatter).add(pivot);
                Vec3 dir = through.subtract(origin);
                // Skipped beams are not retried, so count is an upper bound.
                if (dir.lengthSqr() < 1.0e-6) continue;
                out.add(new DogLaserVolleyEntity.Beam(origin, dir.normalize(), length, radius));
            }
        };
    }

    /** A shell of beams all converging on one focus point, which may be an anchor. */
    private static Emitter parseConverge(JsonObject json, float length, float radius) {
        int count = positive(GsonHelper.getAsInt(json, "count", 16), "count");
        double shellRadius = GsonHelper.getAsDouble(json, "shell_radius", 70.0);
        PointRef focus = PointRef.parsePoint(json, "focus", PointRef.anchor(AnchorKind.TARGET_EYES));
        return (out, random, anchors, pivot, yaw, cap) -> {
            // An anchor focus is also shifted by the pivot.
            Vec3 point = focus.point(anchors, yaw).add(pivot);
            for (int i = 0; i < count && out.size() < cap; i++) {
                Vec3 origin = point.add(randomUnit(random).scale(shellRadius));
                Vec3 dir = point.subtract(origin);
                if (dir.lengthSqr() < 1.0e-6) continue;
                out.add(new DogLaserVolleyEntity.Beam(origin, dir.normalize(), length, radius));
            }
        };
    }

    /** Hand-placed beams: each entry carries its own origin plus either an explicit direction
        or an {@code aim_at} point, and may override length and radius. */
    private static Emitter parseCustom(JsonObject json, float length, float radius) {
        JsonArray array = GsonHelper.getAsJsonArray(json, "beams");
        List<CustomBeam> parsed = new ArrayList<>(array.size());
        for (JsonElement element : array) {
            JsonObject beam = GsonHelper.convertToJsonObject(element, "beam");
            PointRef origin = PointRef.parsePoint(beam, "origin", PointRef.zero());
            // When aim_at is given, aim is never read.
            PointRef aimAt = beam.has("aim_at") ? PointRef.parsePoint(beam, "aim_at", PointRef.zero()) : null;
            PointRef aim = aimAt == null ? PointRef.parseDirection(beam, "aim", new Vec3(0, -1, 0)) : null;
            parsed.add(new CustomBeam(origin, aim, aimAt,
                    GsonHelper.getAsFloat(beam, "length", length),
                    GsonHelper.getAsFloat(beam, "radius", radius)));
        }
        return (out, random, anchors, pivot, yaw, cap) -> {
            for (CustomBeam beam : parsed) {
                if (out.size() >= cap) break;
                Vec3 origin = beam.origin.point(anchors, yaw).add(pivot);
                Vec3 dir;
                if (beam.aimAt != null) {
                    // Unlike a cone's aim point, aim_at is shifted by the pivot.
                    dir = beam.aimAt.point(anchors, yaw).add(pivot).subtract(origin);
                    if (dir.lengthSqr() < 1.0e-6) continue;
                    dir = dir.normalize();
                } else {
                    dir = beam.aim.direction(anchors, origin, yaw);
                }
                // Per-beam length and radius fall back to the emitter's values.
                out.add(new DogLaserVolleyEntity.Beam(origin, dir, beam.length, beam.radius));
            }
        };
    }

    /**
     * Exactly one of aim and aimAt is set.
     */
    private record CustomBeam(PointRef origin, PointRef aim, PointRef aimAt, float length, float radius) {}

    /** Composition primitive: emits the nested {@code of} emitter {@code count} times. Copy
        {@code i} is turned by an extra {@code rotate_y * i} (degrees) and shifted by
        {@code translate * i}, the shift itself turned by the current yaw. */
    private static Emitter parseRepeat(JsonObject json) {
        int count = positive(GsonHelper.getAsInt(json, "count", 2), "count");
        double rotateY = Math.toRadians(GsonHelper.getAsDouble(json, "rotate_y", 0.0));
        Vec3 translate = json.has("translate") ? readVec(json.get("translate"), "translate") : Vec3.ZERO;
        Emitter inner = parseEmitter(GsonHelper.getAsJsonObject(json, "of"));
        return (out, random, anchors, pivot, yaw, cap) -> {
            for (int i = 0; i < count && out.size() < cap; i++) {
                // The shift grows with i and is turned only by the incoming yaw, not by this
                // copy's rotate_y: translate [10,0,0] at i = 2 gives (20,0,0) turned by yaw.
                Vec3 step = rotateY(translate.scale(i), yaw);
                // Pivot and yaw build up through nested repeats, and the shared cap is passed
                // down, so inner emitters stop once the whole list is full.
                inner.emit(out, random, anchors, pivot.add(step), yaw + rotateY * i, cap);
            }
        };
    }

    // -------------------------------------------------------------------------------------------
    // Points & directions resolve against the anchors at cast time; coordinates are never scaled.
    // -------------------------------------------------------------------------------------------

    private enum AnchorKind { TARGET_EYES, TARGET_FEET, CASTER }

    /**
     * A null anchor means the literal is used; an anchor ignores the literal.
     */
    private record PointRef(Vec3 literal, AnchorKind anchor) {
        static PointRef zero() { return new PointRef(Vec3.ZERO, null); }
        static PointRef anchor(AnchorKind anchor) { return new PointRef(Vec3.ZERO, anchor); }

        static PointRef parsePoint(JsonObject json, String key, PointRef fallback) {
            if (!json.has(key)) return fallback;
            JsonElement element = json.get(key);
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                // Strings name anchors; arrays are literal points and are not normalized.
                return new PointRef(Vec3.ZERO, parseAnchor(element.getAsString(), key));
            }
            return new PointRef(readVec(element, key), null);
        }

        static PointRef parseDirection(JsonObject json, String key, Vec3 fallback) {
            if (!json.has(key)) return new PointRef(fallback, null);
            JsonElement element = json.get(key);
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                // "down" and "up" exist only for directions; any other string must name an anchor.
                String value = element.getAsString().toLowerCase();
                return switch (value) {
                    case "down" -> new PointRef(new Vec3(0, -1, 0), null);
                    case "up" -> new PointRef(new Vec3(0, 1, 0), null);
                    default -> new PointRef(Vec3.ZERO, parseAnchor(value, key));
                };
            }
            Vec3 dir = readVec(element, key);
            // Literal directions are normalized; a zero-length one has no direction.
            if (dir.lengthSqr() < 1.0e-6) {
                throw new IllegalArgumentException(key + " must not be a zero-length direction");
            }
            return new PointRef(dir.normalize(), null);
        }

        Vec3 point(Anchors anchors, double yaw) {
            // A literal point turns with yaw about the Y axis before the caller adds the pivot; an
            // anchor is absolute and ignores yaw.
            return this.anchor == null ? rotateY(this.literal, yaw) : resolve(anchors, this.anchor);
        }

        /** Direction from {@code origin}: a literal direction turned by {@code yaw}, or the
            unrotated direction toward the anchor (straight down if the anchor is at the origin). */
        Vec3 direction(Anchors anchors, Vec3 origin, double yaw) {
            if (this.anchor == null) return rotateY(this.literal, yaw);
            Vec3 toward = resolve(anchors, this.anchor).subtract(origin);
            // If the anchor sits on the origin, the direction falls back to straight down.
            return toward.lengthSqr() < 1.0e-6 ? new Vec3(0, -1, 0) : toward.normalize();
        }

        private static Vec3 resolve(Anchors anchors, AnchorKind anchor) {
            return switch (anchor) {
                case TARGET_EYES -> anchors.targetEyes();
                case TARGET_FEET -> anchors.targetFeet();
                case CASTER -> anchors.caster();
            };
        }

        private static AnchorKind parseAnchor(String value, String key) {
            return switch (value.toLowerCase()) {
                case "target_eyes" -> AnchorKind.TARGET_EYES;
                // "target" means the feet, while the cone and converge defaults use the eyes.
                case "target_feet", "target" -> AnchorKind.TARGET_FEET;
                case "caster" -> AnchorKind.CASTER;
                default -> throw new IllegalArgumentException(key + ": unknown anchor \"" + value + "\"");
            };
        }
    }

    // -------------------------------------------------------------------------------------------

    private static boolean withinGap(int index, int gapStart, int gaps, int count) {
        for (int g = 0; g < gaps; g++) {
            // The gap wraps around the ring: with count 12, gaps 3 and start 10, beams 10, 11 and
            // 0 drop out.
            if (index == (gapStart + g) % count) return true;
        }
        return false;
    }

    /** i-th of {@code steps} values spanning -0.5..0.5 of their span, centred (steps == 1 → 0). */
    private static double step(int i, int steps) {
        // With 3 steps this gives -0.5, 0 and 0.5.
        return steps <= 1 ? 0.0 : (double) i / (steps - 1) - 0.5;
    }

    /** Rotates a vector about +Y by {@code yaw} radians. */
    private static Vec3 rotateY(Vec3 v, double yaw) {
        // Skips the trig for no turn or a near-zero vector and returns the same instance.
        if (yaw == 0 || v.lengthSqr() < 1.0e-12) return v;
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        // Positive yaw turns +X toward +Z: (1,0,0) at pi/2 becomes (0,0,1).
        return new Vec3(v.x * cos - v.z * sin, v.y, v.x * sin + v.z * cos);
    }

    private static Vec3 readVec(JsonElement element, String key) {
        JsonArray array = GsonHelper.convertToJsonArray(element, key);
        if (array.size() != 3) {
            throw new IllegalArgumentException(key + " must be [x, y, z]");
        }
        return new Vec3(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble());
    }

    private static int positive(int value, String key) {
        // Zero is rejected as well as negatives.
        if (value <= 0) throw new IllegalArgumentException(key + " must be at least 1");
        return value;
    }

    /** Uniform random unit vector by rejection sampling. */
    private static Vec3 randomUnit(RandomSource random) {
        while (true) {
            double x = random.nextDouble() * 2 - 1;
            double y = random.nextDouble() * 2 - 1;
            double z = random.nextDouble() * 2 - 1;
            double lenSq = x * x + y * y + z * z;
            // Points outside the unit ball are rejected so directions stay uniform. Near-zero
            // points are rejected so the division stays well defined.
            if (lenSq > 1.0e-4 && lenSq <= 1.0) {
                return new Vec3(x, y, z).scale(1.0 / Math.sqrt(lenSq));
            }
        }
    }
}
