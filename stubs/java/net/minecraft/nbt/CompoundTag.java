// Plain stand-in for Minecraft 1.20.1's CompoundTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern SIMPLE = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * Keeps insertion order, so getAllKeys and binary writes follow it; Minecraft's compound holds
     * its entries in a HashMap with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    /** getAllKeys() */
    public Set<String> m_128431_() { return tags.keySet(); }
    /** isEmpty() */
    public boolean m_128456_() { return tags.isEmpty(); }
    /** put(key, tag) */
    public Tag m_128365_(String k, Tag t) {
        if (t == null) throw new IllegalArgumentException("Invalid null NBT value with key " + k);
        return tags.put(k, t);
    }
    /** putByte */
    public void m_128344_(String k, byte v) { tags.put(k, ByteTag.m_128266_(v)); }
    /** putShort */
    public void m_128376_(String k, short v) { tags.put(k, ShortTag.m_129258_(v)); }
    /** putInt */
    public void m_128405_(String k, int v) { tags.put(k, IntTag.m_128679_(v)); }
    /** putLong */
    public void m_128356_(String k, long v) { tags.put(k, LongTag.m_128882_(v)); }
    /** putFloat */
    public void m_128350_(String k, float v) { tags.put(k, FloatTag.m_128566_(v)); }
    /** putDouble */
    public void m_128347_(String k, double v) { tags.put(k, DoubleTag.m_128500_(v)); }
    /** putString */
    public void m_128359_(String k, String v) { tags.put(k, StringTag.m_129297_(v)); }
    /** putIntArray */
    public void m_128385_(String k, int[] v) { tags.put(k, new IntArrayTag(v)); }
    /** putLongArray */
    public void m_128388_(String k, long[] v) { tags.put(k, new LongArrayTag(v)); }
    /** putBoolean */
    public void m_128379_(String k, boolean v) { tags.put(k, ByteTag.m_128273_(v)); }
    /** putUUID: four ints */
    public void m_128362_(String k, UUID u) { tags.put(k, NbtUtils.m_129226_(u)); }
    /** getUUID */
    public UUID m_128342_(String k) { return NbtUtils.m_129233_(m_128423_(k)); }
    /** hasUUID */
    public boolean m_128403_(String k) { return m_128423_(k) instanceof IntArrayTag a && a.m_128648_().length == 4; }

    /** get(key), null when absent */
    public Tag m_128423_(String k) { return tags.get(k); }
    /** getTagType(key), 0 when absent */
    public byte m_128435_(String k) { Tag t = tags.get(k); return t == null ? 0 : t.m_7060_(); }
    /** contains(key) */
    public boolean m_128441_(String k) { return tags.containsKey(k); }
    /** contains(key, type); 99 is any number */
    public boolean m_128425_(String k, int type) {
        int id = m_128435_(k);
        return id == type || (type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE);
    }
    private NumericTag num(String k) { return tags.get(k) instanceof NumericTag n ? n : null; }
    /** getByte */
    public byte m_128445_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7063_(); }
    /** getShort */
    public short m_128448_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7053_(); }
    /** getInt */
    public int m_128451_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7047_(); }
    /** getLong */
    public long m_128454_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7046_(); }
    /** getFloat */
    public float m_128457_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7057_(); }
    /** getDouble */
    public double m_128459_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7061_(); }
    /** getBoolean */
    public boolean m_128471_(String k) { return m_128445_(k) != 0; }
    /** getString, "" when absent */
    public String m_128461_(String k) { return tags.get(k) instanceof StringTag s ? s.m_7916_() : ""; }
    /** getIntArray */
    public int[] m_128465_(String k) { return tags.get(k) instanceof IntArrayTag a ? a.m_128648_() : new int[0]; }
    /** getLongArray */
    public long[] m_128467_(String k) { return tags.get(k) instanceof LongArrayTag a ? a.m_128851_() : new long[0]; }
    /** getCompound: the stored one, or a new empty one */
    public CompoundTag m_128469_(String k) { return tags.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** getList(key, elementType): the stored one when empty or of that type, else a new empty one */
    public ListTag m_128437_(String k, int type) {
        return tags.get(k) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type) ? l : new ListTag();
    }
    /** remove(key) */
    public void m_128473_(String k) { tags.remove(k); }
    /** merge(other): copies every entry in, merging nested compounds */
    public CompoundTag m_128391_(CompoundTag o) {
        for (Map.Entry<String, Tag> e : o.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(e.getKey(), e.getValue().m_6426_());
        }
        return this;
    }

    public void m_6434_(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().m_6434_(out);
        }
        out.writeByte(0);
    }
    public byte m_7060_() { return TAG_COMPOUND; }
    public CompoundTag m_6426_() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.m_6426_()));
        return c;
    }
    @Override public boolean equals(Object o) { return this == o || o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Lists entries in insertion order, while Minecraft's string form sorts the keys first.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (b.length() > 1) b.append(',');
            b.append(SIMPLE.matcher(e.getKey()).matches() ? e.getKey() : StringTag.m_129303_(e.getKey())).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }
}
