// Plain stand-in for Minecraft 1.20.1's EndTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;

public final class EndTag implements Tag {
    /** INSTANCE */
    public static final EndTag f_128534_ = new EndTag();
    private EndTag() {}
    public void m_6434_(DataOutput out) {}
    public byte m_7060_() { return TAG_END; }
    public EndTag m_6426_() { return this; }
    @Override public String toString() { return "END"; }
}
