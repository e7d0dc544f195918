// Plain stand-in for Minecraft 1.20.1's ShortTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * valueOf always makes a new object here; the game hands out cached instances for small values.
 */
public class ShortTag extends NumericTag {
    private final short value;

    ShortTag(short value) { this.value = value; }

    /** valueOf(value) */
    public static ShortTag m_129258_(short v) { return new ShortTag(v); }
    public void m_6434_(DataOutput out) throws IOException { out.writeShort(value); }
    public byte m_7060_() { return TAG_SHORT; }
    public ShortTag m_6426_() { return this; }
    public Number m_8103_() { return value; }
    @Override public String toString() { return value + "s"; }
}
