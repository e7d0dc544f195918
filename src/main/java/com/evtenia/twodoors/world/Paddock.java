/*
 * Adds a sealed box to a block placement map, offset from the party's cell origin: walls of one
 * state from FLOOR to ROOF, a roof of that state and a floor of another.
 */
package com.evtenia.twodoors.world;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Closed box of walls, roof and floor around a party cell. */
public final class Paddock {
    /**
     * Inclusive offsets: x spans 111 columns, z spans 113 and y spans 35 layers.
     */
    public static final int MIN_X = -58, MAX_X = 52, MIN_Z = -88, MAX_Z = 24, FLOOR = 58, ROOF = 92;

    public static void add(Map<BlockPos, BlockState> plan, Party party) {
        BlockState wall = Blocks.f_152550_.m_49966_();
        for (int y = FLOOR; y <= ROOF; y++) {
            for (int x = MIN_X; x <= MAX_X; x++) {
                plan.put(new BlockPos(party.cellX() + x, y, party.cellZ() + MIN_Z), wall);
                plan.put(new BlockPos(party.cellX() + x, y, party.cellZ() + MAX_Z), wall);
            }
            // Skips both ends because the x loop already placed the corner columns.
            for (int z = MIN_Z + 1; z < MAX_Z; z++) {
                plan.put(new BlockPos(party.cellX() + MIN_X, y, party.cellZ() + z), wall);
                plan.put(new BlockPos(party.cellX() + MAX_X, y, party.cellZ() + z), wall);
            }
        }
        // Covers only the interior so the floor does not replace wall blocks on the edge.
        for (int x = MIN_X + 1; x < MAX_X; x++) for (int z = MIN_Z + 1; z < MAX_Z; z++) {
            plan.put(new BlockPos(party.cellX() + x, ROOF, party.cellZ() + z), wall);
            plan.put(new BlockPos(party.cellX() + x, FLOOR, party.cellZ() + z), Blocks.f_50752_.m_49966_());
        }
    }

    private Paddock() {}
}
