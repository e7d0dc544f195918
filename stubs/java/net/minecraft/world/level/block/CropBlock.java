// Plain stand-in for Minecraft 1.20.1's CropBlock: only the members this mod calls.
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

public class CropBlock extends Block {
    /** AGE */
    public static final IntegerProperty f_52244_ = BlockStateProperties.AGE_7;

    /**
     * Forces no collision onto the given properties, which Minecraft's CropBlock leaves to the
     * caller; there is also no growth tick here.
     */
    public CropBlock(Properties properties) {
        super(properties.m_60910_());
        m_49959_(f_49792_.m_61090_().m_61124_(f_52244_, 0));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52244_); }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_49796_(0, 0, 0, 16, 2 + 2 * state.m_61143_(f_52244_), 16);
    }
}
