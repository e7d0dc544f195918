// Plain stand-in for Minecraft 1.20.1's DoubleTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double value;

    DoubleTag(double value) { this.value = value; }

    /** valueOf(value) */
    public static DoubleTag m_128500_(double v) { return new DoubleTag(v); }
    public void m_6434_(DataOutput out) throws IOException { out.writeDouble(value); }
    public byte m_7060_() { return TAG_DOUBLE; }
    public DoubleTag m_6426_() { return this; }
    public Number m_8103_() { return value; }
    @Override public String toString() { return value + "d"; }
}
