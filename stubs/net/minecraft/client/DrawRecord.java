// Stand-in only (not a Minecraft class): what the stand-in client drew, counted per kind, plus the text drawn and the last mesh's vertices. The host resets and prints it per frame.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joml.Vector3f;

public final class DrawRecord {
    private static final Map<String, Integer> COUNTS = new TreeMap<>();
    private static final List<Text> TEXTS = new ArrayList<>();
    private static List<Vector3f> lastMesh = List.of();

    private record Text(String text, float x, float y) {}

    private DrawRecord() {}

    public static synchronized void count(String kind) {
        count(kind, 1);
    }

    public static synchronized void count(String kind, int n) {
        COUNTS.merge(kind, n, Integer::sum);
    }

    /** A string drawn with its top-left corner at (x, y) on the screen (GUI pixels). */
    public static synchronized void text(String text, float x, float y) {
        TEXTS.add(new Text(text, x, y));
    }

    /** The vertices of a mesh drawn; the last one is kept. */
    public static synchronized void mesh(List<Vector3f> positions) {
        lastMesh = positions;
    }

    public static synchronized List<Vector3f> lastMesh() {
        return lastMesh;
    }

    public static synchronized int get(String kind) {
        return COUNTS.getOrDefault(kind, 0);
    }

    public static synchronized Map<String, Integer> counts() {
        return new TreeMap<>(COUNTS);
    }

    public static synchronized List<String> texts() {
        return TEXTS.stream().map(Text::text).toList();
    }

    public static synchronized boolean isEmpty() {
        return COUNTS.isEmpty() && TEXTS.isEmpty();
    }

    public static synchronized void reset() {
        COUNTS.clear();
        TEXTS.clear();
    }

    /**
     * One line, e.g. {@code gui.fill=12 vertices=96 text=["Devourer of Gods"]}. In the text, a string drawn again
     * within 2 px of where it was just drawn (outline passes) is dropped, and glyphs drawn one by one along a line
     * are joined into one string.
     */
    public static synchronized String summary() {
        StringBuilder out = new StringBuilder();
        COUNTS.forEach((k, v) -> out.append(out.isEmpty() ? "" : " ").append(k).append('=').append(v));
        List<String> shown = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        Text previous = null;
        Text runEnd = null;
        for (Text t : TEXTS) {
            if (previous != null && t.text().equals(previous.text())
                    && Math.abs(t.x() - previous.x()) <= 2 && Math.abs(t.y() - previous.y()) <= 2) {
                continue; // the same string again at (nearly) the same place
            }
            previous = t;
            boolean glyph = t.text().codePointCount(0, t.text().length()) == 1;
            boolean continues = glyph && runEnd != null && Math.abs(t.y() - runEnd.y()) <= 2 && t.x() > runEnd.x();
            if (!continues && !run.isEmpty()) {
                shown.add(run.toString());
                run.setLength(0);
            }
            if (glyph) {
                run.append(t.text());
                runEnd = t;
            } else {
                runEnd = null;
                shown.add(t.text());
            }
        }
        if (!run.isEmpty()) {
            shown.add(run.toString());
        }
        if (!shown.isEmpty()) {
            out.append(out.isEmpty() ? "" : " ").append("text=[");
            for (int i = 0; i < shown.size(); i++) {
                out.append(i == 0 ? "" : ", ").append('"').append(shown.get(i)).append('"');
            }
            out.append(']');
        }
        return out.isEmpty() ? "nothing" : out.toString();
    }
}
