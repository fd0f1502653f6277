/*
 * Exercises ConfigWire without a running host. Values are written to a Netty-backed
 * FriendlyByteBuf and read back, and coerce turns a received value into the type of a local sample
 * value. The round trips show which types keep their type on the wire and which come back as
 * strings.
 */
package it.altedor.dog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import io.netty.buffer.Unpooled;

import it.altedor.dog.network.ConfigWire;

import net.minecraft.network.FriendlyByteBuf;

/** The wire form of config values (sync and edit packets) and coerce, which types a received value like the field. */
class ConfigWireTest {
    /**
     * Writes to and reads from the same buffer, so the read starts at the first byte written.
     */
    private static Object roundTrip(Object value) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        ConfigWire.write(buf, value);
        return ConfigWire.read(buf);
    }

    @Test
    void eachTypeRoundTrips() {
        assertEquals(true, roundTrip(true));
        assertEquals(-7, roundTrip(-7));
        assertEquals(3_000_000_000L, roundTrip(3_000_000_000L));
        assertEquals(0.35, roundTrip(0.35));
        assertEquals("6A2FA0", roundTrip("6A2FA0"));
        // An enum comes back as its name and a list's elements as strings, so the reader gets
        // strings, not the original types; null comes back as the text null.
        assertEquals("DEATH_COUNTDOWN", roundTrip(DogConfig.DespawnMode.DEATH_COUNTDOWN));
        assertEquals(List.of("1", "minecraft:overworld"), roundTrip(List.of(1, "minecraft:overworld")));
        assertEquals("null", roundTrip(null));
        FriendlyByteBuf unknown = new FriendlyByteBuf(Unpooled.buffer());
        // 42 is not a type tag that read accepts, so read returns null instead of a value.
        unknown.writeByte(42);
        assertNull(ConfigWire.read(unknown));
    }

    @Test
    void coerceFollowsTheLocalType() {
        // The first argument sets the type. A double coerced to an int truncates, so 2.9 becomes
        // 2. Enum names match case by case, a string never becomes a boolean or a number, and null
        // gives null.
        assertEquals(2, ConfigWire.coerce(5, 2.9));
        assertEquals(7L, ConfigWire.coerce(1L, 7));
        assertEquals(2500.0, ConfigWire.coerce(2000.0, 2500));
        assertEquals(DogConfig.DespawnMode.ABANDONED, ConfigWire.coerce(DogConfig.DespawnMode.DEATH_COUNTDOWN, "ABANDONED"));
        assertNull(ConfigWire.coerce(DogConfig.DespawnMode.DEATH_COUNTDOWN, "abandoned"));
        assertNull(ConfigWire.coerce(true, "true"));
        assertNull(ConfigWire.coerce("text", 1));
        assertNull(ConfigWire.coerce(List.of(), "a"));
        assertNull(ConfigWire.coerce(1, null));
    }
}
