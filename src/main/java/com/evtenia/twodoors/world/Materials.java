/*
 * Maps two mod tile blocks to fixed vanilla block states and walks a build plan to write tiles
 * back to those states where possible. repairLoaded reports whether every relevant position could
 * be checked, so a caller can run it again.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Materials {
    public static BlockState canonical(BlockState state) {
        if (state.m_60713_(Doors.WALL_TILE.get())) return Blocks.f_50387_.m_49966_();
        if (state.m_60713_(Doors.OLIVE_TILE.get())) return Blocks.f_50503_.m_49966_();
        return state;
    }

    /**
     * Visits only placements whose planned state is one of canonical's two targets. It leaves
     * positions that have a block entity untouched and writes only when canonical returned a
     * different state.
     */
    public static boolean repairLoaded(ServerLevel level, List<Builder.Placement> plan) {
        boolean complete = true;
        for (Builder.Placement placement : plan) {
            if (!placement.state().m_60713_(Blocks.f_50387_) && !placement.state().m_60713_(Blocks.f_50503_)) continue;
            BlockPos pos = placement.pos();
            if (!level.m_46805_(pos)) {
                complete = false;
            } else if (level.m_7702_(pos) == null) {
                BlockState current = level.m_8055_(pos);
                BlockState wanted = canonical(current);
                if (current != wanted) level.m_7731_(pos, wanted, 2);
            }
        }
        return complete;
    }

    private Materials() {}
}
