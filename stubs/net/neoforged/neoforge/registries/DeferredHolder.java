// Stand-in for NeoForge 21.1 (not the real class): only the members this mod calls.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A holder that finds its entry in the built-in registry once the registry event has filled it. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder.Reference<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation valueName) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, valueName));
    }

    @SuppressWarnings("unchecked")
    private Holder.Reference<R> bind(boolean throwOnMissing) {
        if (holder == null) {
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
            if (registry != null) holder = registry.getHolder(key).orElse(null);
            if (holder == null && throwOnMissing) throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T value() { return (T) bind(true).value(); }

    @Override
    public T get() { return value(); }

    public ResourceLocation getId() { return key.location(); }

    public ResourceKey<R> getKey() { return key; }

    /**
     * Only checks that the registry has an entry for the key; NeoForge also requires that the
     * found holder is itself bound.
     */
    @Override public boolean isBound() { return bind(false) != null; }

    @Override public boolean is(ResourceLocation id) { return key.location().equals(id); }

    @Override public boolean is(ResourceKey<R> other) { return key == other; }

    @Override public boolean is(TagKey<R> tag) { return isBound() && holder.is(tag); }

    @Override public Stream<TagKey<R>> tags() { return isBound() ? holder.tags() : Stream.empty(); }

    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override public Kind kind() { return Kind.REFERENCE; }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Holder<?> h && h.kind() == Kind.REFERENCE
                && Objects.equals(h.unwrapKey().orElse(null), key));
    }

    @Override public int hashCode() { return key.hashCode(); }

    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
