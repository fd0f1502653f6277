/*
 * Persists two world-wide flags for the Devourer encounter: whether the first dragon kill has been
 * witnessed and whether a Devourer has been slain. get fetches or creates the single instance,
 * load rebuilds it from NBT, and save writes both flags back under fixed keys. Each mutator calls
 * setDirty only when a flag actually changes, which marks the data for writing on the next save.
 */
package it.altedor.dog.world;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Persistent world data for Devourer encounter state. */
public class DevourerWorldData extends SavedData {

    /**
     * Storage name for this data; changing it or the keys below stops existing saves from being
     * read back.
     */
    private static final String NAME = "dog_world_data";
    private static final String KEY_FIRST_KILL = "WitnessedFirstDragonKill";
    private static final String KEY_DEVOURER_SLAIN = "SlainDevourerBefore";

    private boolean witnessedFirstDragonKill = false;
    private boolean slainDevourerBefore = false;

    private static final Factory<DevourerWorldData> FACTORY = new Factory<>(
            DevourerWorldData::new, DevourerWorldData::load);

    public static DevourerWorldData get(MinecraftServer server) {
        // Always uses the overworld's storage, so every dimension shares one instance;
        // computeIfAbsent uses FACTORY to load the stored tag or create a fresh instance.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    private static DevourerWorldData load(CompoundTag tag, HolderLookup.Provider registries) {
        DevourerWorldData data = new DevourerWorldData();
        // getBoolean yields false for a missing key, so a tag without these keys loads with both
        // flags off.
        data.witnessedFirstDragonKill = tag.getBoolean(KEY_FIRST_KILL);
        data.slainDevourerBefore = tag.getBoolean(KEY_DEVOURER_SLAIN);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean(KEY_FIRST_KILL, witnessedFirstDragonKill);
        tag.putBoolean(KEY_DEVOURER_SLAIN, slainDevourerBefore);
        return tag;
    }

    public boolean hasSlainDevourerBefore() {
        return slainDevourerBefore;
    }

    public void recordDevourerSlain() {
        if (!slainDevourerBefore) {
            slainDevourerBefore = true;
            setDirty();
        }
    }

    public void resetDevourerSlain() {
        if (slainDevourerBefore) {
            slainDevourerBefore = false;
            setDirty();
        }
    }

    /** Returns true only on the first call; later calls return false until reset. */
    public boolean witnessFirstDragonKill() {
        // Test-and-set: the first caller gets true and flips the flag, which is saved, so later
        // calls return false even across restarts until resetFirstDragonKill.
        if (witnessedFirstDragonKill) return false;
        witnessedFirstDragonKill = true;
        setDirty();
        return true;
    }

    /** Re-arms the first-kill moment. */
    public void resetFirstDragonKill() {
        if (witnessedFirstDragonKill) {
            witnessedFirstDragonKill = false;
            setDirty();
        }
    }
}
