// Plain stand-in for Minecraft 1.20.1's RenderTarget: size, clear colour, bind state and colour texture id only.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    /** width */
    public int f_83915_;
    /** height */
    public int f_83916_;
    /** viewWidth */
    public int f_83917_;
    /** viewHeight */
    public int f_83918_;
    /** useDepth */
    public final boolean f_83919_;
    protected final float[] clearColor = {1F, 1F, 1F, 0F};
    private static RenderTarget bound;
    private static int textures;
    private final int colorTexture = ++textures;
    /**
     * clear() only counts here and bindWrite only records the target, whereas Minecraft clears and
     * binds the real framebuffer.
     */
    private int clears;

    protected RenderTarget(boolean useDepth) { this.f_83919_ = useDepth; }

    /** resize(width, height, onOsx) */
    public void m_83941_(int width, int height, boolean onOsx) {
        f_83915_ = f_83917_ = width;
        f_83916_ = f_83918_ = height;
    }

    /** setClearColor(r, g, b, a) */
    public void m_83931_(float r, float g, float b, float a) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = a;
    }

    /** clear(onOsx) */
    public void m_83954_(boolean onOsx) { clears++; }

    /** bindWrite(setViewport) */
    public void m_83947_(boolean setViewport) { bound = this; }

    /** unbindWrite() */
    public void m_83970_() { if (bound == this) bound = null; }

    /** getColorTextureId() */
    public int m_83975_() { return colorTexture; }

    /** The target drawn into now. */
    public static RenderTarget bound() { return bound; }

    /** How often it was cleared. */
    public int clears() { return clears; }
}
