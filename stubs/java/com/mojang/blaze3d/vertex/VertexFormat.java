// Plain stand-in for Minecraft 1.20.1's VertexFormat: a named vertex layout.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final String name;
    private final List<String> elements;

    /**
     * Elements are plain strings here, not Minecraft's VertexFormatElement objects.
     */
    public VertexFormat(String name, List<String> elements) {
        this.name = name;
        this.elements = List.copyOf(elements);
    }

    public List<String> elements() { return elements; }

    @Override
    public String toString() { return name; }

    public enum Mode {
        LINES(2), LINE_STRIP(2), DEBUG_LINES(2), DEBUG_LINE_STRIP(2), TRIANGLES(3), TRIANGLE_STRIP(3), TRIANGLE_FAN(3), QUADS(4);

        public final int f_231231_;

        Mode(int primitiveLength) { this.f_231231_ = primitiveLength; }
    }
}
