/*
 * Builds damage sources for three custom damage types: laser, fireball and devour. Each type is
 * identified by a static registry key in the "dog" namespace. A factory method looks that key up
 * in the given level's damage type registry and wraps the resulting holder in a new DamageSource
 * with an optional attacker.
 */
package it.altedor.dog.registry;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Registry keys + factory methods for the custom damage types. */
public final class ModDamageTypes {
    private ModDamageTypes() {}

    /**
     * These keys are only names; getHolderOrThrow in the factories throws if the level's
     * registries hold no damage type under the key.
     */
    public static final ResourceKey<DamageType> LASER =
            ResourceKey.create(Registries.DAMAGE_TYPE,
                    ResourceLocation.fromNamespaceAndPath("dog", "laser"));

    public static final ResourceKey<DamageType> FIREBALL =
            ResourceKey.create(Registries.DAMAGE_TYPE,
                    ResourceLocation.fromNamespaceAndPath("dog", "fireball"));

    public static final ResourceKey<DamageType> DEVOUR =
            ResourceKey.create(Registries.DAMAGE_TYPE,
                    ResourceLocation.fromNamespaceAndPath("dog", "devour"));

    /**
     * The holder is resolved again on every call from the level's own registry access. A null
     * attacker gives a source with no causing entity. The devour and laser factories follow the
     * same steps with their own keys.
     */
    public static DamageSource fireball(Level level, @Nullable Entity attacker) {
        Holder<DamageType> type = level.registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(FIREBALL);
        return new DamageSource(type, attacker);
    }

    public static DamageSource devour(Level level, @Nullable Entity attacker) {
        Holder<DamageType> type = level.registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(DEVOUR);
        return new DamageSource(type, attacker);
    }

    public static DamageSource laser(Level level, @Nullable Entity attacker) {
        Holder<DamageType> type = level.registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(LASER);
        return new DamageSource(type, attacker);
    }
}
