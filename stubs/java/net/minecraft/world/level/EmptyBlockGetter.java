// Plain stand-in for Minecraft 1.20.1's EmptyBlockGetter: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** A getter with nothing in it: air everywhere. */
public enum EmptyBlockGetter implements BlockGetter {
    /**
     * Build limits stay at -64..319 here, while Minecraft's empty getter reports a height of 0
     * starting at 0.
     */
    INSTANCE;

    @Override public BlockEntity m_7702_(BlockPos pos) { return null; }
    @Override public BlockState m_8055_(BlockPos pos) { return Blocks.f_50016_.m_49966_(); }
    @Override public FluidState m_6425_(BlockPos pos) { return FluidState.EMPTY; }
}
