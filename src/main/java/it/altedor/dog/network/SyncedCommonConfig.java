package it.altedor.dog.network;

import java.util.Collections;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common-config values received from the server.
 *
 * <p>{@link ClientboundConfigSyncPacket} delivers a map from dotted config path
 * to value; it is held in a static so client code can read the server's view
 * instead of the local copy.
 */
public final class SyncedCommonConfig {
    private SyncedCommonConfig() {}

    /** Dotted path -&gt; value; empty until the first sync packet arrives. */
    private static volatile Map<String, Object> values = Collections.emptyMap();

    /** Hook from the packet handler: wholesale swap of the synced config. */
    public static void accept(Map<String, Object> synced) {
        // The map is stored as given and replaced in one write. volatile makes the new map visible
        // to reader threads.
        values = synced;
    }

    /** Drops the synced values so a stale config does not outlive the session. */
    public static void clear() {
        // After clearing, every getter falls back to the local config, or returns null.
        values = Collections.emptyMap();
    }

    /**
     * A sync carrying an empty map also counts as inactive.
     */
    public static boolean isActive() {
        return !values.isEmpty();
    }

    /**
     * Synced boolean value for the field. Falls back to the local copy if no
     * synced Boolean exists for its path.
     */
    public static boolean getBoolean(ModConfigSpec.BooleanValue local) {
        // The path list is joined with dots; for example, [boss, hitCooldown] becomes
        // "boss.hitCooldown".
        Object v = values.get(String.join(".", local.getPath()));
        // A synced value that is not a Boolean is ignored in favour of the local copy.
        return v instanceof Boolean b ? b : local.get();
    }

    /**
     * Synced value for the field's path, or null if none was received.
     */
    public static Object serverValue(ModConfigSpec.ConfigValue<?> local) {
        // Missing and unsynced paths both yield null. The returned value is not converted to the
        // field's type.
        return values.get(String.join(".", local.getPath()));
    }

    /**
     * Synced value for a dotted path, or null if none was received.
     */
    public static Object serverValue(String path) {
        return values.get(path);
    }
}
