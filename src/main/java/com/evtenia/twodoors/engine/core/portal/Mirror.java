/*
 * Adds a reflection across the portal's own plane before the usual rotation and scale, and removes
 * it after the inverse, so transformLocalVec and inverseTransformLocalVec still undo each other.
 */
package com.evtenia.twodoors.engine.core.portal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A portal that also reflects across its own plane, so a mirror whose destination is its own
 * origin shows its side of the world reversed.
 */
public class Mirror extends Portal {
    public Mirror(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Reflects v across the plane through zero with unit normal n, and reflecting twice gives v
     * back. For example, with normal (0,0,1), (1,2,3) becomes (1,2,-3).
     */
    private Vec3 reflect(Vec3 v) {
        Vec3 n = getNormal();
        return v.m_82546_(n.m_82490_(2 * v.m_82526_(n)));
    }

    @Override
    public Vec3 transformLocalVec(Vec3 v) { return super.transformLocalVec(reflect(v)); }

    @Override
    public Vec3 inverseTransformLocalVec(Vec3 v) { return reflect(super.inverseTransformLocalVec(v)); }
}
