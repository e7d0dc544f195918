package com.evtenia.twodoors;

import com.evtenia.twodoors.world.Sessions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Its properties copy Blocks.f_50257_, and every state gives light 15.
 */
public final class Starfield extends BaseEntityBlock {
    /**
     * The box runs from (0,6,0) to (16,12,16) and is used only for the outline.
     */
    private static final VoxelShape OUTLINE = Block.m_49796_(0, 6, 0, 16, 12, 16);

    public Starfield() {
        // The light function ignores the state and always returns 15.
        super(Properties.m_60926_(Blocks.f_50257_).m_60910_().m_60955_()
                .m_222994_().m_60953_(state -> 15));
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new Stars(pos, state); }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return OUTLINE; }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83040_(); }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only server players pass the block position to Sessions.endPortalCrossed; other
        // entities, and the client side, do nothing here.
        if (entity instanceof ServerPlayer player) Sessions.endPortalCrossed(player, pos);
    }
}
