/*
 * A block that takes its properties from an existing vanilla block, keeps only a horizontal facing
 * that starts at north, and reports a 3-pixel slab as its shape. The slab sits against the side
 * opposite the facing. The state builder registers the facing property, and both the constructor's
 * default state and the shape switch read it.
 */
package com.evtenia.twodoors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One-block iron door panel. Rooms puts it where a map has a lower iron door half under an iron
 * trapdoor; it faces like the door it replaces and never opens.
 */
public class Panel extends HorizontalDirectionalBlock {
    public Panel() {
        super(BlockBehaviour.Properties.m_60926_(net.minecraft.world.level.block.Blocks.f_50166_));
        // Placed blocks start with this facing until something sets another one.
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    /**
     * Without this property, neither the default state nor the shape lookup would have a facing to
     * read.
     */
    @Override protected void m_7926_(StateDefinition.Builder<net.minecraft.world.level.block.Block, BlockState> builder) { builder.m_61104_(f_54117_); }

    /**
     * A closed door's 3-pixel slab on the side away from its facing, e.g. z 13..16 facing north.
     */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The box arguments are two opposite corners in pixels from 0 to 16. For example, facing
        // west gives x 13..16, the east edge. The horizontal facing has four values, so the
        // default case covers north.
        return switch (state.m_61143_(f_54117_)) {
            case SOUTH -> net.minecraft.world.level.block.Block.m_49796_(0, 0, 0, 16, 16, 3);
            case WEST -> net.minecraft.world.level.block.Block.m_49796_(13, 0, 0, 16, 16, 16);
            case EAST -> net.minecraft.world.level.block.Block.m_49796_(0, 0, 0, 3, 16, 16);
            default -> net.minecraft.world.level.block.Block.m_49796_(0, 0, 13, 16, 16, 16);
        };
    }
}
