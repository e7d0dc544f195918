// Plain stand-in for Minecraft 1.20.1's AABB: only the members this mod calls.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    /** minX, minY, minZ, maxX, maxY, maxZ */
    public final double f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        f_82288_ = Math.min(x1, x2); f_82289_ = Math.min(y1, y2); f_82290_ = Math.min(z1, z2);
        f_82291_ = Math.max(x1, x2); f_82292_ = Math.max(y1, y2); f_82293_ = Math.max(z1, z2);
    }
    public AABB(BlockPos p) { this(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_() + 1, p.m_123342_() + 1, p.m_123343_() + 1); }
    public AABB(BlockPos a, BlockPos b) { this(a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_()); }
    public AABB(Vec3 a, Vec3 b) { this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_); }

    /** getXsize() */
    public double m_82362_() { return f_82291_ - f_82288_; }
    /** getYsize() */
    public double m_82376_() { return f_82292_ - f_82289_; }
    /** getZsize() */
    public double m_82385_() { return f_82293_ - f_82290_; }
    /** getSize() */
    public double m_82309_() { return (m_82362_() + m_82376_() + m_82385_()) / 3.0; }
    /** getCenter() */
    public Vec3 m_82399_() { return new Vec3((f_82288_ + f_82291_) / 2, (f_82289_ + f_82292_) / 2, (f_82290_ + f_82293_) / 2); }

    /** expandTowards(x, y, z) */
    public AABB m_82363_(double x, double y, double z) {
        return new AABB(x < 0 ? f_82288_ + x : f_82288_, y < 0 ? f_82289_ + y : f_82289_, z < 0 ? f_82290_ + z : f_82290_,
                x > 0 ? f_82291_ + x : f_82291_, y > 0 ? f_82292_ + y : f_82292_, z > 0 ? f_82293_ + z : f_82293_);
    }
    /** expandTowards(vector) */
    public AABB m_82369_(Vec3 v) { return m_82363_(v.f_82479_, v.f_82480_, v.f_82481_); }
    /** inflate(x, y, z) */
    public AABB m_82377_(double x, double y, double z) {
        return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }
    /** inflate(d) */
    public AABB m_82400_(double d) { return m_82377_(d, d, d); }
    /** deflate(d) */
    public AABB m_82406_(double d) { return m_82400_(-d); }
    /** move(x, y, z) */
    public AABB m_82386_(double x, double y, double z) {
        return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }
    /** move(vector) */
    public AABB m_82383_(Vec3 v) { return m_82386_(v.f_82479_, v.f_82480_, v.f_82481_); }
    /** move(pos) */
    public AABB m_82338_(BlockPos p) { return m_82386_(p.m_123341_(), p.m_123342_(), p.m_123343_()); }
    /** intersect(other) */
    public AABB m_82323_(AABB o) {
        return new AABB(Math.max(f_82288_, o.f_82288_), Math.max(f_82289_, o.f_82289_), Math.max(f_82290_, o.f_82290_),
                Math.min(f_82291_, o.f_82291_), Math.min(f_82292_, o.f_82292_), Math.min(f_82293_, o.f_82293_));
    }
    /** minmax(other): the union box */
    public AABB m_82367_(AABB o) {
        return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(f_82289_, o.f_82289_), Math.min(f_82290_, o.f_82290_),
                Math.max(f_82291_, o.f_82291_), Math.max(f_82292_, o.f_82292_), Math.max(f_82293_, o.f_82293_));
    }
    /** intersects(other) */
    public boolean m_82381_(AABB o) { return m_82314_(o.f_82288_, o.f_82289_, o.f_82290_, o.f_82291_, o.f_82292_, o.f_82293_); }
    /** intersects(x1, y1, z1, x2, y2, z2) */
    public boolean m_82314_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return f_82288_ < x2 && f_82291_ > x1 && f_82289_ < y2 && f_82292_ > y1 && f_82290_ < z2 && f_82293_ > z1;
    }
    /** contains(point) */
    public boolean m_82390_(Vec3 v) { return m_82393_(v.f_82479_, v.f_82480_, v.f_82481_); }
    /** contains(x, y, z) */
    public boolean m_82393_(double x, double y, double z) {
        return x >= f_82288_ && x < f_82291_ && y >= f_82289_ && y < f_82292_ && z >= f_82290_ && z < f_82293_;
    }

    /** clip(from, to): the first point where the segment enters this box */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double[] t = {1.0};
        Direction face = hitFace(from, to, t);
        if (face == null) return Optional.empty();
        return Optional.of(from.m_82549_(to.m_82546_(from).m_82490_(t[0])));
    }

    /** The face the segment from→to enters first, with t[0] lowered to its fraction; null when it misses. */
    public Direction hitFace(Vec3 from, Vec3 to, double[] t) {
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        Direction face = null;
        double best = t[0];
        double[][] planes = {
                {dx, f_82288_, from.f_82479_, 0}, {dx, f_82291_, from.f_82479_, 1},
                {dy, f_82289_, from.f_82480_, 2}, {dy, f_82292_, from.f_82480_, 3},
                {dz, f_82290_, from.f_82481_, 4}, {dz, f_82293_, from.f_82481_, 5}};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        for (double[] p : planes) {
            double d = p[0];
            int k = (int) p[3];
            if ((k % 2 == 0 && d <= 1.0E-7) || (k % 2 == 1 && d >= -1.0E-7)) continue;
            double tt = (p[1] - p[2]) / d;
            // A hit at fraction 0, a segment starting exactly on the face, counts here;
            // Minecraft's clip needs a fraction above 0, so it reports no hit there.
            if (tt < 0 || tt >= best) continue;
            double x = from.f_82479_ + dx * tt, y = from.f_82480_ + dy * tt, z = from.f_82481_ + dz * tt;
            boolean inside = switch (k / 2) {
                case 0 -> y >= f_82289_ - 1.0E-7 && y <= f_82292_ + 1.0E-7 && z >= f_82290_ - 1.0E-7 && z <= f_82293_ + 1.0E-7;
                case 1 -> x >= f_82288_ - 1.0E-7 && x <= f_82291_ + 1.0E-7 && z >= f_82290_ - 1.0E-7 && z <= f_82293_ + 1.0E-7;
                default -> x >= f_82288_ - 1.0E-7 && x <= f_82291_ + 1.0E-7 && y >= f_82289_ - 1.0E-7 && y <= f_82292_ + 1.0E-7;
            };
            if (inside) { best = tt; face = faces[k]; }
        }
        t[0] = best;
        return face;
    }

    @Override public boolean equals(Object o) {
        // Compares with ==, so 0.0 and -0.0 match and NaN never matches, unlike Minecraft, which
        // compares each bound with Double.compare.
        return this == o || o instanceof AABB b && b.f_82288_ == f_82288_ && b.f_82289_ == f_82289_ && b.f_82290_ == f_82290_
                && b.f_82291_ == f_82291_ && b.f_82292_ == f_82292_ && b.f_82293_ == f_82293_;
    }
    @Override public int hashCode() { return java.util.Objects.hash(f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_); }
    @Override public String toString() { return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]"; }
}
