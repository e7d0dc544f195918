// Plain stand-in for Minecraft 1.20.1's WorldBorder: only the members this mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** The default border: 29,999,984 blocks from the centre. */
public class WorldBorder {
    /**
     * Fixed size, centred on 0,0, with nothing to change either, unlike Minecraft's border, which
     * can be resized and moved.
     */
    private static final double SIZE = 5.9999968E7;

    /** isWithinBounds(pos) */
    public boolean m_61937_(BlockPos pos) {
        return Math.abs(pos.m_123341_() + 0.5) < SIZE / 2 && Math.abs(pos.m_123343_() + 0.5) < SIZE / 2;
    }
    /** getSize() */
    public double m_61959_() { return SIZE; }
}
