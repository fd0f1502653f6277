package it.altedor.dog;

import it.altedor.dog.network.ClientboundConfigSyncPacket;
import it.altedor.dog.network.DogNetwork;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Tracks common config options together with their older (legacy) defaults.
 *
 * <p>Whenever the value on disk still matches the legacy default, the option is treated as
 * untouched, so the mod can replace it with the current default from the spec.
 */
public final class DogLegacyDefaults {

    /** One legacy option: its live entry, which value it originally had, and where it lives. */
    public record Entry(ModConfigSpec.ConfigValue<?> value, Object legacyDefault, String path) {
    }

    private DogLegacyDefaults() {}

    /**
     * Builds a fresh list on each call. The literals are Integer or Double to match each option's
     * number type, but isLegacy compares numbers by value, so either kind matches.
     */
    public static List<Entry> entries() {
        DogConfig.Common c = DogConfig.COMMON;
        List<Entry> out = new ArrayList<>();
        add(out, c.tauntTier2Hits, 18);
        add(out, c.tauntTier3Hits, 30);
        add(out, c.maxHealth, 1500.0);
        add(out, c.segmentDamageToHeadRatio, 1.0);
        add(out, c.bossHitCooldownTicks, 0);
        add(out, c.cosmicFlameResistanceReduction, 0);
        add(out, c.coopDamageMultiplierPerPlayer, 1.0);
        add(out, c.despawnMode, DogConfig.DespawnMode.ABANDONED);
        add(out, c.deathBudgetPerPlayer, 3);
        return out;
    }

    private static void add(List<Entry> out, ModConfigSpec.ConfigValue<?> value, Object legacy) {
        // The path list is joined with dots, so ["boss", "maxHealth"] becomes "boss.maxHealth".
        out.add(new Entry(value, legacy, String.join(".", value.getPath())));
    }

    /** Legacy options still holding their old default: value is the <em>new</em> default. */
    public static Map<String, Object> outdated() {
        // LinkedHashMap keeps the results in entries() order.
        Map<String, Object> out = new LinkedHashMap<>();
        for (Entry entry : entries()) {
            if (isLegacy(entry)) {
                out.put(entry.path(), newDefault(entry));
            }
        }
        return out;
    }

    /**
     * Whether <em>every</em> legacy option still holds its old default. Only that pattern tells an
     * old, untouched config file apart from someone who deliberately set one of these same values.
     */
    public static boolean looksUntouched() {
        for (Entry entry : entries()) {
            if (!isLegacy(entry)) {
                return false;
            }
        }
        return true;
    }

    /** Rewrites every still-legacy option to its current default. */
    public static int applyNewDefaults() {
        int changed = 0;
        for (Entry entry : entries()) {
            if (isLegacy(entry)) {
                @SuppressWarnings("unchecked")
                ModConfigSpec.ConfigValue<Object> value = (ModConfigSpec.ConfigValue<Object>) entry.value();
                value.set(newDefault(entry));
                changed++;
            }
        }
        if (changed > 0) {
            // The file is saved once, and only when at least one value changed.
            DogConfig.COMMON_SPEC.save();
            // There is no running server on a client without a world or before start-up. In that
            // case the values are only saved, and nothing is sent.
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                DogNetwork.sendToAll(server, new ClientboundConfigSyncPacket(DogConfig.dumpCommon()));
            }
        }
        return changed;
    }

    private static boolean isLegacy(Entry entry) {
        Object current = entry.value().get();
        Object legacy = entry.legacyDefault();
        if (current instanceof Number a && legacy instanceof Number b) {
            // Numbers match by value within a small tolerance, so a legacy 18 matches a stored 18L
            // or 18.0, and 1500.0 matches 1500.
            return Math.abs(a.doubleValue() - b.doubleValue()) < 1.0e-9;
        }
        // Non-numeric options such as the enum use equals(). A null current value never counts as
        // legacy.
        return current != null && current.equals(legacy);
    }

    private static Object newDefault(Entry entry) {
        // The spec is looked up by the same path list as the live value.
        Object spec = DogConfig.COMMON_SPEC.getSpec().get(entry.value().getPath());
        return spec instanceof ModConfigSpec.ValueSpec valueSpec ? valueSpec.getDefault() : null;
    }
}
