// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;

/** The per-level factory ({@code level.damageSources()}); types come from the level's damage type registry. */
public class DamageSources {
    private final Registry<DamageType> damageTypes;
    private final Map<ResourceKey<DamageType>, DamageSource> plain = new HashMap<>();

    public DamageSources(RegistryAccess registryAccess) {
        this.damageTypes = registryAccess.registryOrThrow(Registries.DAMAGE_TYPE);
    }

    /** Vanilla types missing from the data are registered on first use, like the built-in data pack would. */
    private Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return damageTypes.getHolder(key).<Holder<DamageType>>map(h -> h)
                .orElseGet(() -> Registry.registerForHolder(damageTypes, key.location(),
                        new DamageType(key.location().getPath(), 0.1F)));
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return plain.computeIfAbsent(key, k -> new DamageSource(holder(k)));
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(holder(DamageTypes.PLAYER_ATTACK), player);
    }
}
