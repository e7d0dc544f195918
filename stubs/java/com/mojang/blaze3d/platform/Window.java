// Plain stand-in for Minecraft 1.20.1's Window: a fixed-size window with a GUI scale.
package com.mojang.blaze3d.platform;

/**
 * The size never changes here, unlike Minecraft's window, which follows resizes.
 */
public class Window {
    private final int width;
    private final int height;
    private final double scale;

    public Window(int width, int height, double scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    /** getWidth() */
    public int m_85441_() { return width; }
    /** getHeight() */
    public int m_85442_() { return height; }
    /** getGuiScaledWidth() */
    public int m_85445_() { return (int) Math.ceil(width / scale); }
    /** getGuiScaledHeight() */
    public int m_85446_() { return (int) Math.ceil(height / scale); }
    /** getGuiScale() */
    public double m_85449_() { return scale; }
}
