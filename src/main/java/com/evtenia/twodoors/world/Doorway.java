/*
 * Works out where a door model sits from its lower block and the inward direction: a centre point,
 * a horizontal width axis and a yaw rotation (none when facing south).
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.engine.util.my_util.Quaternion;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public record Doorway(Vec3 center, Vec3 widthAxis, Quaternion rotation) {
    public static Doorway facing(BlockPos lower, Direction inward, double height) {
        if (inward.m_122434_().m_122478_()) throw new IllegalArgumentException("A story door must be horizontal");
        var outward = Vec3.m_82528_(inward.m_122436_());
        // Block centre at half height, shifted 0.28 against the inward normal; e.g. lower
        // (10,64,5), NORTH, height 2 gives (10.5, 65, 5.78).
        var center = new Vec3(lower.m_123341_() + 0.5D, lower.m_123342_() + height / 2.0D,
                lower.m_123343_() + 0.5D).m_82546_(outward.m_82490_(0.28D));
        Quaternion rotation = inward == Direction.SOUTH ? null
                : Quaternion.rotationByDegrees(new Vec3(0.0D, 1.0D, 0.0D), inward.m_122435_());
        // The width axis is the normal of the clockwise neighbour of the inward direction.
        return new Doorway(center, Vec3.m_82528_(inward.m_122427_().m_122436_()), rotation);
    }
}
