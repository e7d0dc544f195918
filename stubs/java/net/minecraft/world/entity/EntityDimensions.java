// Plain stand-in for Minecraft 1.20.1's EntityDimensions: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Holds a width, height and fixed flag; scaling copies only non-fixed sizes, and boxes stand on
 * the given feet position, as in Minecraft.
 */
public class EntityDimensions {
    /** width, height, fixed */
    public final float f_20377_, f_20378_;
    public final boolean f_20379_;

    public EntityDimensions(float width, float height, boolean fixed) { f_20377_ = width; f_20378_ = height; f_20379_ = fixed; }

    /** scalable(width, height) */
    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height, false); }
    /** fixed(width, height) */
    public static EntityDimensions m_20398_(float width, float height) { return new EntityDimensions(width, height, true); }
    /** scale(factor) */
    public EntityDimensions m_20388_(float factor) { return m_20390_(factor, factor); }
    /** scale(widthFactor, heightFactor); fixed sizes keep their size */
    public EntityDimensions m_20390_(float w, float h) { return f_20379_ || w == 1.0F && h == 1.0F ? this : m_20395_(f_20377_ * w, f_20378_ * h); }
    /** makeBoundingBox(Vec3): feet at the position, centred horizontally */
    public AABB m_20393_(Vec3 pos) { return m_20384_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    /** makeBoundingBox(x, y, z) */
    public AABB m_20384_(double x, double y, double z) {
        float half = f_20377_ / 2.0F;
        return new AABB(x - half, y, z - half, x + half, y + f_20378_, z + half);
    }
    @Override
    public String toString() { return "EntityDimensions w=" + f_20377_ + ", h=" + f_20378_ + ", fixed=" + f_20379_; }
}
