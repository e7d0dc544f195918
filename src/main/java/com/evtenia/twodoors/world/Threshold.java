/*
 * Finds a standing point near a preferred position, first replacing a non-finite position with the
 * level's m_220360_ position. The preferred point is kept if it lies inside the build height, a
 * box sized for the f_20532_ type fits there with no collision, and its block holds no fluid.
 * Otherwise square rings up to 4 blocks out are searched for a column top that DismountHelper
 * accepts and that is free of fluid. Returns null when none of the 81 columns qualifies.
 */
package com.evtenia.twodoors.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class Threshold {
    public static Vec3 safePoint(ServerLevel level, Vec3 preferred) {
        if (!Double.isFinite(preferred.f_82479_) || !Double.isFinite(preferred.f_82480_) || !Double.isFinite(preferred.f_82481_)) {
            preferred = Vec3.m_82539_(level.m_220360_());
        }

        BlockPos preferredPos = BlockPos.m_274446_(preferred);
        // Shifting right by 4 turns block coordinates into chunk coordinates, so the chunk is
        // loaded before it is queried.
        level.m_6325_(preferredPos.m_123341_() >> 4, preferredPos.m_123343_() >> 4);
        if (preferred.f_82480_ > level.m_141937_()
                && preferred.f_82480_ + 2 < level.m_151558_()
                && level.m_45772_(EntityType.f_20532_.m_20680_().m_20393_(preferred))
                && level.m_6425_(preferredPos).m_76178_()) {
            return preferred;
        }

        for (int ring = 0; ring <= 4; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Keeps only the ring's border: ring 0 is the centre column, ring 1 has 8
                    // columns and ring 4 has 32.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    int x = preferredPos.m_123341_() + dx;
                    int z = preferredPos.m_123343_() + dz;
                    level.m_6325_(x >> 4, z >> 4);
                    int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    if (y <= level.m_141937_() || y + 2 >= level.m_151558_()) {
                        continue;
                    }
                    Vec3 safe = DismountHelper.m_38441_(
                            EntityType.f_20532_,
                            level,
                            new BlockPos(x, y, z),
                            true
                    );
                    if (safe != null && level.m_6425_(BlockPos.m_274446_(safe)).m_76178_()) {
                        return safe;
                    }
                }
            }
        }
        return null;
    }

    private Threshold() {
    }
}
