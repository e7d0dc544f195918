// Plain stand-in for Minecraft 1.20.1's WallBannerBlock: only the members this mod calls.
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

public class WallBannerBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_57916_ = BlockStateProperties.HORIZONTAL_FACING;

    public WallBannerBlock(Properties properties) {
        // Takes no dye colour and forces no collision, unlike Minecraft's constructor.
        super(properties.m_60910_());
        m_49959_(f_49792_.m_61090_().m_61124_(f_57916_, Direction.NORTH));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_57916_); }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return DoorBlock.panel(state.m_61143_(f_57916_).m_122424_(), 2);
    }
}
