// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType CRIT = register("crit", false);
    public static final SimpleParticleType END_ROD = register("end_rod", false);
    public static final SimpleParticleType PORTAL = register("portal", false);

    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new SimpleParticleType(overrideLimiter));
    }
}
