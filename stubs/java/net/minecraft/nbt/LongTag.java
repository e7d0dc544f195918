// Plain stand-in for Minecraft 1.20.1's LongTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long value;

    /**
     * valueOf always makes a new tag here; Minecraft's valueOf shares cached instances for small
     * values.
     */
    LongTag(long value) { this.value = value; }

    /** valueOf(value) */
    public static LongTag m_128882_(long v) { return new LongTag(v); }
    public void m_6434_(DataOutput out) throws IOException { out.writeLong(value); }
    public byte m_7060_() { return TAG_LONG; }
    public LongTag m_6426_() { return this; }
    public Number m_8103_() { return value; }
    @Override public String toString() { return value + "L"; }
}
