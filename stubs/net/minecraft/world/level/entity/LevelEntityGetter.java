// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.level.entity;

import java.util.UUID;

import javax.annotation.Nullable;

public interface LevelEntityGetter<T> {
    @Nullable
    T get(int id);

    @Nullable
    T get(UUID id);

    Iterable<T> getAll();
}
