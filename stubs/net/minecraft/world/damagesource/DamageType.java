// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.damagesource;

/** Data-driven; the loader builds it from {@code message_id} and {@code exhaustion} of data/<ns>/damage_type/*.json. */
public record DamageType(String msgId, float exhaustion) {
}
