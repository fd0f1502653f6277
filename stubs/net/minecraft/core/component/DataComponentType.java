// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
    /** Null for a transient component (not saved with the stack). */
    @Nullable Codec<T> codec();

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    class Builder<T> {
        @Nullable private Codec<T> codec;
        @Nullable private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        public DataComponentType<T> build() {
            if (codec == null && streamCodec == null) {
                throw new IllegalStateException("A component needs a codec or a stream codec");
            }
            // Only the codec reaches the built type; vanilla keeps the stream codec and, when none
            // is set, derives one from the codec.
            final Codec<T> c = codec;
            return new DataComponentType<>() {
                @Override public Codec<T> codec() { return c; }

                @Override
                public String toString() {
                    Object id = net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
                    return id != null ? id.toString() : "DataComponentType[unregistered]";
                }
            };
        }
    }
}
