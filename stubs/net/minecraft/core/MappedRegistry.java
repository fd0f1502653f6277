// Stand-in for Minecraft 1.21.1 (not the real class): a plain map-backed registry.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, ResourceLocation> aliases = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * No frozen state is kept, so entries can be added at any time, where the game throws once its
     * registry is frozen.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byLocation.containsKey(entryKey.location())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        }
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byLocation.put(entryKey.location(), holder);
        byValue.put(value, holder);
        return holder;
    }

    private ResourceLocation resolve(ResourceLocation id) {
        ResourceLocation current = id;
        for (int guard = 0; guard < 16 && !byLocation.containsKey(current) && aliases.containsKey(current); guard++) {
            current = aliases.get(current);
        }
        return current;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public @Nullable ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override
    public @Nullable T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byLocation.get(resolve(id));
        return holder == null ? null : holder.value();
    }

    @Override
    public @Nullable T get(@Nullable ResourceKey<T> entryKey) {
        return entryKey == null ? null : get(entryKey.location());
    }

    @Override public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(resolve(id)); }

    @Override public boolean containsKey(ResourceKey<T> entryKey) { return containsKey(entryKey.location()); }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return getHolder(entryKey.location());
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(resolve(id)));
    }

    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> holder : byLocation.values()) {
            out.add(new AbstractMap.SimpleImmutableEntry<>(holder.key(), holder.value()));
        }
        return out;
    }

    @Override public Stream<Holder.Reference<T>> holders() { return byLocation.values().stream(); }

    @Override public Stream<T> stream() { return holders().map(Holder.Reference::value); }

    @Override public Iterator<T> iterator() { return stream().iterator(); }

    @Override public int size() { return byLocation.size(); }

    @Override public synchronized void addAlias(ResourceLocation from, ResourceLocation to) { aliases.put(from, to); }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        return new HolderLookup.RegistryLookup<>() {
            @Override public ResourceKey<? extends Registry<? extends T>> key() { return key; }

            @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) { return getHolder(entryKey); }

        };
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
