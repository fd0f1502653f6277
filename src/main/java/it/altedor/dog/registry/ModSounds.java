package it.altedor.dog.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    /**
     * Each id must have a matching entry in assets/dog/sounds.json, or the event plays nothing.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "dog");

    public static final DeferredHolder<SoundEvent, SoundEvent> SPAWN = register("spawn");
    public static final DeferredHolder<SoundEvent, SoundEvent> RIFT_OPEN = register("rift_open");
    public static final DeferredHolder<SoundEvent, SoundEvent> RIFT_TELEPORT = register("rift_teleport");
    public static final DeferredHolder<SoundEvent, SoundEvent> RIFT_BREAK = register("rift_break");
    public static final DeferredHolder<SoundEvent, SoundEvent> RIFT_CRACK = register("rift_crack");
    public static final DeferredHolder<SoundEvent, SoundEvent> LASER_READY = register("laser_ready");
    public static final DeferredHolder<SoundEvent, SoundEvent> LASER_HIT = register("laser_hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> BIG_LASER_HIT = register("big_laser_hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> FIREBALL = register("fireball");
    public static final DeferredHolder<SoundEvent, SoundEvent> SEGMENT_BREAK = register("segment_break");
    public static final DeferredHolder<SoundEvent, SoundEvent> DEATH_EXPLOSION = register("death_explosion");

    /**
     * The dog:eulogy jukebox song names this event; DogDiscVisualizer watches for it by id.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_DISC_EULOGY =
            register("music_disc.eulogy_for_the_ego");

    private ModSounds() {}

    /**
     * Variable range: the boss plays these at volumes above 1, and a fixed-range event would
     * still fade out at 16 blocks.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("dog", name)));
    }

    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }
}
