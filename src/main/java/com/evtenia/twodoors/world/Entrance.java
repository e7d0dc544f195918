/*
 * Searches in front of an origin for a spot where a 7-by-3 footprint, laid out relative to a
 * facing direction, has two blocks of headroom over acceptable ground. find scans a widening grid
 * with dryApproach. If nothing qualifies, it picks a raised landing spot that only has to pass
 * clearApproach. prepare takes the returned Site and changes the world only for such landing
 * sites.
 */
package com.evtenia.twodoors.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class Entrance {
    /**
     * landing marks a fallback site whose ground may fail safeSupport and is paved by prepare; the
     * two-argument form faces SOUTH.
     */
    public record Site(BlockPos center, boolean landing, Direction forward) {
        public Site(BlockPos center, boolean landing) { this(center, landing, Direction.SOUTH); }
    }

    private Entrance() {}

    public static Site find(ServerLevel level, BlockPos origin) { return find(level, origin, Direction.SOUTH); }

    /**
     * ahead counts along forward, side across it and height upward, so every footprint loop here
     * treats dx as side and dz as ahead.
     */
    public static BlockPos offset(BlockPos center, Direction forward, int side, int height, int ahead) {
        return center.m_5484_(forward, ahead).m_5484_(forward.m_122428_(), side).m_6630_(height);
    }

    public static Site find(ServerLevel level, BlockPos origin, Direction forward) {
        // Probes 13 distances ahead (6 to 42, step 3) and, at each, lateral offsets 0 to 15 on
        // both sides, nearest first; lateral 0 runs once so the centre line is not tested twice.
        for (int dz = 6; dz < 45; dz += 3) for (int lateral = 0; lateral < 18; lateral += 3) for (int sign : lateral == 0 ? new int[]{1} : new int[]{1, -1}) {
            BlockPos flat = offset(origin, forward, lateral * sign, 0, dz);
            // Heights closest to the origin are tried first, so the first dry match changes level
            // the least.
            for (int dy : new int[]{0, 1, -1, 2, -2, 3, -3}) {
                BlockPos nearby = flat.m_6630_(dy);
                if (dryApproach(level, nearby, forward)) return new Site(nearby, false, forward);
            }
            // Failing that, take the higher heightmap column of two points 3 blocks to either
            // side, accepted only within 7 blocks of the origin's height.
            BlockPos a = offset(flat, forward, -3, 0, 0), b = offset(flat, forward, 3, 0, 0);
            int y = Math.max(level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, a.m_123341_(), a.m_123343_()),
                    level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, b.m_123341_(), b.m_123343_()));
            BlockPos center = new BlockPos(flat.m_123341_(), y, flat.m_123343_());
            if (Math.abs(y - origin.m_123342_()) < 8 && dryApproach(level, center, forward)) return new Site(center, false, forward);
        }
        // No dry spot nearby: fall back to a landing in front of the origin
        BlockPos front = origin.m_5484_(forward, 6);
        // The fallback height is the tallest MOTION_BLOCKING column over a 9-by-5 patch 6 blocks
        // ahead. It is at least one above m_141937_ and capped two below m_151558_. It needs only
        // clear air, accepts a difference of exactly 8, and otherwise yields null.
        int y = level.m_141937_() + 1;
        for (int dx = -4; dx <= 4; dx++) for (int dz = -2; dz <= 2; dz++) {
            BlockPos at = offset(front, forward, dx, 0, dz);
            y = Math.max(y, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, at.m_123341_(), at.m_123343_()));
        }
        BlockPos center = new BlockPos(front.m_123341_(), Math.min(y, level.m_151558_() - 2), front.m_123343_());
        return Math.abs(center.m_123342_() - origin.m_123342_()) <= 8 && clearApproach(level, center, forward)
                ? new Site(center, true, forward) : null;
    }

    public static boolean dryApproach(ServerLevel level, BlockPos center) {
        return dryApproach(level, center, Direction.SOUTH);
    }

    public static boolean dryApproach(ServerLevel level, BlockPos center, Direction forward) {
        // Beyond headroom, each of the 21 blocks one below the footprint must pass safeSupport.
        if (!clearApproach(level, center, forward)) return false;
        for (int dx = -3; dx <= 3; dx++) for (int dz = -1; dz <= 1; dz++)
            if (!safeSupport(level, offset(center, forward, dx, -1, dz))) return false;
        return true;
    }

    private static boolean clearApproach(ServerLevel level, BlockPos center, Direction forward) {
        // Keeping center above m_141937_ and below m_151558_ minus 2 keeps the two-block headroom
        // tested below inside the level's vertical range.
        if (center.m_123342_() <= level.m_141937_() || center.m_123342_() >= level.m_151558_() - 2) return false;
        for (int dx = -3; dx <= 3; dx++) for (int dz = -1; dz <= 1; dz++) {
            BlockPos feet = offset(center, forward, dx, 0, dz);
            if (!level.m_6857_().m_61937_(feet)) return false;
            for (int dy = 0; dy < 2; dy++) {
                BlockState state = level.m_8055_(feet.m_6630_(dy));
                if (!state.m_247087_() || !state.m_60819_().m_76178_()) return false;
            }
        }
        return true;
    }

    private static boolean safeSupport(ServerLevel level, BlockPos floor) {
        BlockState state = level.m_8055_(floor);
        return state.m_60819_().m_76178_() && state.m_60783_(level, floor, Direction.UP)
                && !state.m_204336_(BlockTags.f_13035_)
                && !state.m_60713_(Blocks.f_50450_) && !state.m_60713_(Blocks.f_50128_)
                && !state.m_60713_(Blocks.f_50683_) && !state.m_60713_(Blocks.f_50684_);
    }

    public static void prepare(ServerLevel level, Site site) {
        if (!site.landing) return;
        // Paves 9 by 5, wider than the 7-by-3 footprint find checks, replacing only floor blocks
        // that fail safeSupport and for which m_7702_ returns null, with update flag 2.
        for (int dx = -4; dx <= 4; dx++) for (int dz = -2; dz <= 2; dz++) {
            BlockPos floor = offset(site.center, site.forward, dx, -1, dz);
            if (!safeSupport(level, floor) && level.m_7702_(floor) == null)
                level.m_7731_(floor, Blocks.f_50705_.m_49966_(), 2);
        }
    }
}
