// Plain stand-in for Minecraft 1.20.1's CrossCollisionBlock: only the members this mod calls.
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

/**
 * Takes one width for the post and its arms and one collision height, unlike Minecraft's
 * constructor, which takes separate node and extension widths and heights; the outline is always
 * 16 high.
 */
public class CrossCollisionBlock extends Block {
    /** NORTH */
    public static final BooleanProperty f_52309_ = BlockStateProperties.f_61368_;
    /** EAST */
    public static final BooleanProperty f_52310_ = BlockStateProperties.EAST;
    /** SOUTH */
    public static final BooleanProperty f_52311_ = BlockStateProperties.f_61370_;
    /** WEST */
    public static final BooleanProperty f_52312_ = BlockStateProperties.WEST;
    /** WATERLOGGED */
    public static final BooleanProperty f_52313_ = BlockStateProperties.WATERLOGGED;
    private final double post, height;

    protected CrossCollisionBlock(double post, double height, Properties properties) {
        super(properties.m_60955_());
        this.post = post; this.height = height;
        m_49959_(f_49792_.m_61090_().m_61124_(f_52309_, false).m_61124_(f_52310_, false).m_61124_(f_52311_, false)
                .m_61124_(f_52312_, false).m_61124_(f_52313_, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52309_, f_52310_, f_52311_, f_52312_, f_52313_); }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return shape(state, 16); }
    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return shape(state, height); }

    private VoxelShape shape(BlockState state, double h) {
        double a = 8 - post / 2, b = 8 + post / 2;
        VoxelShape s = m_49796_(a, 0, a, b, h, b);
        if (state.m_61143_(f_52309_)) s = Shapes.m_83110_(s, m_49796_(a, 0, 0, b, h, a));
        if (state.m_61143_(f_52311_)) s = Shapes.m_83110_(s, m_49796_(a, 0, b, b, h, 16));
        if (state.m_61143_(f_52312_)) s = Shapes.m_83110_(s, m_49796_(0, 0, a, a, h, b));
        if (state.m_61143_(f_52310_)) s = Shapes.m_83110_(s, m_49796_(b, 0, a, 16, h, b));
        return s;
    }
}
