/*
 * A block with a LIT property whose shape and flame positions come from its Building block entity.
 * When lit it gives light 12 and, on the m_214162_ call, spawns two particles at each flame offset
 * of the Building's cell. Its outline and collision are both the Building's shape. Player
 * destruction does nothing in levels Sessions protects.
 */
package com.evtenia.twodoors;

import com.evtenia.twodoors.world.Sessions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Structure extends BaseEntityBlock {
    /**
     * Registered in m_7926_ and set false in the default state; the light function and m_214162_
     * both read it.
     */
    public static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");

    public Structure() {
        // The light function returns 12 when LIT is true and 0 otherwise.
        super(Properties.m_60926_(Blocks.f_50705_).m_60913_(-1, 3_600_000).m_60988_().m_60955_()
                .m_222994_().m_60953_(state -> state.m_61143_(LIT) ? 12 : 0));
        // The default state must include LIT, because the light function calls m_61143_ on it, and
        // that throws for a property the state does not have.
        m_49959_(f_49792_.m_61090_().m_61124_(LIT, Boolean.valueOf(false)));
    }

    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        // Returning false leaves the block in place in protected levels; elsewhere the usual
        // removal runs.
        if (Sessions.protectedLevel(level)) return false;
        return super.onDestroyedByPlayer(state, level, pos, player, willHarvest, fluid);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(LIT); }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new Building(pos, state); }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Returns early if the block is unlit, the block entity is missing or is not a Building,
        // or the Building has no cell.
        if (!state.m_61143_(LIT) || !(level.m_7702_(pos) instanceof Building b) || b.cell() == null) return;
        // The offsets are added to the block's corner: a block at (10,64,-3) with flame
        // (0.5,0.8,0.5) gives (10.5,64.8,-2.5), and the second particle goes at (10.5,64.83,-2.5).
        // Both particles have zero velocity.
        for (Vec3 p : b.cell().flames()) {
            level.m_7106_(ParticleTypes.f_123744_, pos.m_123341_() + p.f_82479_, pos.m_123342_() + p.f_82480_,
                    pos.m_123343_() + p.f_82481_, 0, 0, 0);
            level.m_7106_(ParticleTypes.f_123762_, pos.m_123341_() + p.f_82479_,
                    pos.m_123342_() + p.f_82480_ + 0.03, pos.m_123343_() + p.f_82481_, 0, 0, 0);
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Without a Building here the shape falls back to m_83040_.
        return level.m_7702_(pos) instanceof Building b ? b.shape() : Shapes.m_83040_();
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision delegates to the outline, so a change to the Building's shape moves both.
        return m_5940_(state, level, pos, context);
    }
}
