// Plain stand-in for Minecraft 1.20.1's BlockPos: only the members this mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

public class BlockPos extends Vec3i {
    /** ZERO */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }
    public BlockPos(Vec3i v) { this(v.x, v.y, v.z); }

    /** containing(x, y, z): the block holding that point */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    /** containing(position) */
    public static BlockPos m_274446_(Position p) { return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_()); }

    /** asLong(x, y, z): x 26 bits, z 26 bits, y 12 bits */
    public static long m_121882_(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }
    /** getX(packed) */
    public static int m_121983_(long p) { return (int) (p >> 38); }
    /** getY(packed) */
    public static int m_122008_(long p) { return (int) (p << 52 >> 52); }
    /** getZ(packed) */
    public static int m_121985_(long p) { return (int) (p << 26 >> 38); }
    /** of(packed) */
    public static BlockPos m_122022_(long p) { return new BlockPos(m_121983_(p), m_122008_(p), m_121985_(p)); }
    /** asLong() */
    public long m_121878_() { return m_121882_(x, y, z); }

    /** offset(dx, dy, dz) */
    public BlockPos m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz); }
    /** offset(vector) */
    public BlockPos m_121955_(Vec3i v) { return m_7918_(v.x, v.y, v.z); }
    /** relative(direction) */
    public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }
    /** relative(direction, distance) */
    public BlockPos m_5484_(Direction d, int n) { return m_7918_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n); }
    /** above() */
    public BlockPos m_7494_() { return m_7918_(0, 1, 0); }
    /** above(n) */
    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }
    /** below() */
    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }
    /** north() */
    public BlockPos m_122012_() { return m_7918_(0, 0, -1); }
    /** south() */
    public BlockPos m_122019_() { return m_7918_(0, 0, 1); }
    /** south(n) */
    public BlockPos m_122020_(int n) { return m_7918_(0, 0, n); }
    /** west() */
    public BlockPos m_122024_() { return m_7918_(-1, 0, 0); }
    /** east() */
    public BlockPos m_122029_() { return m_7918_(1, 0, 0); }
    /** immutable() */
    public BlockPos m_7949_() { return this; }

    /** betweenClosed(a, b): every position of the box, fresh immutable ones */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        int x0 = Math.min(a.x, b.x), y0 = Math.min(a.y, b.y), z0 = Math.min(a.z, b.z);
        int x1 = Math.max(a.x, b.x), y1 = Math.max(a.y, b.y), z1 = Math.max(a.z, b.z);
        List<BlockPos> out = new ArrayList<>();
        // The order here runs x first, then z, with y outermost, while Minecraft's runs x, then y,
        // then z. Minecraft also reuses one mutable position at each step, so a stored position
        // must be copied with immutable() there but not here.
        for (int yy = y0; yy <= y1; yy++) for (int zz = z0; zz <= z1; zz++) for (int xx = x0; xx <= x1; xx++) out.add(new BlockPos(xx, yy, zz));
        return out;
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }
        public MutableBlockPos(double x, double y, double z) { super((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

        /** set(x, y, z) */
        public MutableBlockPos m_122178_(int nx, int ny, int nz) { x = nx; y = ny; z = nz; return this; }
        /** move(direction, n) */
        public MutableBlockPos m_122175_(Direction d, int n) { return m_122178_(x + d.m_122429_() * n, y + d.m_122430_() * n, z + d.m_122431_() * n); }
        @Override public BlockPos m_7949_() { return new BlockPos(x, y, z); }
        @Override public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    }
}
