// Plain stand-in for Minecraft 1.20.1's DoubleHighBlockItem: places both halves (a door's lower and upper).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public class DoubleHighBlockItem extends BlockItem {
    public DoubleHighBlockItem(Block block, Properties properties) { super(block, properties); }

    @Override
    protected BlockPos[] placedCells(BlockPlaceContext context, BlockState state) { return new BlockPos[] { context.m_8083_(), context.m_8083_().m_7494_() }; }

    @Override
    protected boolean m_7429_(BlockPlaceContext context, BlockState state) {
        Level level = context.m_43725_();
        BlockPos above = context.m_8083_().m_7494_();
        if (!level.m_8055_(above).m_247087_()) return false;
        if (!super.m_7429_(context, state)) return false;
        // The game clears the cell above before placing and lets the door's setPlacedBy add the
        // upper half, but here the item sets it directly.
        BlockState upper = state.m_61138_(DoorBlock.f_52730_) ? state.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER) : state;
        level.m_7731_(above, upper, 11);
        return true;
    }
}
