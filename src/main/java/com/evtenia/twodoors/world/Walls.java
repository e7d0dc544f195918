/*
 * Fills gaps in the row at z = cellZ + 12, across x offsets -21..-18 and -9..13 and y 65..69,
 * which is 135 positions. Each position whose state passes m_60795_ becomes the f_50714_ default
 * state, and absent entries are checked as the f_50016_ default.
 */
package com.evtenia.twodoors.world;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class Walls {
    public static void closeCropGaps(Map<BlockPos, BlockState> blocks, Party party) {
        for (int[] range : new int[][]{{-21, -18}, {-9, 13}})
            for (int x = range[0]; x <= range[1]; x++)
                for (int y = 65; y <= 69; y++) {
                    BlockPos at = new BlockPos(party.cellX() + x, y, party.cellZ() + 12);
                    if (blocks.getOrDefault(
                            at, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_()).m_60795_())
                        blocks.put(at, net.minecraft.world.level.block.Blocks.f_50714_.m_49966_());
                }
    }

    private Walls() {}
}
