package com.evtenia.twodoors.engine.util.my_util;

import net.minecraft.world.phys.Vec3;

/**
 * Plane through pos; normal is a unit vector pointing to the front side.
 */
public record Plane(Vec3 pos, Vec3 normal) {
    /** Signed: positive in front, negative behind. */
    public double getDistanceTo(Vec3 point) { return point.m_82546_(pos).m_82526_(normal); }
}
