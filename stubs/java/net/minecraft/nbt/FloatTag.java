// Plain stand-in for Minecraft 1.20.1's FloatTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float value;

    FloatTag(float value) { this.value = value; }

    /** valueOf(value) */
    public static FloatTag m_128566_(float v) { return new FloatTag(v); }
    public void m_6434_(DataOutput out) throws IOException { out.writeFloat(value); }
    public byte m_7060_() { return TAG_FLOAT; }
    public FloatTag m_6426_() { return this; }
    public Number m_8103_() { return value; }
    @Override public String toString() { return value + "f"; }
}
