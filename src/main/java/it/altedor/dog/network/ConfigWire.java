package it.altedor.dog.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Serializzazione minimale dei tipi configurabili, per la sincronizzazione
 * server → client e per l'edit client → server della config.
 *
 * <p>Tipi supportati: Boolean, Integer, Long, Double, String, Enum, List&lt;String&gt;.
 */
public final class ConfigWire {
    private ConfigWire() {}

    /**
     * Each tag is written as the first byte of every value. Changing a number breaks decoding of
     * values written with the old tags.
     */
    private static final byte T_BOOL = 0, T_INT = 1, T_LONG = 2, T_DOUBLE = 3,
            T_STRING = 4, T_LIST = 5, T_ENUM = 6;
    /**
     * Upper bound for strings and enum names on read, and for each list element.
     */
    private static final int MAX_STRING = 512;
    private static final int MAX_LIST = 256;

    /** Scrive {@code v}; il tipo dinamico guida l'encoding. Tipi non supportati: fallback String. */
    public static void write(FriendlyByteBuf buf, Object v) {
        // Checks run in order. Anything that matches no earlier branch, including null, is sent as
        // String.valueOf, so null becomes the text "null".
        if (v instanceof Boolean b) { buf.writeByte(T_BOOL); buf.writeBoolean(b); }
        else if (v instanceof Integer i) { buf.writeByte(T_INT); buf.writeVarInt(i); }
        else if (v instanceof Long l) { buf.writeByte(T_LONG); buf.writeVarLong(l); }
        else if (v instanceof Double d) { buf.writeByte(T_DOUBLE); buf.writeDouble(d); }
        else if (v instanceof Enum<?> e) { buf.writeByte(T_ENUM); buf.writeUtf(e.name()); }
        else if (v instanceof List<?> l) {
            // At most MAX_LIST entries are sent, as many as read takes.
            int n = Math.min(l.size(), MAX_LIST);
            buf.writeByte(T_LIST); buf.writeVarInt(n);
            // List elements are always stringified, so a list of numbers arrives as a list of
            // strings.
            for (Object o : l.subList(0, n)) buf.writeUtf(String.valueOf(o));
        } else { buf.writeByte(T_STRING); buf.writeUtf(String.valueOf(v)); }
    }

    /** Legge in tipo dinamico; gli enum arrivano come nome. Restituisce null per un tipo sconosciuto. */
    public static Object read(FriendlyByteBuf buf) {
        // An unknown tag yields null, which coerce then rejects.
        return switch (buf.readByte()) {
            case T_BOOL -> buf.readBoolean();
            case T_INT -> buf.readVarInt();
            case T_LONG -> buf.readVarLong();
            case T_DOUBLE -> buf.readDouble();
            // Enums and strings share one decoding, so an enum reaches the reader as its name and
            // is resolved later by coerce.
            case T_ENUM, T_STRING -> buf.readUtf(MAX_STRING);
            case T_LIST -> {
                // At most MAX_LIST (256) entries are read, whatever count was sent.
                int n = Math.min(buf.readVarInt(), MAX_LIST);
                List<String> l = new ArrayList<>(n);
                for (int i = 0; i < n; i++) l.add(buf.readUtf(MAX_STRING));
                yield l;
            }
            default -> null;
        };
    }

    /**
     * Converte il valore remoto nel tipo del valore locale: Integer/Long/Double
     * accettano qualsiasi Number, gli enum si risolvono per nome.
     * Restituisce null se il tipo non e' compatibile.
     */
    public static Object coerce(Object local, Object remote) {
        // A null remote value, such as one from an unknown tag, is always rejected.
        if (remote == null) return null;
        if (local instanceof Enum<?> e) {
            if (!(remote instanceof String name)) return null;
            // Matching is by exact, case-sensitive constant name.
            for (Object c : e.getDeclaringClass().getEnumConstants()) {
                if (((Enum<?>) c).name().equals(name)) return c;
            }
            return null;
        }
        if (local instanceof Boolean) return remote instanceof Boolean ? remote : null;
        // Narrowing follows Number.intValue. For example, 2.9 becomes 2 and the Long 3000000000
        // becomes -1294967296. Range checks are left to the caller.
        if (local instanceof Integer) return remote instanceof Number n ? n.intValue() : null;
        if (local instanceof Long) return remote instanceof Number n ? n.longValue() : null;
        if (local instanceof Double) return remote instanceof Number n ? n.doubleValue() : null;
        if (local instanceof String) return remote instanceof String ? remote : null;
        if (local instanceof List<?>) return remote instanceof List<?> ? remote : null;
        return null;
    }
}
