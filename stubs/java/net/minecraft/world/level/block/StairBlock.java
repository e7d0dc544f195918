// Plain stand-in for Minecraft 1.20.1's StairBlock: only the members this mod calls.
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

public class StairBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_56841_ = BlockStateProperties.HORIZONTAL_FACING;
    /** HALF */
    public static final EnumProperty<Half> f_56842_ = BlockStateProperties.HALF;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * Takes no base block state, unlike Minecraft's constructor.
     */
    public StairBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_56841_, Direction.NORTH).m_61124_(f_56842_, Half.BOTTOM).m_61124_(WATERLOGGED, false));
    }

    /**
     * Registers no SHAPE property, unlike Minecraft's stairs, so the shape below is always
     * straight and corners never form.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_56841_, f_56842_, WATERLOGGED); }

    /** A half slab plus the raised step on the FACING side. */
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        boolean top = state.m_61143_(f_56842_) == Half.TOP;
        double y0 = top ? 0 : 8, y1 = top ? 8 : 16;
        VoxelShape slab = top ? m_49796_(0, 8, 0, 16, 16, 16) : m_49796_(0, 0, 0, 16, 8, 16);
        VoxelShape step = switch (state.m_61143_(f_56841_)) {
            case NORTH -> m_49796_(0, y0, 0, 16, y1, 8);
            case SOUTH -> m_49796_(0, y0, 8, 16, y1, 16);
            case WEST -> m_49796_(0, y0, 0, 8, y1, 16);
            default -> m_49796_(8, y0, 0, 16, y1, 16);
        };
        return Shapes.m_83110_(slab, step);
    }
}
