// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final String name;
    private final List<String> elements;

    public VertexFormat(String name, List<String> elements) {
        this.name = name;
        this.elements = List.copyOf(elements);
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        /**
         * The real enum also has LINE_STRIP and DEBUG_LINE_STRIP, which are absent here.
         */
        LINES(2), DEBUG_LINES(2), TRIANGLES(3), TRIANGLE_STRIP(3), TRIANGLE_FAN(3), QUADS(4);

        public final int primitiveLength;

        Mode(int primitiveLength) {
            this.primitiveLength = primitiveLength;
        }
    }
}
