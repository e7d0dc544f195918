/*
 * A decorative, horizontally facing block whose outline box depends on a shape chosen at
 * construction. The facing property is declared in the state definition and set to north by
 * default; on placement it is taken from the placement context. Pathfinding queries always get
 * false.
 */
package com.evtenia.twodoors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Prop extends HorizontalDirectionalBlock {
    public enum Shape {STOOL, CHAIR, MONITOR, PORTRAIT}
    private final Shape shape;

    public Prop(Shape shape) {
        super(BlockBehaviour.Properties.m_60926_(net.minecraft.world.level.block.Blocks.f_50705_).m_60955_());
        this.shape = shape;
        // The state definition built during the super constructor already contains the facing
        // property, so the default state can set it here.
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override protected void m_7926_(StateDefinition.Builder<net.minecraft.world.level.block.Block, BlockState> builder) { builder.m_61104_(f_54117_); }
    @Override public BlockState m_5573_(BlockPlaceContext context) { return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_()); }
    @Override public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) { return false; }

    /**
     * Boxes are given in sixteenths of a block and ignore facing. For example, a PORTRAIT is a
     * full-height slab 2 deep along one edge, and a STOOL is 12 wide and 10 high.
     */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (shape) {
            case STOOL -> net.minecraft.world.level.block.Block.m_49796_(2, 0, 2, 14, 10, 14);
            case CHAIR -> net.minecraft.world.level.block.Block.m_49796_(1, 0, 1, 15, 16, 15);
            case MONITOR -> net.minecraft.world.level.block.Block.m_49796_(1, 0, 3, 15, 13, 15);
            case PORTRAIT -> net.minecraft.world.level.block.Block.m_49796_(0, 0, 0, 16, 16, 2);
        };
    }
}
