package it.altedor.dog.item;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * Devoured enchantment levels, keyed by enchantment id.
 *
 * <p>A pure data record (no Minecraft registries touched at construction);
 * the map is copied into an unmodifiable, insertion-ordered map.
 */
public record DevouredEnchantments(Map<ResourceLocation, Integer> levels) {

    public static final DevouredEnchantments EMPTY = new DevouredEnchantments(Map.of());

    public static final Codec<DevouredEnchantments> CODEC =
        Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT)
            .xmap(DevouredEnchantments::new, DevouredEnchantments::levels);

    public static final StreamCodec<ByteBuf, DevouredEnchantments> STREAM_CODEC =
        ByteBufCodecs.<ByteBuf, ResourceLocation, Integer, Map<ResourceLocation, Integer>>map(
                LinkedHashMap::new, ResourceLocation.STREAM_CODEC, ByteBufCodecs.VAR_INT)
            .map(DevouredEnchantments::new, DevouredEnchantments::levels);

    public DevouredEnchantments {
        // The map is copied, so later changes to the caller's map never reach this record.
        // LinkedHashMap keeps the caller's order, and the unmodifiable wrapper makes the record
        // immutable.
        levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    public boolean isEmpty() {
        return this.levels.isEmpty();
    }

    /** Returns a copy with one more level devoured from {@code id}. */
    public DevouredEnchantments plus(ResourceLocation id) {
        Map<ResourceLocation, Integer> next = new LinkedHashMap<>(this.levels);
        // An id not yet present starts at level 1 and is appended at the end; a present id is
        // incremented in place and keeps its position. For example, {a=2} plus a gives {a=3}, and
        // plus b gives {a=2, b=1}.
        next.merge(id, 1, Integer::sum);
        return new DevouredEnchantments(next);
    }
}
