// Plain stand-in for Minecraft 1.20.1's LeverBlock: only the members this mod calls.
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

public class LeverBlock extends HorizontalDirectionalBlock {
    /** POWERED */
    public static final BooleanProperty f_54622_ = BlockStateProperties.f_61448_;

    public LeverBlock(Properties properties) {
        super(properties.m_60910_());
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(f_54622_, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54117_, f_54622_); }
    /**
     * The north-south floor box serves every facing, where Minecraft swaps x and z for east and
     * west; there is no FACE property or toggling.
     */
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return m_49796_(5, 0, 4, 11, 6, 12); }
}
