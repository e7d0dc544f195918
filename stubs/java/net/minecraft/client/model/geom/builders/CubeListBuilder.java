// Plain stand-in for Minecraft 1.20.1's CubeListBuilder: boxes of one part.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    record Box(int u, int v, float x, float y, float z, float w, float h, float d, CubeDeformation grow, boolean mirror) { }

    final List<Box> boxes = new ArrayList<>();
    private int u, v;
    private boolean mirror;

    /** create() */
    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }

    /** texOffs(u, v) */
    public CubeListBuilder m_171514_(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    /** mirror() */
    public CubeListBuilder m_171480_() { return m_171555_(true); }

    /** mirror(mirror) */
    public CubeListBuilder m_171555_(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    /** addBox(x, y, z, w, h, d) */
    public CubeListBuilder m_171481_(float x, float y, float z, float w, float h, float d) { return m_171488_(x, y, z, w, h, d, CubeDeformation.f_171458_); }

    /** addBox(x, y, z, w, h, d, deformation) */
    public CubeListBuilder m_171488_(float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        boxes.add(new Box(u, v, x, y, z, w, h, d, grow, mirror));
        return this;
    }
}
