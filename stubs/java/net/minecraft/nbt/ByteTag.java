// Plain stand-in for Minecraft 1.20.1's ByteTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte value;

    /**
     * Every valueOf call here builds a new tag, while Minecraft's valueOf hands out one cached
     * instance per byte value.
     */
    ByteTag(byte value) { this.value = value; }

    /** valueOf(value) */
    public static ByteTag m_128266_(byte v) { return new ByteTag(v); }
    /** valueOf(boolean) */
    public static ByteTag m_128273_(boolean b) { return new ByteTag((byte) (b ? 1 : 0)); }
    public void m_6434_(DataOutput out) throws IOException { out.writeByte(value); }
    public byte m_7060_() { return TAG_BYTE; }
    public ByteTag m_6426_() { return this; }
    public Number m_8103_() { return value; }
    @Override public String toString() { return value + "b"; }
}
