// Plain stand-in for Minecraft 1.20.1's Position: only the members this mod calls.
package net.minecraft.core;

public interface Position {
    /** x() */
    double m_7096_();
    /** y() */
    double m_7098_();
    /** z() */
    double m_7094_();
}
