// Plain stand-in for Minecraft 1.20.1's BufferBuilder: accepts vertices and counts them.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private VertexFormat.Mode mode = VertexFormat.Mode.QUADS;
    private VertexFormat format = DefaultVertexFormat.f_85812_;
    private boolean building;
    private int vertices;
    private int defaultColor = -1;

    /**
     * The capacity is ignored and nothing is allocated.
     */
    public BufferBuilder(int capacity) { }

    /** begin(mode, format) */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        this.mode = mode;
        this.format = format;
        this.building = true;
        this.vertices = 0;
    }

    /** building() */
    public boolean m_85732_() { return building; }

    /** Vertices accepted since begin. */
    public int vertexCount() { return vertices; }

    /** end(): closes the batch and hands out what was built */
    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return new RenderedBuffer(mode, format, vertices);
    }

    /** discard() */
    public void m_231180_() {
        building = false;
        vertices = 0;
    }

    /**
     * The attribute setters ignore their values, whereas Minecraft's builder writes them into its
     * buffer. Only the vertex count reaches RenderedBuffer.
     */
    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    @Override public void m_7404_(int r, int g, int b, int a) { defaultColor = (a << 24) | (r << 16) | (g << 8) | b; }
    @Override public void m_141991_() { defaultColor = -1; }

    @Override
    public void m_5752_() {
        if (!building) throw new IllegalStateException("Not building!");
        vertices++;
    }

    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
        /** release() */
        public void m_231200_() { }
    }
}
