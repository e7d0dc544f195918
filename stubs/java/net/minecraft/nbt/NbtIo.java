// Plain stand-in for Minecraft 1.20.1's NbtIo (binary NBT, plain or gzip): only the members this mod calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    private NbtIo() {}

    /** readCompressed(stream): gzip */
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        try (DataInputStream d = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) { return m_128928_(d); }
    }
    /** readCompressed(file) */
    public static CompoundTag m_128937_(File f) throws IOException {
        try (InputStream in = Files.newInputStream(f.toPath())) { return m_128939_(in); }
    }
    public static CompoundTag m_128937_(Path p) throws IOException { return m_128937_(p.toFile()); }
    /** writeCompressed(tag, stream): gzip */
    public static void m_128947_(CompoundTag tag, OutputStream out) throws IOException {
        try (DataOutputStream d = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) { m_128941_(tag, d); }
    }
    /** writeCompressed(tag, file) */
    public static void m_128944_(CompoundTag tag, File f) throws IOException {
        try (OutputStream out = Files.newOutputStream(f.toPath())) { m_128947_(tag, out); }
    }
    public static void m_128944_(CompoundTag tag, Path p) throws IOException { m_128944_(tag, p.toFile()); }

    /** read(input): a named root compound */
    public static CompoundTag m_128928_(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        // A failing payload read reaches the caller as a plain IOException here, whereas Minecraft
        // wraps it in a ReportedException carrying a crash report.
        return (CompoundTag) payload(in, type, 0);
    }
    /** write(tag, output): a named root compound with an empty name */
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(tag.m_7060_());
        out.writeUTF("");
        tag.m_6434_(out);
    }

    static Tag payload(DataInput in, byte type, int depth) throws IOException {
        // Too deep nesting throws an IOException here, while Minecraft's compound and list loaders
        // throw a RuntimeException with this message.
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.TAG_END: return EndTag.f_128534_;
            case Tag.TAG_BYTE: return ByteTag.m_128266_(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.m_129258_(in.readShort());
            case Tag.TAG_INT: return IntTag.m_128679_(in.readInt());
            case Tag.TAG_LONG: return LongTag.m_128882_(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.m_128566_(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.m_128500_(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: { byte[] a = new byte[in.readInt()]; in.readFully(a); return new ByteArrayTag(a); }
            case Tag.TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case Tag.TAG_LIST: {
                byte et = in.readByte();
                int n = in.readInt();
                if (et == 0 && n > 0) throw new IOException("Missing type on ListTag");
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(payload(in, et, depth + 1));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String k = in.readUTF();
                    c.m_128365_(k, payload(in, t, depth + 1));
                }
                return c;
            }
            case Tag.TAG_INT_ARRAY: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new IntArrayTag(a); }
            case Tag.TAG_LONG_ARRAY: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new LongArrayTag(a); }
            default: throw new IOException("Invalid tag id: " + type);
        }
    }
}
