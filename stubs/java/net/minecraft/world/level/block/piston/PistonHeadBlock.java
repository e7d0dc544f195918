// Plain stand-in for Minecraft 1.20.1's PistonHeadBlock: only the members this mod calls.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.PistonType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class PistonHeadBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final EnumProperty<PistonType> TYPE = EnumProperty.m_61587_("type", PistonType.class);

    public PistonHeadBlock(Properties properties) {
        super(properties.m_60955_());
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(TYPE, PistonType.DEFAULT));
    }

    /**
     * Has no SHORT property, unlike Minecraft's piston head.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACING, TYPE); }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only the 4-pixel plate, whereas Minecraft's head shape also includes the arm reaching
        // back toward the base.
        return switch (state.m_61143_(FACING)) {
            case DOWN -> m_49796_(0, 0, 0, 16, 4, 16); case UP -> m_49796_(0, 12, 0, 16, 16, 16);
            case NORTH -> m_49796_(0, 0, 0, 16, 16, 4); case SOUTH -> m_49796_(0, 0, 12, 16, 16, 16);
            case WEST -> m_49796_(0, 0, 0, 4, 16, 16); case EAST -> m_49796_(12, 0, 0, 16, 16, 16);
        };
    }
}
