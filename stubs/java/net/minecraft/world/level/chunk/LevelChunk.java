// Plain stand-in for Minecraft 1.20.1's LevelChunk: only the members this mod calls.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16 column view onto its level (the level keeps the blocks). */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }

    /** getPos() */
    public ChunkPos m_7697_() { return pos; }
    /** getLevel() */
    public Level m_62953_() { return level; }
    /** getBlockState(pos) */
    public BlockState m_8055_(BlockPos at) { return level.m_8055_(at); }
    /** getBlockEntity(pos) */
    public BlockEntity m_7702_(BlockPos at) { return level.m_7702_(at); }
    /** getBlockEntities(): this column's block entities by position */
    public Map<BlockPos, BlockEntity> m_62954_() {
        // Builds a fresh map on each call by scanning the level, where Minecraft returns the
        // chunk's own live map; puts into the result never reach the chunk.
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockEntity be : level.blockEntities()) {
            BlockPos p = be.m_58899_();
            if (p.m_123341_() >> 4 == pos.f_45578_ && p.m_123343_() >> 4 == pos.f_45579_) out.put(p, be);
        }
        return out;
    }
}
