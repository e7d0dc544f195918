// Plain stand-in for Minecraft 1.20.1's StringTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    /** valueOf(string) */
    public static StringTag m_129297_(String s) { return new StringTag(java.util.Objects.requireNonNull(s, "Null string not allowed")); }
    public void m_6434_(DataOutput out) throws IOException { out.writeUTF(value); }
    public byte m_7060_() { return TAG_STRING; }
    public StringTag m_6426_() { return this; }
    @Override public String m_7916_() { return value; }
    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return m_129303_(value); }

    /** quoteAndEscape(string) */
    public static String m_129303_(String s) {
        // Always wraps in double quotes; the game picks single quotes when the first quote mark in
        // the text is a double quote.
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) { if (c == '\\' || c == '"') b.append('\\'); b.append(c); }
        return b.append('"').toString();
    }
}
