// Plain stand-in for Minecraft 1.20.1's FallingBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/** Sand and the like: placing or disturbing it schedules a tick; the tick drops an unsupported block to rest. */
public class FallingBlock extends Block {
    public FallingBlock(Properties properties) { super(properties); }

    @Override public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        level.m_186460_(pos, this, 2);
    }

    @Override public BlockState m_7417_(BlockState state, Direction d, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        level.m_186460_(pos, this, 2);
        return state;
    }

    /** tick(state, level, pos, random): falls plainly, straight down to the first support */
    @Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!m_53241_(level.m_8055_(pos.m_7495_())) || pos.m_123342_() < level.m_141937_()) return;
        // Moves the block at once to the lowest free spot, where Minecraft instead spawns a
        // falling block entity that drops over later ticks.
        BlockPos to = pos;
        while (to.m_123342_() > level.m_141937_() && m_53241_(level.m_8055_(to.m_7495_()))) to = to.m_7495_();
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(to, state, 3);
    }

    /** isFree(state): air, liquid or replaceable */
    public static boolean m_53241_(BlockState state) { return state.m_60795_() || state.m_278721_() || state.m_247087_(); }
}
