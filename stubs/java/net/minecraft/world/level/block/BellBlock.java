// Plain stand-in for Minecraft 1.20.1's BellBlock: only the members this mod calls.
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

public class BellBlock extends BaseEntityBlock {
    /** FACING */
    public static final DirectionProperty f_49679_ = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

    public BellBlock(Properties properties) {
        super(properties.m_60955_());
        m_49959_(f_49792_.m_61090_().m_61124_(f_49679_, Direction.NORTH).m_61124_(POWERED, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_49679_, POWERED); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    /**
     * One fixed shape for every state and no attachment property, whereas Minecraft's bell shape
     * follows its floor, ceiling or wall attachment and its facing.
     */
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return m_49796_(4, 0, 4, 12, 16, 12); }
    /** No bell block entity is kept in this stand-in. */
    @Override public net.minecraft.world.level.block.entity.BlockEntity m_142194_(BlockPos pos, BlockState state) { return null; }
}
