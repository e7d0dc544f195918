// Plain stand-in for Minecraft 1.20.1's BlockColors: no block tints are registered, so every tint is white.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    /** getColor(state, level, pos, tintIndex) */
    public int m_92577_(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) { return -1; }
}
