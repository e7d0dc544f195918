// Plain stand-in for Minecraft 1.20.1's shader Uniform: keeps the values last set.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private final String name;
    private float[] values = new float[0];

    public Uniform(String name) { this.name = name; }

    /** getName() */
    public String m_85599_() { return name; }

    /** set(float[]) */
    public void m_5941_(float[] values) { this.values = values.clone(); }

    /** set(float) */
    public void m_5985_(float value) { m_5941_(new float[]{value}); }

    /** set(x, y, z, w) */
    public void m_5805_(float x, float y, float z, float w) { m_5941_(new float[]{x, y, z, w}); }

    /** The values last set. */
    public float[] values() { return values.clone(); }
}
