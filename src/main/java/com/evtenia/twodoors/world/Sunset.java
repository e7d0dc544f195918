/*
 * Adds a border of grass-topped ground to a block plan around the party cell, covering x -62..61
 * and z -84..81 but skipping the inner rectangle x -38..37, z -64..61. Each column takes its base
 * height from the nearest column on the inner edge and adds a wave that grows with distance from
 * that edge.
 */
package com.evtenia.twodoors.world;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Fills the area around the authored terrain with gently rolling grass ground. */
public final class Sunset {
    public static void extend(Map<BlockPos, BlockState> plan, Party party) {
        for (int x = -62; x <= 61; x++) for (int z = -84; z <= 81; z++) {
            if (x >= -38 && x <= 37 && z >= -64 && z <= 61) continue;
            // Clamping gives the nearest column inside the inner rectangle.
            int sx = Math.max(-38, Math.min(37, x)), sz = Math.max(-64, Math.min(61, z));
            int ground = 64;
            // Scans y 68 down to 56 at that edge column for the top f_50440_ block, and defaults
            // to 64 if none is found.
            for (int y = 68; y >= 56; y--) {
                if (plan.getOrDefault(new BlockPos(party.cellX() + sx, y, party.cellZ() + sz), Blocks.f_50016_.m_49966_())
                        .m_60713_(Blocks.f_50440_)) { ground = y; break; }
            }
            int distance = Math.max(Math.abs(x - sx), Math.abs(z - sz));
            // No rise within 6 blocks of the edge; past that the amplitude grows by 0.12 per block
            // up to 2, so distance 10 gives 0.48, and the rise stays between -4 and 4.
            int rise = distance < 7 ? 0 : (int) Math.round((Math.sin(x * 0.055) + Math.cos(z * 0.07)) * Math.min(2.0, (distance - 6) * 0.12));
            int y = ground + rise;
            // Five dirt blocks under a grass block, air above.
            for (int dy = -5; dy <= 0; dy++) put(plan, party, x, y + dy, z,
                    dy == 0 ? Blocks.f_50440_ : Blocks.f_50493_);
            // Clears everything up to y 82 so authored blocks cannot poke out above the new
            // ground.
            for (int cy = y + 1; cy <= 82; cy++) put(plan, party, x, cy, z, Blocks.f_50016_);
            // Plants on about three of every five columns.
            if (Math.floorMod(x * 73 + z * 139, 5) < 3) put(plan, party, x, y + 1, z, Blocks.f_50034_);
        }
    }

    private static void put(Map<BlockPos, BlockState> plan, Party party, int x, int y, int z, Block block) {
        // Converts cell-relative x and z to absolute positions and overwrites any earlier entry.
        plan.put(new BlockPos(party.cellX() + x, y, party.cellZ() + z), block.m_49966_());
    }

    private Sunset() {}
}
