// Plain stand-in for Minecraft 1.20.1's DismountHelper: only the members this mod calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DismountHelper {
    /** findSafeDismountLocation(type, level, pos, checkDangerous): standing point on the floor at pos, or null */
    public static Vec3 m_38441_(EntityType<?> type, Level level, BlockPos pos, boolean checkDangerous) {
        // checkDangerous is ignored here, while the game rejects spots with dangerous blocks such
        // as fire or lava when it is true; the world border is not checked either.
        double floor = floorHeight(level, pos);
        if (Double.isInfinite(floor) || floor >= 1.0) return null;
        Vec3 at = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + floor, pos.m_123343_() + 0.5);
        AABB box = type.m_20680_().m_20393_(at);
        for (VoxelShape shape : level.m_186434_(null, box)) if (!shape.m_83281_()) return null;
        return at;
    }

    /** The top of the block at pos, or of the one below minus one. */
    private static double floorHeight(Level level, BlockPos pos) {
        double top = top(level, pos);
        if (!Double.isInfinite(top)) return top;
        double below = top(level, pos.m_7495_());
        return Double.isInfinite(below) ? below : below - 1.0;
    }

    private static double top(Level level, BlockPos pos) {
        VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
        if (shape.m_83281_()) return Double.NEGATIVE_INFINITY;
        double top = Double.NEGATIVE_INFINITY;
        for (AABB box : shape.m_83299_()) top = Math.max(top, box.f_82292_);
        return top;
    }
}
