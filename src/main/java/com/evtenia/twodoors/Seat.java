/*
 * A Prop block built with the STOOL shape that also carries a Cushion block entity. It renders as
 * ENTITYBLOCK_ANIMATED, so the block entity's renderer draws it instead of a block model.
 */
package com.evtenia.twodoors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class Seat extends Prop implements EntityBlock {
    public Seat() { super(Shape.STOOL); }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new Cushion(pos, state); }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }
}
