/*
 * Runs a fixed, tick-driven ritual timeline on the server and then replaces itself with the boss
 * head. Each server tick reads tickCount and derives three synced values (float progress, crack
 * stage and hole progress) that clients read through the getters. Meanwhile the server plays
 * sounds, sends stage packets to nearby players and, during the crack stages, slews the world's
 * day time. setSummoner must be called before the entity ticks, because the vanish mark and the
 * head's spawn point are computed from the stored anchor.
 */
package it.altedor.dog.entity;

import it.altedor.dog.DogConfig;
import it.altedor.dog.SkyRip;
import it.altedor.dog.entity.boss.DevourerHeadEntity;
import it.altedor.dog.network.ClientboundPhase2Packet;
import it.altedor.dog.network.DogNetwork;
import it.altedor.dog.registry.ModEntities;
import it.altedor.dog.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class CosmicWormRitualEntity extends Entity {

    /**
     * Float progress rises linearly from 0 to 1 over these ticks, so it is 0.5 at tick 55.
     */
    private static final int FLOAT_TICKS = 110;
    /**
     * The vanish packet fires on the same tick that the float progress first reaches 1.
     */
    private static final int VANISH_AT = FLOAT_TICKS;
    private boolean vanished = false;

    /**
     * Ticks at which the crack stage advances to 1 through 5; the first and last entries also
     * bound the day-time slewing window.
     */
    private static final int[] STAGE_TICKS = { 140, 160, 200, 260, 300 };
    private static final int RIP_AT = 360;
    private static final int HOLE_OPEN_TICKS = 30;
    private static final int HOLE_HOLD_TICKS = 20;
    /**
     * The head spawns at tick 360 + 30 + 20 = 410: the hole opens over 30 ticks, then stays fully
     * open for 20.
     */
    private static final int HEAD_SPAWN_AT = RIP_AT + HOLE_OPEN_TICKS + HOLE_HOLD_TICKS;

    private static final double SPAWN_HEIGHT = 90.0;
    private static final double SPAWN_OFFSET = 40.0;
    private static final double ITEM_FLOAT_HEIGHT = 4.5;

    private static final long TIME_SLEW_STEP = 120L;

    private static final EntityDataAccessor<Float> DATA_FLOAT =
            SynchedEntityData.defineId(CosmicWormRitualEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_STAGE =
            SynchedEntityData.defineId(CosmicWormRitualEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_HOLE =
            SynchedEntityData.defineId(CosmicWormRitualEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Anchor set by setSummoner; the vanish mark and the head spawn point are measured from it.
     */
    private double summonerX, summonerY, summonerZ;
    private boolean headSpawned = false;

    public CosmicWormRitualEntity(EntityType<? extends CosmicWormRitualEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Anchor position of the ritual; also moves the entity there. */
    public void setSummoner(Vec3 pos) {
        summonerX = pos.x;
        summonerY = pos.y;
        summonerZ = pos.z;
        setPos(pos.x, pos.y, pos.z);
    }

    // ---- synced state -----------------------------------------------------------

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(DATA_FLOAT, 0f);
        b.define(DATA_STAGE, 0);
        b.define(DATA_HOLE, 0f);
    }

    public float getFloatProgress() { return entityData.get(DATA_FLOAT); }

    public int getCrackStage() { return entityData.get(DATA_STAGE); }

    public float getHoleProgress() { return entityData.get(DATA_HOLE); }

    // ---- tick --------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // All timeline logic runs on the server; clients only read the synced values.
        if (level().isClientSide) return;
        ServerLevel sl = (ServerLevel) level();
        int t = this.tickCount;

        entityData.set(DATA_FLOAT, Mth.clamp(t / (float) FLOAT_TICKS, 0f, 1f));

        if (t >= VANISH_AT && !vanished) {
            vanished = true;
            Vec3 markPos = new Vec3(summonerX, summonerY + ITEM_FLOAT_HEIGHT, summonerZ);
            broadcast(ClientboundPhase2Packet.STAGE_RITUAL_VANISH, markPos);
            sl.playSound(null, BlockPos.containing(markPos), ModSounds.RIFT_TELEPORT.get(),
                    SoundSource.HOSTILE, 6f, 1.3f);
        }

        for (int s = 0; s < STAGE_TICKS.length; s++) {
            if (t == STAGE_TICKS[s]) {
                entityData.set(DATA_STAGE, s + 1);
                // Only the fifth stage uses the break sound, and each later stage is louder and
                // lower, so index 4 plays at volume 12 and pitch 1.15 - 0.32 = 0.83.
                SoundEvent sound = (s == STAGE_TICKS.length - 1) ? ModSounds.RIFT_BREAK.get() : ModSounds.RIFT_CRACK.get();
                sl.playSound(null, blockPosition(), sound, SoundSource.HOSTILE,
                        8f + s, 1.15f - s * 0.08f);
            }
        }

        // The window is inclusive, covering ticks 140 through 300.
        if (t >= STAGE_TICKS[0] && t <= STAGE_TICKS[STAGE_TICKS.length - 1]) {
            stepTowardSummonTime(sl);
        }

        if (t >= RIP_AT && t < HEAD_SPAWN_AT) {
            // Progress reaches 1 at tick 390, with 0.5 at tick 375, and stays clamped at 1 until
            // tick 409.
            entityData.set(DATA_HOLE, Mth.clamp((t - RIP_AT) / (float) HOLE_OPEN_TICKS, 0f, 1f));
            if (t == RIP_AT) {
                broadcast(ClientboundPhase2Packet.STAGE_RITUAL_RIP, position());
                sl.playSound(null, blockPosition(), ModSounds.RIFT_OPEN.get(),
                        SoundSource.HOSTILE, 12f, 0.9f);
            }
        }

        // The entity is discarded right after this call, even when the head could not be created.
        if (t >= HEAD_SPAWN_AT && !headSpawned) {
            spawnHead(sl);
            headSpawned = true;
            discard();
        }
    }

    private void spawnHead(ServerLevel sl) {
        DevourerHeadEntity head = ModEntities.HEAD.get().create(sl);
        if (head == null) return;
        Vec3 dir = SkyRip.direction();
        // Scales the direction so that its vertical component equals SPAWN_HEIGHT. The head
        // therefore sits that far above the anchor, offset horizontally along the same line.
        double h = SPAWN_HEIGHT / dir.y;
        double x = summonerX + dir.x * h;
        double z = summonerZ + dir.z * h;
        // Unit vector from the spawn point down to the anchor. Yaw subtracts 90 degrees to match
        // Minecraft's yaw convention, and pitch is the negated elevation, so a downward dive gives
        // a positive pitch.
        Vec3 dive = new Vec3(summonerX - x, -SPAWN_HEIGHT, summonerZ - z).normalize();
        float yaw = (float) (Math.atan2(dive.z, dive.x) * (180.0 / Math.PI)) - 90f;
        float pitch = (float) -(Math.atan2(dive.y, dive.horizontalDistance()) * (180.0 / Math.PI));
        head.moveTo(x, summonerY + SPAWN_HEIGHT, z, yaw, pitch);
        sl.addFreshEntity(head);
    }

    /**
     * Nudges the current day time toward the configured ritual hour by at most {@link #TIME_SLEW_STEP} per
     * tick, going the shorter way around the day.
     */
    private static void stepTowardSummonTime(ServerLevel sl) {
        if (!DogConfig.COMMON.shiftTimeOnSummon.get()) return;
        long target = DogConfig.COMMON.summonTimeOfDay.get();
        long current = sl.getDayTime();
        long dayPart = Math.floorMod(current, 24000L);
        long diff = target - dayPart;
        // Wraps the difference into -12000..12000 so the time moves the shorter way around the
        // day. For example, day part 23000 with target 1000 gives -22000 + 24000 = +2000, moving
        // forward into the next day.
        if (diff > 12000L) diff -= 24000L;
        else if (diff < -12000L) diff += 24000L;
        if (diff == 0L) return;
        // With current 24100 and target 23900, diff wraps to -200, so the step is -120 and the new
        // time is 23980.
        long step = (long) Math.signum(diff) * Math.min(Math.abs(diff), TIME_SLEW_STEP);
        long newTime = current + step;
        while (newTime < 0L) newTime += 24000L; // keep the day time non-negative
        sl.setDayTime(newTime);
    }

    private void broadcast(byte stage, Vec3 markPos) {
        ClientboundPhase2Packet pkt =
                new ClientboundPhase2Packet(stage, markPos.x, markPos.y, markPos.z);
        for (ServerPlayer sp : ((ServerLevel) level()).players()) {
            // Compares squared distance, so only players within 256 blocks receive the packet.
            if (sp.distanceToSqr(this) < 256 * 256) DogNetwork.sendToPlayer(sp, pkt);
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return true;
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) { }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { }
}
