// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.core;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean isBound();

    boolean is(ResourceLocation id);

    boolean is(ResourceKey<T> key);

    boolean is(TagKey<T> tag);

    Stream<TagKey<T>> tags();

    Optional<ResourceKey<T>> unwrapKey();

    Kind kind();

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    enum Kind { REFERENCE, DIRECT }

    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean isBound() { return true; }

        @Override public boolean is(ResourceLocation id) { return false; }

        @Override public boolean is(ResourceKey<T> key) { return false; }

        @Override public boolean is(TagKey<T> tag) { return false; }

        @Override public Stream<TagKey<T>> tags() { return Stream.empty(); }

        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

        @Override public Kind kind() { return Kind.DIRECT; }
    }

    /**
     * A registry entry. Equal to any holder with the same key (a DeferredHolder included), so maps
     * keyed by holders work whichever holder object the caller has.
     */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        /**
         * Tags accumulate across bindTags calls, while the game replaces an entry's whole tag set
         * on each bind.
         */
        private final Set<TagKey<T>> tags = new LinkedHashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            return value;
        }

        @Override public boolean isBound() { return value != null; }

        @Override public boolean is(ResourceLocation id) { return key.location().equals(id); }

        @Override public boolean is(ResourceKey<T> other) { return key == other; }

        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        @Override public Stream<TagKey<T>> tags() { return tags.stream(); }

        /** Adds tags to this entry (the registry's tag data). */
        public void bindTags(Collection<TagKey<T>> newTags) { tags.addAll(newTags); }

        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        @Override public Kind kind() { return Kind.REFERENCE; }

        @Override
        public boolean equals(Object o) {
            // The game's Reference keeps plain object identity for equality; here any
            // reference-kind holder with an equal key is equal, and hashCode follows the key.
            return this == o || (o instanceof Holder<?> h && h.kind() == Kind.REFERENCE
                    && Objects.equals(h.unwrapKey().orElse(null), key));
        }

        @Override public int hashCode() { return key.hashCode(); }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
