// Plain stand-in for Minecraft 1.20.1's IntTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int value;

    /**
     * valueOf always makes a new tag here; Minecraft's valueOf shares cached instances for small
     * values.
     */
    IntTag(int value) { this.value = value; }

    /** valueOf(value) */
    public static IntTag m_128679_(int v) { return new IntTag(v); }
    public void m_6434_(DataOutput out) throws IOException { out.writeInt(value); }
    public byte m_7060_() { return TAG_INT; }
    public IntTag m_6426_() { return this; }
    public Number m_8103_() { return value; }
    @Override public String toString() { return value + ""; }
}
