/*
 * Represents rotations as quaternions: rotationByDegrees builds one from an axis and angle,
 * hamiltonProduct composes two, and rotate applies one to a vector as q·v·q*. The conjugate is the
 * inverse only for unit quaternions, so rotate keeps lengths only for those.
 */
package com.evtenia.twodoors.engine.util.my_util;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable unit quaternion (x, y, z, w) for portal rotations; rotate turns a vector by it.
 */
public final class Quaternion {
    public static final Quaternion identity = new Quaternion(0, 0, 0, 1);

    public final double x, y, z, w;

    public Quaternion(double x, double y, double z, double w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /**
     * Right-handed turn about axis: 90 degrees about +Y takes +Z to +X and -X to +Z.
     */
    public static Quaternion rotationByDegrees(Vec3 axis, double degrees) {
        Vec3 a = axis.m_82541_();
        // Half the angle goes into the components: 90 degrees gives half = pi/4, so about +Y the
        // result is (0, 0.707, 0, 0.707).
        double half = Math.toRadians(degrees) / 2.0;
        double s = Math.sin(half);
        return new Quaternion(a.f_82479_ * s, a.f_82480_ * s, a.f_82481_ * s, Math.cos(half));
    }

    public static Quaternion fromNullable(@Nullable Quaternion q) { return q == null ? identity : q; }

    /**
     * q and -q are the same rotation, so either sign counts as close.
     */
    public static boolean isClose(Quaternion a, Quaternion b, double epsilon) {
        return Math.abs(a.x - b.x) < epsilon && Math.abs(a.y - b.y) < epsilon && Math.abs(a.z - b.z) < epsilon && Math.abs(a.w - b.w) < epsilon
            || Math.abs(a.x + b.x) < epsilon && Math.abs(a.y + b.y) < epsilon && Math.abs(a.z + b.z) < epsilon && Math.abs(a.w + b.w) < epsilon;
    }

    /**
     * Not commutative: a.hamiltonProduct(b) applied to a vector through rotate turns it by b
     * first, then by a.
     */
    public Quaternion hamiltonProduct(Quaternion o) {
        return new Quaternion(
            w * o.x + x * o.w + y * o.z - z * o.y,
            w * o.y - x * o.z + y * o.w + z * o.x,
            w * o.z + x * o.y - y * o.x + z * o.w,
            w * o.w - x * o.x - y * o.y - z * o.z);
    }

    public Quaternion getConjugated() { return new Quaternion(-x, -y, -z, w); }

    public Vec3 rotate(Vec3 v) {
        // v enters as the pure quaternion (v, 0); the result's w is dropped, being zero when this
        // is a unit quaternion.
        Quaternion r = hamiltonProduct(new Quaternion(v.f_82479_, v.f_82480_, v.f_82481_, 0)).hamiltonProduct(getConjugated());
        return new Vec3(r.x, r.y, r.z);
    }
}
