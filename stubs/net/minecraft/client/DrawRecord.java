// Stand-in only (not a Minecraft class): what the stand-in client drew, counted per kind, plus the text drawn. The host resets and prints it per frame.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class DrawRecord {
    private static final Map<String, Integer> COUNTS = new TreeMap<>();
    private static final List<String> TEXTS = new ArrayList<>();

    private DrawRecord() {}

    public static synchronized void count(String kind) {
        count(kind, 1);
    }

    public static synchronized void count(String kind, int n) {
        COUNTS.merge(kind, n, Integer::sum);
    }

    public static synchronized void text(String text) {
        TEXTS.add(text);
    }

    public static synchronized int get(String kind) {
        return COUNTS.getOrDefault(kind, 0);
    }

    public static synchronized Map<String, Integer> counts() {
        return new TreeMap<>(COUNTS);
    }

    public static synchronized List<String> texts() {
        return new ArrayList<>(TEXTS);
    }

    public static synchronized boolean isEmpty() {
        return COUNTS.isEmpty() && TEXTS.isEmpty();
    }

    public static synchronized void reset() {
        COUNTS.clear();
        TEXTS.clear();
    }

    /** One line, e.g. {@code gui.fill=12 vertices=96 text=["Devourer of Gods"]}. */
    public static synchronized String summary() {
        StringBuilder out = new StringBuilder();
        COUNTS.forEach((k, v) -> out.append(out.isEmpty() ? "" : " ").append(k).append('=').append(v));
        if (!TEXTS.isEmpty()) {
            out.append(out.isEmpty() ? "" : " ").append("text=[");
            for (int i = 0; i < TEXTS.size(); i++) {
                out.append(i == 0 ? "" : ", ").append('"').append(TEXTS.get(i)).append('"');
            }
            out.append(']');
        }
        return out.isEmpty() ? "nothing" : out.toString();
    }
}
