// Plain stand-in for Minecraft 1.20.1's PressurePlateBlock: powered while an entity it senses stands on it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A plate on the floor: an entity touching it powers it; it is checked again every 20 ticks and unpowered once none is left; its neighbours are told each change. */
public class PressurePlateBlock extends Block {
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

    /** Which entities press it: any (wood), or living ones only (stone). */
    public enum Sensitivity { EVERYTHING, MOBS }

    private final Sensitivity sensitivity;

    public PressurePlateBlock(Sensitivity sensitivity, Properties properties) {
        super(properties.m_60910_());
        this.sensitivity = sensitivity;
        m_49959_(f_49792_.m_61090_().m_61124_(POWERED, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(POWERED); }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_49796_(1, 0, 1, 15, state.m_61143_(POWERED) ? 0.5 : 1, 15);
    }
    @Override public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!level.f_46443_ && !state.m_61143_(POWERED)) check(level, pos, state);
    }
    @Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.m_61143_(POWERED)) check(level, pos, state);
    }
    @Override public int signal(BlockState state, Level level, BlockPos pos, Direction direction) { return state.m_61143_(POWERED) ? 15 : 0; }

    private void check(Level level, BlockPos pos, BlockState state) {
        AABB touch = new AABB(pos.m_123341_() + 0.0625, pos.m_123342_(), pos.m_123343_() + 0.0625, pos.m_123341_() + 0.9375, pos.m_123342_() + 0.25, pos.m_123343_() + 0.9375);
        Class<? extends Entity> sensed = sensitivity == Sensitivity.MOBS ? LivingEntity.class : Entity.class;
        boolean powered = !level.m_6443_(sensed, touch, e -> !e.m_5833_()).isEmpty();
        if (powered != state.m_61143_(POWERED)) {
            level.m_7731_(pos, state.m_61124_(POWERED, powered), 2);
            // Only the plate's own neighbours are told; Minecraft also updates those of the block
            // below and plays a click sound.
            level.updateNeighborsAt(pos, this);
        }
        if (powered) level.m_186460_(pos, this, 20);
    }
}
