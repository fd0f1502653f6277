/*
 * Plays out a timed laser attack made of beam segments placed relative to the entity's position. A
 * volley telegraphs, fires, then lingers for a fade before it discards itself. The pure timing
 * helpers (`getBeamsFor`, `isFiringAt`, `getBurstStart`, `getFireEndTicks`) work out the phase
 * from `telegraphTicks`, `fireTicks` and the refire gaps, and plain, deceptive and triple volleys
 * each lay those phases out differently. On the server, `tick` follows an anchor, steers big beams
 * toward a target, plays cue sounds and calls `doBeamDamage` on each firing tick. `init` or
 * `initTriple` has to run before the entity is added, because the patterns and timings reach
 * clients only through spawn data. The big-beam direction is synced separately, as three float
 * data entries.
 */
package it.altedor.dog.entity.projectile;

import it.altedor.dog.DogConfig;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.registry.ModDamageTypes;
import it.altedor.dog.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * A volley of laser beams fired from a position (optionally anchored to an entity): the beams are
 * telegraphed for {@link #getTelegraphTicks()} ticks, then fire and deal damage for
 * {@link #getFireTicks()} ticks, then fade out over {@link #FADE_TICKS}.
 *
 * <p>A deceptive volley shows its first pattern, switches to the second mid-telegraph, fires the
 * first, then fires the second after a short gap. A triple volley telegraphs all three patterns at
 * once and fires them in overlapping bursts.
 */
public class DogLaserVolleyEntity extends Entity implements IEntityWithComplexSpawn {

    public static final float BIG_BEAM_DAMAGE_MULT = 1.75F;
    public static final int FADE_TICKS = 8;
    public static final int DECEPTIVE_REFIRE_GAP = 4;
    /**
     * The negative gap makes triple bursts overlap. With `fireTicks` 15 the stride is 9, so the
     * bursts start 9 ticks apart and each overlaps the next by 6 ticks.
     */
    public static final int TRIPLE_REFIRE_GAP = -6;
    /** Fraction of the telegraph during which a deceptive volley shows its first pattern. */
    public static final float DECEPTIVE_TELEGRAPH_VISIBLE = 0.55F;

    /**
     * One beam, relative to the volley's position. {@link #radius} &gt; 0 marks a big beam, which
     * follows the synced big-beam direction and deals extra damage.
     */
    public record Beam(Vec3 origin, Vec3 direction, float length, float radius) {
        /** A thin beam (radius 0). */
        public Beam(Vec3 origin, Vec3 direction, float length) {
            this(origin, direction, length, 0F);
        }

        /** Whether this is a big beam. */
        public boolean big() {
            return radius > 0F;
        }
    }

    /**
     * The first pattern. It is also the only pattern of a plain volley.
     */
    private List<Beam> beams = List.of();

    private int telegraphTicks = 30;

    /**
     * Neither `init` nor `initTriple` sets this, so it stays 15 on the server. Clients read it
     * from spawn data.
     */
    private int fireTicks = 15;

    /**
     * -1 means the volley does not follow any entity.
     */
    private int anchorEntityId = -1;

    private boolean deceptive = false;

    /**
     * The pattern a deceptive volley switches to, or the second burst of a triple volley.
     */
    private List<Beam> secondBeams = List.of();

    private boolean triple = false;

    private List<Beam> thirdBeams = List.of();

    /** All three triple patterns together, shown during the telegraph. */
    private List<Beam> allTelegraph = List.of();

    /**
     * These hold the big-beam direction as three floats, so clients see the direction change while
     * it tracks its target.
     */
    private static final EntityDataAccessor<Float> DATA_BIG_DIR_X = SynchedEntityData.defineId(DogLaserVolleyEntity.class,
            EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_BIG_DIR_Y = SynchedEntityData.defineId(DogLaserVolleyEntity.class,
            EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_BIG_DIR_Z = SynchedEntityData.defineId(DogLaserVolleyEntity.class,
            EntityDataSerializers.FLOAT);

    /**
     * `bigOrigin` is the big beam's start offset from the volley, and `bigLockTick` is the tick at
     * which tracking stops. `bigTargetId` is the entity tracked, with -1 meaning no tracking. All
     * three live only on the server.
     */
    private Vec3 bigOrigin = Vec3.ZERO;
    private int bigLockTick = 0;
    private int bigTargetId = -1;

    public DogLaserVolleyEntity(EntityType<? extends DogLaserVolleyEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * @param anchorEntityId the entity to follow, or -1 for a stationary volley
     * @param secondBeams the re-aimed pattern of a deceptive volley; empty for a plain one
     */
    public void init(List<Beam> beams, int telegraphTicks, int anchorEntityId, List<Beam> secondBeams) {
        // The lists are copied into unmodifiable ones, so later changes to the caller's lists do
        // not affect the volley.
        this.beams = List.copyOf(beams);
        this.telegraphTicks = telegraphTicks;
        this.anchorEntityId = anchorEntityId;
        this.secondBeams = List.copyOf(secondBeams);
        // A volley is deceptive exactly when a non-empty second pattern is given.
        this.deceptive = !secondBeams.isEmpty();
    }

    public void initTriple(List<Beam> first, List<Beam> second, List<Beam> third, int telegraphTicks) {
        this.beams = List.copyOf(first);
        this.secondBeams = List.copyOf(second);
        this.thirdBeams = List.copyOf(third);
        this.telegraphTicks = telegraphTicks;
        // Triple volleys never follow an anchor, and a volley cannot be both triple and deceptive.
        this.anchorEntityId = -1;
        this.deceptive = false;
        this.triple = true;
        rebuildTelegraphUnion();
    }

    /**
     * The union is cached once per configuration because the telegraph returns it on every call.
     * `readSpawnData` rebuilds it on clients, since it is not sent.
     */
    private void rebuildTelegraphUnion() {
        List<Beam> union = new ArrayList<>(beams.size() + secondBeams.size() + thirdBeams.size());
        union.addAll(beams);
        union.addAll(secondBeams);
        union.addAll(thirdBeams);
        this.allTelegraph = List.copyOf(union);
    }

    public List<Beam> getBeams() {
        return beams;
    }

    /** The beams shown (and, while firing, damaging) at the given volley age. */
    public List<Beam> getBeamsFor(float time) {
        // A triple volley shows the whole union while `time <= telegraphTicks`. After that it
        // merges the pattern of every burst whose window `(start, start + fireTicks]` contains
        // `time`. With telegraph 30 and fire 15 the windows are (30,45], (39,54] and (48,63], so
        // at time 40 the first and second patterns are active together.
        if (triple) {
            if (time <= telegraphTicks) {
                return allTelegraph;
            }
            int stride = tripleStride();
            List<Beam> active = null;
            for (int burst = 0; burst < 3; burst++) {
                int start = telegraphTicks + burst * stride;
                if (time > start && time <= start + fireTicks) {
                    List<Beam> pattern = burst == 0 ? beams : burst == 1 ? secondBeams : thirdBeams;
                    if (active == null) {
                        active = new ArrayList<>(pattern);
                    } else {
                        active.addAll(pattern);
                    }
                }
            }
            // Past the last window, during the fade, the third pattern stays shown.
            return active != null ? active : thirdBeams;
        }
        if (!deceptive) {
            return beams;
        }
        // A deceptive volley with telegraph 30 shows the first pattern up to 16.5 and the second
        // up to 30. It fires the first at 31–45 and then returns the second for the gap, the
        // second burst and the fade.
        if (time <= telegraphTicks * DECEPTIVE_TELEGRAPH_VISIBLE) {
            return beams;
        }
        if (time <= telegraphTicks) {
            return secondBeams;
        }
        if (time <= telegraphTicks + fireTicks) {
            return beams;
        }
        return secondBeams;
    }

    public int getTelegraphTicks() {
        return telegraphTicks;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public boolean isDeceptive() {
        return deceptive;
    }

    public boolean isTriple() {
        return triple;
    }

    private int refireGap() {
        return triple ? TRIPLE_REFIRE_GAP : DECEPTIVE_REFIRE_GAP;
    }

    /** Ticks between the starts of consecutive triple bursts; a negative gap makes them overlap. */
    private int tripleStride() {
        // The clamp at zero stops a gap more negative than `fireTicks` from putting later bursts
        // before earlier ones. At zero, all three start together.
        return Math.max(0, fireTicks + refireGap());
    }

    public int firstPatternSize() {
        return beams.size();
    }

    public int secondPatternSize() {
        return secondBeams.size();
    }

    public int getFinalBurstStartTicks() {
        if (triple) {
            return telegraphTicks + 2 * tripleStride();
        }
        // For a deceptive volley with telegraph 30 and fire 15, the second burst starts at 30 + 15
        // + 4 = 49. A plain volley has only the burst right after the telegraph.
        return deceptive ? telegraphTicks + fireTicks + DECEPTIVE_REFIRE_GAP : telegraphTicks;
    }

    public int getFireEndTicks() {
        if (triple) {
            return telegraphTicks + 2 * tripleStride() + fireTicks;
        }
        // The deceptive end is 30 + 30 + 4 = 64 and the plain end is 30 + 15 = 45. These ends are
        // what `tick` adds the fade to.
        return deceptive ? telegraphTicks + fireTicks * 2 + DECEPTIVE_REFIRE_GAP : telegraphTicks + fireTicks;
    }

    public boolean isFiringAt(float time) {
        // Each window is open at its start and closed at its end, so with telegraph 30 firing
        // begins at tick 31.
        if (time <= telegraphTicks) {
            return false;
        }
        if (triple) {
            int stride = tripleStride();
            for (int burst = 0; burst < 3; burst++) {
                int start = telegraphTicks + burst * stride;
                if (time > start && time <= start + fireTicks) {
                    return true;
                }
            }
            return false;
        }
        if (!deceptive) {
            return time <= telegraphTicks + fireTicks;
        }
        int secondBurst = telegraphTicks + fireTicks + DECEPTIVE_REFIRE_GAP;
        // Because `&&` binds tighter than `||`, this reads as the first window or the second
        // window. With 30/15 the volley fires at 31–45 and 50–64 and is quiet at 46–49.
        return time <= telegraphTicks + fireTicks || time > secondBurst && time <= secondBurst + fireTicks;
    }

    /** Start tick of the burst that the given volley age belongs to. */
    public int getBurstStart(float time) {
        if (triple) {
            int stride = tripleStride();
            int burst3 = telegraphTicks + 2 * stride;
            int burst2 = telegraphTicks + stride;
            // The latest burst start that `time` has passed is chosen, so overlapping triple
            // windows report the newest burst.
            return time > burst3 ? burst3 : time > burst2 ? burst2 : telegraphTicks;
        }
        int secondBurst = telegraphTicks + fireTicks + DECEPTIVE_REFIRE_GAP;
        // Plain volleys, and deceptive ages before the second burst, report the end of the
        // telegraph.
        return deceptive && time > secondBurst ? secondBurst : telegraphTicks;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            return;
        }
        // The anchor lookup casts to `ServerLevel`, which is reached only after the client return.
        // A dead or unloaded anchor ends the volley at once.
        if (anchorEntityId != -1) {
            Entity anchor = ((ServerLevel) this.level()).getEntity(anchorEntityId);
            if (anchor == null || !anchor.isAlive()) {
                this.discard();
                return;
            }
            this.setPos(anchor.getX(), anchor.getY(), anchor.getZ());
        }
        // The big beam tracks its target until the lock tick.
        if (bigTargetId != -1 && tickCount < bigLockTick) {
            Entity target = this.level().getEntity(bigTargetId);
            if (target != null) {
                Vec3 origin = position().add(bigOrigin);
                Vec3 dir = target.getEyePosition().subtract(origin);
                // A target whose eyes sit at the beam origin leaves the previous direction in
                // place, since that offset has no usable direction.
                if (dir.lengthSqr() > 1e-06) {
                    setBigDir(dir.normalize());
                }
            }
        }
        if (triple) {
            for (int group = 0; group < 3; group++) {
                // Triple cues play at ticks `(int)(telegraph × 0.22 × group) + 1`, with pitch
                // rising by 0.15 per group. With telegraph 30 that gives ticks 1, 7 and 14 at
                // pitches 1.0, 1.15 and 1.3.
                if (tickCount == (int) (telegraphTicks * 0.22F * group) + 1) {
                    this.level().playSound(null, this, ModSounds.LASER_READY.get(), SoundSource.HOSTILE, 8.0F,
                            1.0F + 0.15F * group);
                }
            }
        }
        if (!triple && tickCount == 1) {
            this.level().playSound(null, this, ModSounds.LASER_READY.get(), SoundSource.HOSTILE, 8.0F, 1.0F);
        } else if (deceptive && tickCount == (int) (telegraphTicks * DECEPTIVE_TELEGRAPH_VISIBLE) + 1) {
            this.level().playSound(null, this, ModSounds.LASER_READY.get(), SoundSource.HOSTILE, 8.0F, 1.25F);
        }
        // The volley is discarded once the fade is over. A plain 30/15 volley is removed on tick
        // 54.
        if (tickCount > getFireEndTicks() + FADE_TICKS) {
            this.discard();
        } else if (isFiringAt(tickCount)) {
            // Hit sounds play only on the first tick of each burst. The big-beam sound is added
            // when any active beam is big.
            if (tickCount == getBurstStart(tickCount) + 1) {
                this.level().playSound(null, this, ModSounds.LASER_HIT.get(), SoundSource.HOSTILE, 8.0F, 1.0F);
                if (getBeamsFor(tickCount).stream().anyMatch(Beam::big)) {
                    this.level().playSound(null, this, ModSounds.BIG_LASER_HIT.get(), SoundSource.HOSTILE, 4.5F,
                            1.0F);
                }
            }
            // Damage is applied on every firing tick, not only at burst starts.
            doBeamDamage(getBeamsFor(tickCount));
        }
    }

    private void doBeamDamage(List<Beam> activeBeams) {
        Entity attacker = resolveAttacker();
        DamageSource source = ModDamageTypes.laser(this.level(), attacker);
        // First comes a broad phase: one box spanning every active segment, padded by 1 plus the
        // largest radius, collects candidates. Each candidate is then tested against each segment
        // individually.
        AABB union = null;
        float maxRadius = 0.0F;
        for (Beam beam : activeBeams) {
            Vec3 start = position().add(beam.origin());
            Vec3 end = start.add(beamDirection(beam).scale(beam.length()));
            AABB sweep = new AABB(start, end);
            union = union == null ? sweep : union.minmax(sweep);
            maxRadius = Math.max(maxRadius, beam.radius());
        }
        // An empty beam list leaves no box to search, so nothing is hit.
        if (union == null) {
            return;
        }
        for (LivingEntity victim : this.level()
                .getEntitiesOfClass(LivingEntity.class, union.inflate(1.0 + maxRadius),
                        e -> !DevourerHeadEntity.isBossPart(e))) {
            // Each victim is hit by at most one beam per tick.
            for (Beam beam : activeBeams) {
                Vec3 start = position().add(beam.origin());
                Vec3 end = start.add(beamDirection(beam).scale(beam.length()));
                // The victim's box is padded by 0.5 plus the beam radius, so a big beam of radius
                // 1 hits anything within about 1.5 blocks of its line.
                AABB hitbox = victim.getBoundingBox().inflate(0.5 + beam.radius());
                if (hitbox.clip(start, end).isPresent()) {
                    float damage = DogConfig.COMMON.laserDamage.get().floatValue();
                    // The damage formula matches the fireball's: config damage times the head's
                    // multiplier, or the global multiplier when the attacker is not a head or is
                    // null.
                    damage *= attacker instanceof DevourerHeadEntity devourer
                            ? devourer.damageMultiplier()
                            : DevourerHeadEntity.globalDamageMultiplier();
                    if (beam.big()) {
                        // A big beam deals 1.75 times the damage, so 10 becomes 17.5.
                        damage *= BIG_BEAM_DAMAGE_MULT;
                    }
                    if (victim.hurt(source, damage) && victim instanceof Player
                            && attacker instanceof DevourerHeadEntity head) {
                        head.onDealtPlayerDamage();
                    }
                    // Stopping after the first beam that touches the victim is what limits the
                    // damage to one hit per tick, even where beams overlap.
                    break;
                }
            }
        }
    }

    /** The anchor if it is alive, otherwise the nearest living Devourer head within 192 blocks. */
    @Nullable
    private Entity resolveAttacker() {
        // A dead anchor falls through to the search. If no head is alive within 192 blocks, null
        // is returned and the damage source has no attacker.
        if (anchorEntityId != -1) {
            Entity anchor = ((ServerLevel) this.level()).getEntity(anchorEntityId);
            if (anchor != null && anchor.isAlive()) {
                return anchor;
            }
        }
        DevourerHeadEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (DevourerHeadEntity head : this.level()
                .getEntitiesOfClass(DevourerHeadEntity.class, getBoundingBox().inflate(192.0), Entity::isAlive)) {
            double distSq = head.distanceToSqr(this);
            if (distSq < best) {
                best = distSq;
                nearest = head;
            }
        }
        return nearest;
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        // The field order here must match `readSpawnData` exactly, because the buffer is read back
        // positionally.
        buf.writeVarInt(telegraphTicks);
        buf.writeVarInt(fireTicks);
        buf.writeVarInt(anchorEntityId);
        buf.writeBoolean(deceptive);
        buf.writeBoolean(triple);
        writeBeamList(buf, beams);
        writeBeamList(buf, secondBeams);
        writeBeamList(buf, thirdBeams);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buf) {
        telegraphTicks = buf.readVarInt();
        fireTicks = buf.readVarInt();
        anchorEntityId = buf.readVarInt();
        deceptive = buf.readBoolean();
        triple = buf.readBoolean();
        beams = readBeamList(buf);
        secondBeams = readBeamList(buf);
        thirdBeams = readBeamList(buf);
        if (triple) {
            rebuildTelegraphUnion();
        }
    }

    private static void writeBeamList(FriendlyByteBuf buf, List<Beam> list) {
        buf.writeVarInt(list.size());
        for (Beam beam : list) {
            // Vectors are narrowed to floats, so clients get beam geometry at float precision.
            buf.writeFloat((float) beam.origin().x);
            buf.writeFloat((float) beam.origin().y);
            buf.writeFloat((float) beam.origin().z);
            buf.writeFloat((float) beam.direction().x);
            buf.writeFloat((float) beam.direction().y);
            buf.writeFloat((float) beam.direction().z);
            buf.writeFloat(beam.length());
            buf.writeFloat(beam.radius());
        }
    }

    private static List<Beam> readBeamList(FriendlyByteBuf buf) {
        int count = buf.readVarInt();
        // The count read first sizes the list, and each beam then takes eight floats in the order
        // `writeBeamList` used.
        List<Beam> read = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Vec3 origin = new Vec3(buf.readFloat(), buf.readFloat(), buf.readFloat());
            Vec3 direction = new Vec3(buf.readFloat(), buf.readFloat(), buf.readFloat());
            read.add(new Beam(origin, direction, buf.readFloat(), buf.readFloat()));
        }
        return List.copyOf(read);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The direction starts as the zero vector until `setTrackingBigBeam` writes one.
        builder.define(DATA_BIG_DIR_X, 0.0F);
        builder.define(DATA_BIG_DIR_Y, 0.0F);
        builder.define(DATA_BIG_DIR_Z, 0.0F);
    }

    /**
     * Makes big beams track {@code targetId} from {@code origin} (relative to the volley) until
     * {@code lockTick}, starting along {@code initialDir}.
     */
    public void setTrackingBigBeam(Vec3 origin, int lockTick, int targetId, Vec3 initialDir) {
        // The origin, lock tick and target are server-only, while the initial direction goes
        // through synced data so clients receive it.
        this.bigOrigin = origin;
        this.bigLockTick = lockTick;
        this.bigTargetId = targetId;
        setBigDir(initialDir);
    }

    public Vec3 getBigDir() {
        // The direction is read from synced data, so `beamDirection` gives the same answer on
        // client and server.
        return new Vec3(this.entityData.get(DATA_BIG_DIR_X),
                this.entityData.get(DATA_BIG_DIR_Y),
                this.entityData.get(DATA_BIG_DIR_Z));
    }

    private void setBigDir(Vec3 dir) {
        this.entityData.set(DATA_BIG_DIR_X, (float) dir.x);
        this.entityData.set(DATA_BIG_DIR_Y, (float) dir.y);
        this.entityData.set(DATA_BIG_DIR_Z, (float) dir.z);
    }

    /** Big beams use the synced tracking direction; the others their own. */
    public Vec3 beamDirection(Beam beam) {
        // Big beams ignore their own stored direction and all share the single synced one.
        return beam.big() ? getBigDir() : beam.direction();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // 400 × 400 = 160000, compared against the squared distance.
        return distance < 400.0 * 400.0; // 400 blocks
    }
}
