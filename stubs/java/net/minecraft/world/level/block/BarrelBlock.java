// Plain stand-in for Minecraft 1.20.1's BarrelBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BarrelBlock extends BaseEntityBlock {
    /** FACING */
    public static final DirectionProperty f_49042_ = BlockStateProperties.FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.f_61446_;

    public BarrelBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_49042_, Direction.NORTH).m_61124_(OPEN, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_49042_, OPEN); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    /** No container block entity is kept in this stand-in. */
    @Override public net.minecraft.world.level.block.entity.BlockEntity m_142194_(BlockPos pos, BlockState state) { return null; }
}
